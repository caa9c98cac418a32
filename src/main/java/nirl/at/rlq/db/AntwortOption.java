/*
 * Defines one selectable or typed answer for a Frage. Its Typ gives the form of input, and its
 * Einheit supplies a unit label and an Android InputType flag. The three-argument constructor sets
 * the unit to NONE, and toString joins the question text, the type, the option text and the unit
 * label into one line.
 */
package nirl.at.rlq.db;

import android.text.InputType;

import com.orm.SugarRecord;

public class AntwortOption extends SugarRecord {
    public enum Typ {TEXT,
                     RADIOBOX,
                     DATE
    }

    public enum Einheit {
        LAUFMETER("lfm", InputType.TYPE_NUMBER_FLAG_DECIMAL),
        M3H("m\u00B3/h", InputType.TYPE_NUMBER_FLAG_DECIMAL),
        /**
         * NONE has an empty label and input type 0, so it sets no input flags.
         */
        NONE("", 0);

        public final String label;
        public final int inputType;

        Einheit(String label, int inputType) {
            this.label = label;
            this.inputType = inputType;
        }
    }

    private Frage  frage;
    private Typ    typ;
    private Einheit einheit;
    private String text;
    
    public AntwortOption() {}
    
    public AntwortOption(Frage frage,
                         Typ typ,
                         String text) {
        this.frage = frage;
        this.typ = typ;
        this.text = text;
        this.einheit = Einheit.NONE;
    }

    public AntwortOption(Frage frage,
                         Typ typ,
                         String text,
                         Einheit einheit) {
        this.frage = frage;
        this.typ = typ;
        this.text = text;
        this.einheit = einheit;
    }

    public Einheit getEinheit() {
        return einheit;
    }

    public Frage getFrage() {
        return frage;
    }

    public String getText() {
        return text;
    }

    public Typ getTyp() {
        return typ;
    }

    public void setFrage(Frage frage) {
        this.frage = frage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTyp(Typ typ) {
        this.typ = typ;
    }

    @Override
    public String toString() {
        // For typ RADIOBOX, text "ja" and unit NONE this gives the question text followed by "
        // (RADIOBOX) -> Antwort: ja " with a trailing space left by the empty label. Both frage
        // and einheit must be non-null here.
        return String.format("%s (%s) -> Antwort: %s %s",
                frage.getText(), typ, text, einheit.label);
    }
}
