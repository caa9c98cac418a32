/*
 * Sugar ORM record for an inspector, with the name as its only own column; toString returns that
 * name so a Pruefer can appear directly in list widgets.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Inspector who writes a Pruefbericht; only the name is stored.
 */
public class Pruefer extends SugarRecord {
    private String name;

    public Pruefer() {
        super();
    }

    public Pruefer(String name) {
        super();
        this.name = name;
    }

    /**
     * Returns the first match when several rows share the name, and null when none do.
     */
    public static Pruefer findbyName(String name) {
        List<Pruefer> result = find(Pruefer.class, "name = ?", name);
        if (result != null && result.size() > 0)
            return result.get(0);

        return null;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
