/*
 * Persists a titled group of questions owned by an Element. addFrage creates and saves Frage rows
 * that point back at the group. allQuestionsAnswered loads the Antwort rows for one report,
 * element, elementLfdNr and group, and treats the group as complete when every row it finds is
 * answered.
 */
package nirl.at.rlq.db;

import com.orm.util.NamingHelper;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class Fragenklasse extends SugarRecord implements Serializable {
    private String titel;
    private Element element;

    public Fragenklasse() {}

    public Fragenklasse(String titel, Element element) {
        this.titel = titel;
        this.element = element;
    }

    public Frage addFrage(String text, String hinweis) {
        Frage frage = new Frage(this, text, hinweis);
        frage.save();
        return frage;
    }

    public Frage addFrage(String text, boolean isOptional) {
        // Here the hint is stored as an empty string rather than null.
        Frage frage = new Frage(this, text, "");
        frage.setOptional(isOptional);
        frage.save();
        return frage;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null) {
            return false;
        }
        else if(obj==this) {
            return true;
        }
        else if(obj instanceof Fragenklasse) {
            Fragenklasse other = (Fragenklasse)obj;
            // Only ids are compared, so two separately loaded copies of the same group are equal.
            return other.getId().equals(this.getId());
        }
        else {
            return false;
        }
    }

    public Element getElement() {
        return element;
    }

    public String getTitel() {
        return titel;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public static boolean allQuestionsAnswered(Pruefbericht pruefbericht,
                                               Element element,
                                               int elementLfdNr,
                                               Fragenklasse fragenklasse) {
        // The names given here are Antwort's field names, which NamingHelper converts to column
        // names.
        final String where =
            NamingHelper.toSQLNameDefault("pruefbericht") + " = ? AND " +
            NamingHelper.toSQLNameDefault("element") + " = ? AND " +
            NamingHelper.toSQLNameDefault("elementLfdNr")+" = ? AND " +
            NamingHelper.toSQLNameDefault("fragenklasse")+" = ? ";

        List<Antwort> result =
            find(Antwort.class,
                 where,
                 ""+pruefbericht.getId(),
                 ""+element.getId(),
                 ""+elementLfdNr,
                 String.valueOf(fragenklasse.getId()));
                
            // Only saved Antwort rows are counted, so a question without a row does not count
            // against completion, and an empty result gives true.
            int antwortenAmount = result.size();
            int beantwortetAmount = 0;

            for(Antwort antwort: result) {
                if(antwort.istBeantwortet()) {
                    beantwortetAmount++;
                }
            }

            // Example: 5 matching rows with 3 answered give a delta of 2 and return false, while 4
            // of 4 give a delta of 0 and return true.
            int delta = antwortenAmount - beantwortetAmount;
            if (delta == 0) return true;

            // There are unanswered questions!
            return false;
    }
}
