/*
 * Robolectric tests that drive the report overview's footer button through its chain of dialogs:
 * confirming the inputs, accepting the costs, signing or skipping the signature, and the final
 * processing dialog. openNewReport seeds a facility and an inspector, starts a report through the
 * setup screen and returns the overview once its list adapter is set. fillProfile completes the
 * current profile so that the chain does not stop at the missing-profile dialog. press waits until
 * the latest dialog is a support AlertDialog showing a given message, then clicks a button, so the
 * steps must be pressed in the order the app shows the dialogs. Results are checked in the
 * database, in the upload server's storage and received reports, and in the text of the generated
 * PDF.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.Profile;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;
import nirl.at.rlq.db.UserPhoto;
import stubs.server.StubServers;

/** Job 13: the overview's footer button generates the report as a PDF; its branches and the PDF service's failure. */
@RunWith(RobolectricTestRunner.class)
public class GenerateReportTest {

    /** Opens report setup from the report list, starts a report on a new facility and opens its overview. */
    static ReportActivity openNewReport(boolean answerAll) {
        // The facility and the inspector exist before the setup screen opens, so startReport can
        // pick them by name.
        Anlage.createAnlage("Halle 3", Anlage.AnlageTyp.KOMBI, "Muster GmbH", "Hauptstrasse 1", "Wien");
        new Pruefer("Max Muster").save();
        Intent next = TestSupport.startReport("Max Muster", "Halle 3");
        // With answerAll, every stored answer gets the text 42, so no question is left open.
        // Without it the answers stay empty, which is what makes the overview close in the
        // incomplete-profile test.
        if (answerAll) {
            for (Antwort a : Antwort.listAll(Antwort.class)) {
                a.setText("42");
                a.save();
            }
        }
        // Returning only once the list adapter is set means the footer button and list are ready
        // before a test clicks.
        ReportActivity activity = TestSupport.open(next);
        TestSupport.waitFor(() -> activity.listView.getAdapter() != null);
        return activity;
    }

    /**
     * Sets six fields of the current profile and saves it. With all of them filled, the footer
     * chain goes past the missing-profile dialog, as the incomplete-profile test shows.
     */
    static void fillProfile() {
        Profile p = Profile.getCurrentProfile();
        p.setCompanyName("Klima & Co KG");
        p.setEmail("office@klima.example");
        p.setUid("ATU12345678");
        p.setFn("FN 123456a");
        p.setStreet("Ringstrasse 5");
        p.setTown("Graz");
        p.save();
    }

