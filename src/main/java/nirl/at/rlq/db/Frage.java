/*
 * Persists a question that belongs to a Fragenklasse, with its text, a hint and an isOptional
 * flag. addAntwortOption stores the answer options offered for the question. addAntwort creates
 * the per-report Antwort row that ties this question to a report, an element, an elementLfdNr and
 * a question class.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

public class Frage extends SugarRecord {
    private Fragenklasse fragenklasse;
    private String       text;
    private String       hinweis;
    /**
     * Starts false; Fragenklasse.addFrage(String, boolean) is the shown caller that sets it.
     */
    private boolean      isOptional = false;

    public Frage() {
        super();
    }

    /**
     * This constructor leaves hinweis null.
     */
    public Frage(Fragenklasse fragenklasse, String text) {
        this.fragenklasse = fragenklasse;
        this.text = text;
    }

    public Frage(Fragenklasse fragenklasse,
                 String text,
                 String hinweis) {
        super();
        this.fragenklasse = fragenklasse;
        this.text = text;
        this.hinweis = hinweis;
    }

    public Antwort addAntwort(Pruefbericht pruefbericht,
                              Element element,
                              int elementLfdNr,
                              int elementAnzahl,
                              Fragenklasse klasse) {
        // The new answer has neither option nor text, so istBeantwortet reports false until one of
        // them is set.
        Antwort antwort = new Antwort();
        antwort.setPruefbericht(pruefbericht);
        antwort.setElement(element);
        antwort.setElementLfdNr(elementLfdNr);
        antwort.setElementAnzahl(elementAnzahl);
        antwort.setFragenklasse(klasse);
        antwort.setFrage(this);
        // Saved before returning, so the answer has an id and is found by the query in
        // Fragenklasse.allQuestionsAnswered.
        antwort.save();
        return antwort;
    }


    public AntwortOption addAntwortOption(AntwortOption.Typ typ,
                                          String text) {
        // This overload relies on the three-argument AntwortOption constructor, which stores the
        // unit as Einheit.NONE.
        AntwortOption antwortOption = new AntwortOption(this, typ, text);
        antwortOption.save();
        return antwortOption;
    }

    public AntwortOption addAntwortOption(AntwortOption.Typ typ,
                                  String text,
                                  AntwortOption.Einheit einheit) {
        AntwortOption antwortOption = new AntwortOption(this, typ, text, einheit);
        antwortOption.save();
        return antwortOption;
    }

    public Fragenklasse getFragenklasse() {
        return fragenklasse;
    }

    public String getHinweis() {
        return hinweis;
    }
    
    public String getText() {
        return text;
    }
    
    public boolean isOptional() {
        return isOptional;
    }

    public void setFragenklasse(Fragenklasse fragenklasse) {
        this.fragenklasse = fragenklasse;
    }

    public void setHinweis(String hinweis) {
        this.hinweis = hinweis;
    }

    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return getText();
    }
}
