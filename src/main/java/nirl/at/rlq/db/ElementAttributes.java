/*
 * Records whether an element was accessible, for one report, one element and one elementLfdNr.
 * findOrCreate looks the row up by those three keys; if none exists, it saves a new row marked
 * accessible and runs the same lookup again.
 */
package nirl.at.rlq.db;

import com.orm.util.NamingHelper;
import com.orm.SugarRecord;

import java.util.List;

public class ElementAttributes extends SugarRecord {
    private Pruefbericht pruefbericht;
    private Element      element;
    private int          elementLfdNr;
    private boolean      isAccessible;

    public ElementAttributes() {}

    public ElementAttributes(boolean isAccessible,
                             Pruefbericht pruefbericht,
                             Element element,
                             int elementLfdNr) {
        this.pruefbericht = pruefbericht;
        this.element = element;
        this.elementLfdNr = elementLfdNr;
        this.isAccessible = isAccessible;
    }

    public static ElementAttributes findOrCreate(Pruefbericht pruefbericht,
                                                 Element element,
                                                 int elementLfdNr) {
        // NamingHelper.toSQLNameDefault maps field names to column names.
        final String where =
                NamingHelper.toSQLNameDefault("pruefbericht") + " = ? AND " +
                        NamingHelper.toSQLNameDefault("element") + " = ? AND " +
                        NamingHelper.toSQLNameDefault("elementLfdNr")+" = ? ";

        // The ids and the number are bound as strings to the placeholders: ids 3 and 7 with
        // elementLfdNr 2 bind as "3", "7" and "2".
        List<ElementAttributes> result =
                find(ElementAttributes.class,
                              where, ""+pruefbericht.getId(), ""+element.getId(), ""+elementLfdNr);

        // If several rows match, the first one returned is used.
        if (result.size() > 0)
            return result.get(0);
        else {
            // New rows start out accessible, and the recursive call returns the saved row as read
            // back through the same query.
            ElementAttributes elementAttributes = new ElementAttributes(true, pruefbericht, element, elementLfdNr);
            elementAttributes.save();
            return findOrCreate(pruefbericht, element, elementLfdNr);
        }
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }
}
