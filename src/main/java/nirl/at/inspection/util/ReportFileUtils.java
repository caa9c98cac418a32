/*
 * Collects helpers for report files and related UI: the report folder on external storage, PDF
 * file names, opening or mailing a PDF through FileProvider URIs, image previews, list scrolling,
 * and tracking which runtime permissions were requested. getReportDirectory creates the folder,
 * and getReportFile builds a path inside it. openPdf and sendReportByMail use the same
 * "<package>.provider" authority, and showReportDialog routes to those two. The only shared state
 * is the set of permissions already requested in this process.
 */
package nirl.at.inspection.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import nirl.at.inspection.R;
import nirl.at.rlq.db.Pruefbericht;

import org.apache.commons.lang3.StringUtils;

public class ReportFileUtils {

    /**
     * Permissions that mayRequestPermission has already seen. The set is static, so it lasts for
     * the life of the process, and it is not synchronized.
     */
    private static final Set<String> requestedPermissions = new HashSet<>();

    /**
     * Maps an adapter position to its visible child view, or returns null when that position is
     * scrolled out of view. Example: with first visible position 10 and 5 children, the range is
     * 10 to 14, so position 12 gives child 2 and position 15 gives null.
     */
    static private View getChildViewAt(AdapterView adapterView, int index) {
        final int firstListItemPosition = adapterView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + adapterView.getChildCount() - 1;
        if (index < firstListItemPosition || index > lastListItemPosition) {
            return null;
        } else {
            return adapterView.getChildAt(index - firstListItemPosition);
        }
    }


    /**
     * Builds a folder at the external storage root named after app_name, with each character other
     * than an ASCII letter or digit replaced by "_" (for example "My App" becomes "My_App"). The
     * result of mkdirs is ignored, so the folder may still be missing; getReportFile checks
     * exists() for that reason.
     */
    public static File getReportDirectory(Context context) {
        String appFolderName = context.getString(R.string.app_name);
        // only alphanumeric
        appFolderName = appFolderName.replaceAll("[^a-zA-Z0-9]", "_");
        File pdfDirectory = new File(Environment.getExternalStorageDirectory(), appFolderName);
        if (!pdfDirectory.exists()) {
            pdfDirectory.mkdirs();
        }

        return pdfDirectory;
    }

    /**
     * Returns null when the report folder does not exist, for example when it could not be
     * created. The file itself does not need to exist.
     */
    public static File getReportFile(Context context, String reportFileName) {
        File reportDir = getReportDirectory(context);
        return reportDir.exists() ? new File(reportDir, reportFileName) : null;
    }

    /**
     * Non-word characters such as spaces and dots are stripped from the facility name, once its
     * umlauts are spelled out, and from the date.
     * The id keeps names unique; for example, id 7 ends the name with "_7.pdf".
     */
    public static String buildReportFileName(Pruefbericht pruefbericht) {
        // Example: a facility whose toString() is "Lüftung Süd" becomes "LueftungSued" before the
        // date and id are appended.
        return replaceUmlauts(String.format("Ueberpruefung_RLT_%s_%s_%d.pdf",
                                                  replaceUmlauts(pruefbericht.getAnlage().toString()).replaceAll("\\W+",""),
                                                  pruefbericht.getPruefDatumFormatted().replaceAll("\\W+", ""),
                                                  pruefbericht.getId()));
    }

