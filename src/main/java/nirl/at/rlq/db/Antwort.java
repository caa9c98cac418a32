/*
 * Stores one answer to a Frage for a given report, element, elementLfdNr and question class,
 * holding either a chosen AntwortOption or free text. Frage.addAntwort creates and saves these
 * rows. Fragenklasse.allQuestionsAnswered queries them by those keys and counts the ones for which
 * istBeantwortet is true. toString shows the chosen option's text ahead of any free text.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class Antwort extends SugarRecord {
    private Pruefbericht      pruefbericht;
    private Element           element;
    /**
     * Set by Frage.addAntwort along with elementAnzahl, and one of the four columns
     * Fragenklasse.allQuestionsAnswered filters on.
     */
    private int               elementLfdNr;
    private int               elementAnzahl;
    private Fragenklasse      fragenklasse;
    private Frage             frage;
    private AntwortOption     antwortOption;
    private String            text;
    /**
     * Formats dates as a two-digit day, a two-digit month and a four-digit year, separated by
     * dots.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
    
    public Antwort() {}
    
    /**
     * Equality is by id; an unsaved instance, with a null id, equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj==null) {
            return false;
        }
        else if(obj==this) {
            return true;
        }
        else if(obj instanceof Antwort) {
            Antwort other = (Antwort)obj;
            return other.getId() != null && other.getId().equals(this.getId());
        }
        else {
            return false;
        }
    }

    public AntwortOption getAntwortOption() {
        return antwortOption;
    }

    public Element getElement() {
        return element;
    }
    
    public int getElementAnzahl() {
        return elementAnzahl;
    }

    public int getElementLfdNr() {
        return elementLfdNr;
    }

    public Frage getFrage() {
        return frage;
    }
    
    public Fragenklasse getFragenklasse() {
        return fragenklasse;
    }

    public Pruefbericht getPruefbericht() {
        return pruefbericht;
    }

    public String getText() {
        return text;
    }

    /**
     * Answered when an option is chosen or the free text passes StringUtils.isNotEmpty.
     */
    public boolean istBeantwortet() {
        // Free text that is an empty string, with no option, counts as unanswered, while a chosen
        // option counts even when the text is null.
        return this.getAntwortOption() != null ||
                StringUtils.isNotEmpty(this.getText());
    }

    public void setAntwortOption(AntwortOption antwortOption) {
        this.antwortOption = antwortOption;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setElementAnzahl(int elementAnzahl) {
        this.elementAnzahl = elementAnzahl;
    }

    public void setElementLfdNr(int elementLfdNr) {
        this.elementLfdNr = elementLfdNr;
    }
    
    public void setFrage(Frage frage) {
        this.frage = frage;
    }
    
    public void setFragenklasse(Fragenklasse fragenklasse) {
        this.fragenklasse = fragenklasse;
    }
    
    public void setPruefbericht(Pruefbericht pruefbericht) {
        this.pruefbericht = pruefbericht;
    }

    public void setText(String text) {
        this.text = text;
    }
    
    @Override
    public String toString() {
        if(istBeantwortet()) {
            // When both an option and text are present, the option wins: option "ja" together with
            // text "siehe Foto" renders as "ja".
            return this.getAntwortOption() != null ?
                    this.getAntwortOption().getText() :
                    this.getText();
        }
        else {
            // This branch always returns a non-null fixed placeholder for unanswered rows.
            return "Keine Antwort angegeben!";
        }
    }
 }
