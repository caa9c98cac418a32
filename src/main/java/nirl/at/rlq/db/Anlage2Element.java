/*
 * Links one Anlage to one Element and keeps a count for that pair. The constructor that takes both
 * seeds the count from the element's anzahl_default, and Anlage.createAnlage creates one such row
 * per element.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

/**
 * Relation between {@link Anlage} and {@link Element} to track quantity of
 * elements for each entity
 */
public class Anlage2Element extends SugarRecord {
    private Anlage anlage;
    private Element element;
    private int     anzahl;

    public Anlage2Element() {}

    public Anlage2Element(Anlage anlage, Element element) {
        this.anlage = anlage;
        // The default is copied as a plain int, so a later change to the Element's default leaves
        // existing rows unchanged.
        this.anzahl = element.getAnzahl_default();
        this.element = element;
    }

    public Anlage getAnlage() {
        return anlage;
    }

    public int getAnzahl() {
        return anzahl;
    }
    
    public Element getElement() {
        return element;
    }

    public void setAnlage(Anlage anlage) {
        this.anlage = anlage;
    }
    
    public void setAnzahl(int anzahl) {
        this.anzahl = anzahl;
    }

    public void setElement(Element element) {
        this.element = element;
    }
}