    /** Waits for the support AlertDialog showing the message and presses the button. */
    static AlertDialog press(int messageId, int button) {
        // The message is resolved from its resource once, so the wait below can compare it with
        // the dialog's text.
        String message = TestSupport.app().getString(messageId);
        TestSupport.waitFor(() -> {
            // Each check reads the latest dialog afresh. An earlier dialog may still be the latest
            // while the next one is built, so the check also needs the dialog to be showing and
            // its message view to hold exactly this text.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(android.R.id.message);
            return d instanceof AlertDialog && d.isShowing() && text != null && message.contentEquals(text.getText());
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        TestSupport.waitFor(() -> true);
        return dialog;
    }

    private static Pruefbericht stored(ReportActivity activity) {
        // Reloads the report by the id the overview holds, so assertions see what the app saved
        // rather than an older object.
        return Pruefbericht.findById(Pruefbericht.class, activity.reportId);
    }

    @Test
    public void generatesSignedPdfAndOffersIt() throws Exception {
        // The upload and PDF services must be running for the full path.
        StubServers.startAll();
        ReportActivity activity = openNewReport(true);
        fillProfile();
        Antwort first = Antwort.listAll(Antwort.class).get(0);
        // An 8 by 8 PNG is written to the app's files and tied to the first answer's element, copy
        // number and question class. This gives the report one photo that confirming the inputs
        // should upload.
        File png = new File(TestSupport.app().getExternalFilesDir(null), "foto_1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserPhoto photo = new UserPhoto(png.getAbsolutePath(), stored(activity), first.getElement(),
                first.getElementLfdNr(), first.getFragenklasse());
        photo.save();

        activity.footerButton.performClick();
        press(R.string.dialog_message_inputs_correct, DialogInterface.BUTTON_POSITIVE);
        // The photo is already marked uploaded after the first confirmation, before the costs
        // dialog appears.
        assertTrue(UserPhoto.findById(UserPhoto.class, photo.getId()).isUploaded());
        press(R.string.dialog_message_costs_will_occur, DialogInterface.BUTTON_POSITIVE);
        Dialog signature = ShadowDialog.getLatestDialog();
        View pad = signature.findViewById(R.id.signature_view);
        // Down, move and up events at times 0, 10 and 20 draw one stroke on the signature pad, so
        // confirming the signature has an image to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 20, 0));
        press(R.string.dlg_signature_message, DialogInterface.BUTTON_POSITIVE);

        // The processing dialog is the last step. By then the report must be closed and both the
        // photo and the signature file must sit in the server storage under checkremu.
        press(R.string.dlg_report_processing_text, DialogInterface.BUTTON_POSITIVE);
        Pruefbericht report = stored(activity);
        assertTrue(report.isAbgeschlossen());
        assertTrue(report.isSignatureUploaded());
        File storage = new File(StubServers.upload().storageDir(), "checkremu");
        assertTrue(new File(storage, "foto_1.png").exists());
        assertTrue(new File(storage, new File(report.getSignatureImagePath()).getName()).exists());
        // The report data sent to the upload server carries the company name from the filled
        // profile.
        assertTrue(StubServers.upload().reports().stream().anyMatch(m -> "Klima & Co KG".equals(m.get("companyName"))));
        // The PDF is found by the name built from the report, and its extracted text must contain
        // the facility, the inspector and the company.
        File pdf = ReportFileUtils.getReportFile(TestSupport.app(), ReportFileUtils.buildReportFileName(report));
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Halle 3") && text.contains("Max Muster") && text.contains("Klima & Co KG"));
        }
        // "show" from this dialog (job 14)
        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
        // The positive button of the processing dialog started a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /** Storage granted only when asked for the PDF: the PDF follows at once, the metadata is not sent again. */
    @Test
    public void storageGrantedWhenAskedCreatesThePdf() {
        StubServers.startAll();
        ReportActivity activity = openNewReport(true);
        fillProfile();
        // Write storage is denied, so after the signature step the activity requests it instead of
        // writing the PDF.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counting the reports sent so far lets the test check that the data is sent once before
        // the permission answer and not again after it.
        int sent = StubServers.upload().reports().size();
        activity.footerButton.performClick();
        press(R.string.dialog_message_inputs_correct, DialogInterface.BUTTON_POSITIVE);
        press(R.string.dialog_message_costs_will_occur, DialogInterface.BUTTON_POSITIVE);
        // Declining the signature still moves on: permission is requested with code 826 while the
        // report data is sent.
        press(R.string.dlg_signature_message, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(826, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestSupport.waitFor(() -> StubServers.upload().reports().size() == sent + 1);

        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the callback is called directly with
        // a grant; the PDF step then follows without another upload of the data.
        activity.onRequestPermissionsResult(826, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        press(R.string.dlg_report_processing_text, DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored(activity).isAbgeschlossen());
        assertEquals(sent + 1, StubServers.upload().reports().size());
    }

    @Test
    public void incompleteProfileLeadsToProfileAndOpenAnswersClose() {
        // The answers are left empty and the profile unfilled.
        ReportActivity activity = openNewReport(false);
        activity.footerButton.performClick();
        // The positive button opens the profile editor, and the overview stays open.
        press(R.string.dialog_message_missing_profile_data, DialogInterface.BUTTON_POSITIVE);
        assertEquals(EditProfileActivity_.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        fillProfile();
        // With the profile complete but questions unanswered, the footer click finishes the
        // overview instead of starting the dialog chain.
        activity.footerButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfServiceDownShowsErrorAndKeepsReportOpen() {
        StubServers.startAll();
        ReportActivity activity = openNewReport(true);
        fillProfile();
        // The servers stop only after the report and profile are in place, so only generation
        // fails. The finally block starts them again for later tests.
        StubServers.stopAll();
        try {
            activity.footerButton.performClick();
            press(R.string.dialog_message_inputs_correct, DialogInterface.BUTTON_POSITIVE);
            press(R.string.dialog_message_costs_will_occur, DialogInterface.BUTTON_POSITIVE);
            press(R.string.dlg_signature_message, DialogInterface.BUTTON_NEGATIVE);
            String error = TestSupport.app().getString(R.string.dlg_error_generating_pdf);
            // This reads the framework AlertDialog shadow's message, whereas press looks at the
            // support dialog's message view.
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && error.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            Pruefbericht report = stored(activity);
            // After the failure the report stays open and no PDF file exists.
            assertFalse(report.isAbgeschlossen());
            assertFalse(ReportFileUtils.getReportFile(TestSupport.app(), ReportFileUtils.buildReportFileName(report)).exists());
        } finally {
            StubServers.startAll();
        }
    }
}
