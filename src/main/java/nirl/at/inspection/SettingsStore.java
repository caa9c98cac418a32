/*
 * Static helpers that read and write values in two private SharedPreferences files. The general
 * file holds the terms-accepted flag and the installed version code, and the user file holds the
 * account name. Writes use apply(), which updates the in-memory values at once and writes to disk
 * in the background. Each getter returns a default when its key is missing.
 */
package nirl.at.inspection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store helper.
 *
 */
public class SettingsStore {

    /**
     * Holds the terms flag and the installed version code.
     */
    private static final String SHAREDPREFS_GENERAL_NAME = "preferences.general";
    /**
     * Holds the account name.
     */
    private static final String SHAREDPREFS_USER_NAME = "preferences.user";

    private static final String SHAREDPREFS_KEY_GENERAL_INSTALLED_APP_VERSION_CODE =
            "pegelalarm.settings.installed_app_version_code";

    /* General Preferences Keys */
    private static final String SHAREDPREFS_KEY_GENERAL_ACCEPTED_TERMS_OF_USE =
            "pegelalarm.settings.user.accepted_terms_of_use";

    /* User Preferences Keys*/
    private static final String SHAREDPREFS_KEY_USER_GMAIL_ADDRESS =
            "pegelalarm.settings.user.gmail_address";

    public static void setGmailAddress(Context appContext, String gmailAddress) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(SHAREDPREFS_USER_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(SHAREDPREFS_KEY_USER_GMAIL_ADDRESS, gmailAddress);
        editor.apply();
    }

    public static void setTermsAccepted(Context appContext, boolean accepted) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(SHAREDPREFS_GENERAL_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stored as 1 or 0; isTermsAccepted treats any value of 1 or more as accepted.
        editor.putInt(SHAREDPREFS_KEY_GENERAL_ACCEPTED_TERMS_OF_USE, accepted ? 1 : 0);
        editor.apply();
    }

    public static void setInstalledVersionCode(Context appContext, int versionCode) {
        SharedPreferences sharedPreferences =
                appContext.getSharedPreferences(SHAREDPREFS_GENERAL_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(SHAREDPREFS_KEY_GENERAL_INSTALLED_APP_VERSION_CODE, versionCode);
        editor.apply();
    }

    public static int getInstalledVersionCode(Context appContext) {
        // Returns 1 when no version code has been stored.
        return appContext.getSharedPreferences(SHAREDPREFS_GENERAL_NAME, Context.MODE_PRIVATE)
                .getInt(SHAREDPREFS_KEY_GENERAL_INSTALLED_APP_VERSION_CODE, 1);
    }

    public static String getGmailAddress(Context appContext) {
        // Returns "" when no account is stored; ReportListActivity treats that as no account and
        // shows the picker.
        return appContext.getSharedPreferences(SHAREDPREFS_USER_NAME, Context.MODE_PRIVATE)
                .getString(SHAREDPREFS_KEY_USER_GMAIL_ADDRESS, "");
    }

    public static boolean isTermsAccepted(Context appContext) {
        // A missing key reads as 0, so the terms count as not accepted until
        // setTermsAccepted(true) runs.
        return appContext.getSharedPreferences(SHAREDPREFS_GENERAL_NAME, Context.MODE_PRIVATE)
                .getInt(SHAREDPREFS_KEY_GENERAL_ACCEPTED_TERMS_OF_USE, 0) >= 1;
    }
}
