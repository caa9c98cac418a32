/*
 * Persists one kind of installation component with its default, minimum and maximum count, its
 * label and the AnlageTyp it applies to, the type being stored as the enum name. The public
 * constructor and findByBezeichnung both take a BEZEICHNUNG constant and use its text, so stored
 * labels and lookups have to match exactly. addFragenklasse creates and saves question classes
 * owned by the element. isAvailableFor decides whether the element applies to a given Anlage.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class Element extends SugarRecord implements Serializable {
    // DATENSATZ
    private int    anzahl_default;
    private int    anzahl_min;
    private int    anzahl_max;
    private String bezeichnung;
    /**
     * Stores AnlageTyp.name(), and getAvailableForAnlagetyp reads it back through valueOf, so it
     * must hold a valid constant name.
     */
    private String available_for_anlagetyp_name; // use instead of enum AnlageTyp; See: AnlageTyp
    
    public Element() {
        super();
    }

    /**
     * Being private, this constructor is reachable from outside only through the BEZEICHNUNG
     * overload, which supplies one of the enum's fixed texts.
     */
    private Element(int anzahl_default,
                    int anzahl_min,
                    int anzahl_max,
                    String bezeichnung,
                    Anlage.AnlageTyp anlageTyp) {
        super();
        this.anzahl_default = anzahl_default;
        this.anzahl_max = anzahl_max;
        this.anzahl_min = anzahl_min;
        this.bezeichnung = bezeichnung;
        this.setAvailableForAnlagetyp(anlageTyp);
    }

    public Element(int anzahl_default,
                   int anzahl_min,
                   int anzahl_max,
                   BEZEICHNUNG bezeichnung,
                   Anlage.AnlageTyp anlageTyp) {
        this(anzahl_default, anzahl_min, anzahl_max, bezeichnung.text, anlageTyp);
    }
    
    public static Element findByBezeichnung(BEZEICHNUNG elementBezeichnung) {
        // The match is exact on the stored text, so a row saved under any other spelling is not
        // found and null is returned.
        List<Element> result = find(Element.class, "bezeichnung = ?", elementBezeichnung.text);
        if (result.size() > 0) {
            return result.get(0);
        }
        
        return null;
    }

    /**
     * Each constant's text is the literal written to the bezeichnung column and used for lookups,
     * so changing a text makes rows stored under the old text unreachable through
     * findByBezeichnung.
     */
    public enum BEZEICHNUNG {ALLGEMEIN("Allgemein"),
        AUSSENLUFTANSAUGUNG("Au\u00dfenluftansaugung"),
        FILTERSTUFE_ZULUFT("Filterstufe Zuluft"),
        FILTERSTUFE_ABLUFT("Filterstufe Abluft"),
        HEIZREGISTER("Heizregister"),
        KUEHLREGISTER("K\u00fchlregister"),
        VENTILATOR_ZULUFT("Ventilator Zuluft"),
        VENTILATOR_ABLUFT("Ventilator Abluft"),
        LUFTBEFEUCHTER("Luftbefeuchter"),
        WAERMETAUSCHER("W\u00e4rmetauscher"),
        SCHALLDAEMPFER_ZULUFT("Schalld\u00e4mpfer Zuluft"),
        SCHALLDAEMPFER_ABLUFT("Schalld\u00e4mpfer Abluft"),
        SICHTKONTROLLE_ZULUFTFUEHRENDE_LEITUNG("Sichtkontrolle der zuluftfu\u0308hrenden Leitung - repra\u0308sentative Stelle(n)"),
        SICHTKONTROLLE_ABLUFTFUEHRENDE_LEITUNG("Sichtkontrolle der abluftfu\u0308hrenden Leitung - repra\u0308sentative Stelle(n)"),
        LUFTAUSLAESSE("Luftausl\u00e4sse (Zuluft)"),
        DUNSTABZUGSHAUBE("Dunstabzugshaube"),
        /**
         * All spaces are removed at runtime, making the stored text "Lufteinlässe(Abluft)".
         */
        LUFTEINLAESSE("Luftein l\u00e4sse (Abluft)".replace(" ", ""));

        String text;

        BEZEICHNUNG(String text) {
            this.text = text;
        }
    }

    public Fragenklasse addFragenklasse(String titel) {
        // Saving immediately gives the class an id, which the Frage rows created through its
        // addFrage refer to.
        Fragenklasse klasse = new Fragenklasse(titel, this);
        klasse.save();
        return klasse;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null) {
            return false;
        }
        else if(obj==this) {
            return true;
        }
        else if(obj instanceof Element) {
            Element other = (Element)obj;
            // Only ids are compared, so two separately loaded copies of the same row are equal.
            return other.getId().equals(this.getId());
        }
        else {
            return false;
        }
    }

    public int getAnzahl_default() {
        return anzahl_default;
    }

    public int getAnzahl_max() {
        return anzahl_max;
    }

    public int getAnzahl_min() {
        return anzahl_min;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    private Anlage.AnlageTyp getAvailableForAnlagetyp() {
        return Anlage.AnlageTyp.valueOf(available_for_anlagetyp_name);
    }

    /**
     * Example: an element typed ZULUFT checked against an ABLUFT Anlage fails all three tests and
     * returns false, while the same element checked against a KOMBI Anlage passes the second test.
     */
    public boolean isAvailableFor(Anlage anlage) {
        if (this.getAvailableForAnlagetyp() == Anlage.AnlageTyp.KOMBI) {
            // available for all pruefberichte...
            return true;
        }
        else if (anlage.getAnlageTyp() == Anlage.AnlageTyp.KOMBI) {
            // for KOMBI anlageTyp available for all elements
            return true;
        }
        else if (anlage.getAnlageTyp() == this.getAvailableForAnlagetyp()) {
            // pruefbericht is for same anlage typ (ZULUFT/ABLUFT respectively)
            return true;
        }

        return false;
    }

    public void setAnzahl_default(int anzahl_default) {
        this.anzahl_default = anzahl_default;
    }
    
    public void setAnzahl_max(int anzahl_max) {
        this.anzahl_max = anzahl_max;
    }
    
    public void setAnzahl_min(int anzahl_min) {
        this.anzahl_min = anzahl_min;
    }
    
    public void setAvailableForAnlagetyp(Anlage.AnlageTyp availableForAnlageTyp) {
        // Passing a null type throws NullPointerException at name().
        this.available_for_anlagetyp_name = availableForAnlageTyp.name();
    }
    
    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }
    
    @Override
    public String toString() {
        return getBezeichnung();
    }
}
