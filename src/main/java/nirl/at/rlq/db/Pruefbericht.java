/*
 * Persists an inspection report for one Anlage by one Pruefer, with its date, a closed flag, and a
 * signature image path plus its upload state. Anlage.delete uses listFor to keep installations
 * that still have reports. allImagesUploaded asks UserPhoto for this report's photos still marked
 * as not uploaded.
 */
package nirl.at.rlq.db;

import com.orm.util.NamingHelper;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Pruefbericht extends SugarRecord implements Serializable {
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    private Date pruefDatum;
    private boolean abgeschlossen;
    private Pruefer pruefer;
    private Anlage anlage;
    private String signatureImagePath;
    private boolean signatureUploaded;

    public Pruefbericht() {
        // A new report is dated at creation and starts open, and the two-argument constructor
        // chains here to get the same defaults.
        this.pruefDatum = new Date();
        this.abgeschlossen = false;
    }

    public Pruefbericht(Pruefer pruefer,
                        Anlage anlage) {
        this();
        this.pruefer = pruefer;
        this.anlage = anlage;
    }

    public static List<Pruefbericht> listFor(Anlage anlage) {
        final String where = NamingHelper.toSQLNameDefault("anlage") + " = ? ";
        // The Anlage id is bound as a string, and an Anlage that has no id binds the text "null".
        return find(Pruefbericht.class, where, String.valueOf(anlage.getId()));
    }

    public boolean allImagesUploaded() {
        // True when none of this report's photos is pending, which includes a report with no
        // photos at all.
        return UserPhoto.listFor(this, false).size() == 0;
    }

    public Anlage getAnlage() {
        return anlage;
    }

    public Date getPruefDatum() {
        return pruefDatum;
    }

    public String getPruefDatumFormatted() {
        // Renders as a two-digit day, a two-digit month and a four-digit year, separated by dots.
        return formatter.format(this.getPruefDatum());
    }


    /**
     * Returns the {@link Pruefer} that is the author of this {@link Pruefbericht}
     * @return The {@link Pruefer}
     */
    public Pruefer getPruefer() {
        return this.pruefer;
    }

    public String getSignatureImagePath() {
        return this.signatureImagePath;
    }

    public boolean isAbgeschlossen() {
        return abgeschlossen;
    }

    public boolean isSignatureUploaded() {
        return this.signatureUploaded;
    }

    public void setAbgeschlossen(boolean isAbgeschlossen) {
        this.abgeschlossen = isAbgeschlossen;
    }

    public void setAnlage(Anlage anlage) {
        this.anlage = anlage;
    }

    public void setPruefDatum(Date theDate) {
        this.pruefDatum = theDate;
    }

    public void setSignatureImagePath(String newPath) {
        this.signatureImagePath = newPath;
        // Setting any new path marks the signature as not uploaded, so isSignatureUploaded returns
        // false until setSignatureUploaded(true) is called again.
        this.signatureUploaded = false;
    }

    public void setSignatureUploaded(boolean isUploaded) {
        this.signatureUploaded = isUploaded;
    }
}
