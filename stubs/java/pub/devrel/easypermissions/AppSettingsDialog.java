// Stands in for EasyPermissions' AppSettingsDialog (pub.devrel:easypermissions), which no
// registry serves for the support library: a dialog leading to this app's system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Berechtigungen erforderlich")
                .setMessage("Die App benötigt Berechtigungen, die dauerhaft abgelehnt wurden. "
                        + "Bitte erteilen Sie diese in den Einstellungen der App.")
                .setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        // Started with startActivity, so no result comes back to the host; the
                        // EasyPermissions dialog starts the settings screen for a result that
                        // returns to the host's onActivityResult.
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
