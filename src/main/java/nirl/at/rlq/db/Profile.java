/*
 * Persists a company profile with contact fields, a local logo file name and a logo upload flag.
 * Every string field starts as an empty string, so a new profile fails isValid until each contact
 * field is set. getCurrentProfile returns the stored profile when exactly one exists, and
 * otherwise saves and returns a new empty one.
 */
package nirl.at.rlq.db;

import com.orm.SugarRecord;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Profile extends SugarRecord {
    private String companyName = "";
    private String email = "";
    private String uid = "";
    private String fn = "";
    private String street = "";
    private String town = "";
    /**
     * Holds the logo's local file name, and changing it does not reset logoUploaded.
     */
    private String logoFilenameLocal = "";
    private boolean logoUploaded    = false;

    public Profile() {}

    /**
     * Leaves logoFilenameLocal empty and logoUploaded false.
     */
    public Profile(String companyName,
                   String email,
                   String uid,
                   String fn,
                   String street,
                   String town) {
        this.companyName = companyName;
        this.email = email;
        this.uid = uid;
        this.fn = fn;
        this.street = street;
        this.town = town;
    }

    public static Profile getCurrentProfile() {
        List<Profile> allProfiles = listAll(Profile.class);
        // With no rows, or with more than one, a new empty profile is saved and returned rather
        // than any stored one.
        if (allProfiles == null || allProfiles.size() != 1) {
            Profile profile = new Profile();
            profile.save();
            return profile;
        }

        // The one stored profile is returned as loaded.
        return allProfiles.get(0);
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getFn() {
        return fn;
    }

    public String getLogoFilenameLocal() {
        return logoFilenameLocal;
    }

    public String getStreet() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public String getUid() {
        return uid;
    }

    public boolean isLogoUploaded() {
        return logoUploaded;
    }

    /**
     * Every contact field must pass StringUtils.isNotEmpty; the logo is not required.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(companyName) &&
                StringUtils.isNotEmpty(email) &&
                StringUtils.isNotEmpty(uid) &&
                StringUtils.isNotEmpty(fn) &&
                StringUtils.isNotEmpty(street) &&
                StringUtils.isNotEmpty(town);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setLogoFilenameLocal(String logoFilenameLocal) {
        this.logoFilenameLocal = logoFilenameLocal;
    }

    public void setLogoUploaded(boolean logoUploaded) {
        this.logoUploaded = logoUploaded;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return getCompanyName();
    }
}
