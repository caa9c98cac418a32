/*
 * Shows a modal message box with a single OK button and logs each message under this class's name
 * before showing it.
 */
package nirl.at.inspection.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class AlertUtils {
    private static final String TAG = AlertUtils.class.getCanonicalName();

    /**
     * Needs a live Activity as the dialog context. The OK button has a null listener, so pressing
     * it only dismisses the box.
     */
    public static void showAlert(Activity activity, String message) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
        alertDlg.setMessage(message);
        // Retrieves a localized string from the applications package's
        // default string table.
        alertDlg.setNeutralButton(activity.getString(android.R.string.ok), null);


        Log.d(TAG, "Showing alert: " + message);
        alertDlg.create().show();
    }

}