    /**
     * Starts a send intent that carries the report as a FileProvider stream, with temporary read
     * permission for the receiving app. Subject and body come from string resources. The logged
     * size is in KiB, truncated.
     */
    public static void sendReportByMail(Activity activity, File reportFile) {
        Log.d("DEBUG", "filesize: " + reportFile.length() / 1024);

        Uri reportUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", reportFile);
        final Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mail_send_report_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.mail_send_report_text));
        intent.putExtra(Intent.EXTRA_STREAM, reportUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    /**
     * Does nothing when the item is already visible at the top, or is visible lower down while the
     * list cannot scroll further. Otherwise it smooth-scrolls and, once scrolling goes idle, jumps
     * to the position with setSelection. The temporary scroll listener replaces any listener
     * already set on the list and is cleared to null afterwards. new Handler() binds to the
     * calling thread's looper, so this must be called on the UI thread.
     */
    public static void scrollToPosition(final AbsListView absListView, final int position) {
        int currentPosition = 0;
        View child = getChildViewAt(absListView, position);

        if (child != null) {
            currentPosition = child.getTop();
        }

        // check if item at position is already visible
        if (child != null && (currentPosition == 0
                || (currentPosition > 0 && !absListView.canScrollVertically(1)))) {
            return;
        }

        absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Removing the listener first ensures that later idle states do not trigger
                    // another setSelection.
                    absListView.setOnScrollListener(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            absListView.setSelection(position);
                        }
                    });
                }
            }
        });
        // Posting defers the smooth scroll to a later pass of the message loop, after the listener
        // above is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                absListView.smoothScrollToPositionFromTop(position, 0);
            }
        });

    }

    /**
     * Three outcomes: a decodable file is shown; an existing file that fails to decode shows
     * ic_error; a null, empty or missing path shows logo_template. Images are decoded at full
     * size.
     */
    public static void loadImageInto(ImageView view, String imagePath) {
        boolean applyDefaultImage = true;
        if (ReportFileUtils.fileExists(imagePath)) {

            Bitmap viewBitmap = BitmapFactory.decodeFile(imagePath);
            if (viewBitmap != null) {
                applyDefaultImage = false;
                view.setImageBitmap(viewBitmap);
            }
        }

        if (applyDefaultImage) {
            view.setImageResource(ReportFileUtils.fileExists(imagePath) ?
                    R.drawable.ic_error :
                    R.drawable.logo_template);
        }
    }

    /**
     * Returns false for null or empty paths without touching the filesystem.
     */
    public static boolean fileExists(String filePath) {
        return StringUtils.isNotEmpty(filePath) && new File(filePath).exists();
    }
    
    /**
     * Spells out German umlauts and ß. A capital umlaut followed by a lowercase letter or a space
     * becomes title case ("Übung" becomes "Uebung"), and any other capital umlaut becomes all caps
     * ("ÜBER" becomes "UEBER"). The lookahead rules must run before the plain capital
     * replacements, which would otherwise turn every capital into the all-caps form.
     */
    private static String replaceUmlauts(String fileName) {
        return fileName.replace("ü", "ue")
                .replace("ö", "oe")
                .replace("ä", "ae")
                .replace("ß", "ss")
                .replaceAll("Ü(?=[a-zäöüß ])", "Ue")
                .replaceAll("Ö(?=[a-zäöüß ])", "Oe")
                .replaceAll("Ä(?=[a-zäöüß ])", "Ae")
                .replace("Ü", "UE")
                .replace("Ö", "OE")
                .replace("Ä", "AE");
    }

    /**
     * Wraps a view intent for the PDF in a chooser. The read grant lets the chosen viewer open the
     * FileProvider URI, and NO_HISTORY keeps the viewer out of the back stack once the user leaves
     * it. If starting the intent throws ActivityNotFoundException, a German alert asks the user to
     * install a PDF app.
     */
    public static void openPdf(Activity activity, File pdfFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", pdfFile);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent = Intent.createChooser(intent, "Open File");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertUtils.showAlert(activity, "Bitte installiere eine App zum Anzeigen von PDFs!");
        }
    }




	/**
	 * Opens this app's details page in system settings, in a new task that stays out of recents
	 * and history.
	 */
	public static void openAppSettings(Context context) {
		// System Settings
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the permission was not yet requested in this run, or the system would show a
     * rationale for it; the system shows none before the first request either.
     */
    public static boolean mayRequestPermission(Activity activity, String permission) {
        // add() returns true only on the first call for each permission, so a first request is
        // always allowed. After that, the method returns true only while the system would show a
        // rationale, which stays false once the user has chosen not to be asked again.
        return requestedPermissions.add(permission)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Offers to view the PDF with the positive button or mail it with the negative button. Either
     * choice also closes the dialog.
     */
    public static void showReportDialog(final Activity activity, final File file) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setMessage(R.string.dlg_report_processing_text);

        alertDialogBuilder.setPositiveButton(R.string.dlg_report_processing_show_report,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                openPdf(activity, file);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dlg_report_processing_send_report,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                sendReportByMail(activity, file);
            }
        });

        alertDialogBuilder.show();
    }

}
