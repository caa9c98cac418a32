/*
 * Records a photo's file path for a report, element, elementLfdNr and question class, along with
 * an uploaded flag that starts false. listFor selects a report's photos by that flag.
 * Pruefbericht.allImagesUploaded uses listFor to check for photos still pending.
 */
package nirl.at.rlq.db;

import com.orm.util.NamingHelper;
import com.orm.SugarRecord;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserPhoto extends SugarRecord {
    private String           path;
    private Pruefbericht     pruefbericht;
    private Element          element;
    private int              elementLfdNr;
    private Fragenklasse     fragenklasse;
    private boolean          uploaded;

    public UserPhoto() {}

    public UserPhoto(String path,
                     Pruefbericht pruefbericht,
                     Element element,
                     int elementLfdNr,
                     Fragenklasse fragenklasse) {
        this.path = path;
        this.pruefbericht = pruefbericht;
        this.element = element;
        this.elementLfdNr = elementLfdNr;
        this.fragenklasse = fragenklasse;
        this.uploaded = false;
    }

    public static List<UserPhoto> listFor(Pruefbericht pruefbericht, boolean uploaded) {
        String where =
                NamingHelper.toSQLNameDefault("pruefbericht") + " = ?  AND " +
                        NamingHelper.toSQLNameDefault("uploaded") + " = ? ";
        // The flag is bound as "1" or "0" to match the stored boolean column.
        String isUploaded = uploaded ? "1" : "0";

        return find(UserPhoto.class, where, ""+pruefbericht.getId(), isUploaded);
    }

    public String getPath() {
        return path;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean isUploaded) {
        this.uploaded = isUploaded;
    }

    /**
     * Shortened display of the path to 25 characters via StringUtils.abbreviate.
     */
    @Override
    public String toString() {
        // A null path is shown as an empty string, and a 40-character path becomes its first 22
        // characters followed by "...".
        return StringUtils.abbreviate(StringUtils.defaultString(path), 25);
    }
}
