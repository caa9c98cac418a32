/*
 * Persists an installation record through Sugar ORM, storing its type as the enum constant's name,
 * and ties it to elements and inspection reports. createAnlage saves the new record first and then
 * writes one Anlage2Element for each stored Element, so a new installation starts with every
 * element at its default count. delete asks Pruefbericht.listFor for reports on this record and
 * refuses to remove one that any report still references.
 */
package nirl.at.rlq.db;

import android.content.Context;

import com.orm.SugarRecord;

import java.util.List;

import nirl.at.inspection.R;

public class Anlage extends SugarRecord {
    private static final String TAG = Anlage.class.getCanonicalName();
    private String    bezeichnung;
    /**
     * Holds AnlageTyp.name(), which getAnlageTyp turns back into a constant with valueOf, so it
     * must be set through setAnlageTyp or the constructor before the type is read.
     */
    private String    anlageTypName; // use instead of enum AnlageTyp; See: AnlageTyp
    private String    betreiber;
    private String    strasse;
    private String    ort;
    
    public Anlage() {
        super();
    }
    
    private Anlage(String bezeichnung,
                   AnlageTyp anlageTyp,
                   String betreiber,
                   String strasse,
                   String ort) {
        super();
        this.bezeichnung = bezeichnung;
        this.setAnlageTyp(anlageTyp);
        this.betreiber = betreiber;
        this.strasse = strasse;
        this.ort = ort;
    }
    
    public static long createAnlage(String bezeichnung,
                                    AnlageTyp anlageTyp,
                                    String betreiber,
                                    String strasse,
                                    String ort) {
        Anlage anlage = new Anlage(bezeichnung, anlageTyp, betreiber, strasse, ort);
        // Saving first assigns the id that each Anlage2Element created below refers to.
        anlage.save();

        // Every Element is linked whatever its type, because Element.isAvailableFor is not
        // consulted here.
        List<Element> elemente = listAll(Element.class);
        for (Element element: elemente) {
            Anlage2Element anlage2Element = new Anlage2Element(anlage, element);
            anlage2Element.save();
        }
        return anlage.getId();
    }
    
    /**
     * Returns the first row whose bezeichnung matches exactly, or null when none match.
     */
    public static Anlage findByBezeichnung(String bezeichnung) {
        List<Anlage> result = find(Anlage.class, "bezeichnung = ?", bezeichnung);
        if (result != null && result.size() > 0)
            return result.get(0);
        
        return  null;
    }

    @Override
    public boolean delete() {
        // Removal goes ahead only when no Pruefbericht points at this record; otherwise nothing is
        // deleted and false is returned.
        if(Pruefbericht.listFor(this).size()==0) {
            return super.delete();
        }
        return false;
    }

    /**
     * Each constant carries a string resource id, and getLabel resolves it through the given
     * Context at call time.
     */
    public enum AnlageTyp {ZULUFT(R.string.lbl_typ_zuluft),
                           ABLUFT(R.string.lbl_typ_abluft),
                           KOMBI(R.string.lbl_typ_kombi);

        private final int labelStringResId;

        AnlageTyp(int labelRef) {
            this.labelStringResId = labelRef;
        }

        public String getLabel(Context ctx) {
            return ctx.getString(labelStringResId);
        }
    }
    
    public AnlageTyp getAnlageTyp() {
        // Enum.valueOf throws if the stored name is null or matches no constant.
        return AnlageTyp.valueOf(anlageTypName);
    }
    
    public String getBetreiber() {
        return betreiber;
    }
    
    public String getBezeichnung() {
        return bezeichnung;
    }

    public String getOrt() {
        return ort;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setAnlageTyp(AnlageTyp anlageTyp) {
        this.anlageTypName = anlageTyp.name();
    }

    public void setBetreiber(String betreiber) {
        this.betreiber = betreiber;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    @Override
    public String toString() {
        return getBezeichnung();
    }
}
