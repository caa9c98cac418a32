/*
 * Tests what happens when a finished report in the report list is tapped. A file holding only a
 * PDF header is written where ReportFileUtils expects the report. Each tap opens a dialog: the
 * positive button starts a chooser around a PDF view intent, and the negative button starts a send
 * intent. Both intents carry a content URI from the app's file provider. When no activity can
 * handle the chooser, an alert asking to install a PDF app is shown instead.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

/** Job 14: a finished report tapped in the report list is shown through a chooser or sent by mail, via the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ReportPdfTest {

    /**
     * Checks only the scheme and authority, not the path, of the shared file's URI.
     */
    private static void assertProviderUri(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("nirl.at.inspection.provider", uri.getAuthority());
    }

    @Test
    public void finishedReportIsShownOrSent() throws Exception {
        TestSupport.grantPermissions();
        long anlageId = Anlage.createAnlage("Halle 7", Anlage.AnlageTyp.ZULUFT, "Betreiber", "Gasse 2", "Linz");
        Pruefer pruefer = new Pruefer("Eva Muster");
        pruefer.save();
        Pruefbericht report = new Pruefbericht(pruefer, Anlage.findById(Anlage.class, anlageId));
        report.setAbgeschlossen(true);
        report.save();
        // The file name comes from buildReportFileName, so the file sits where the list looks for
        // this report's PDF.
        File pdf = ReportFileUtils.getReportFile(TestSupport.app(), ReportFileUtils.buildReportFileName(report));
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        ReportListActivity list = TestSupport.startAtReportList();

        // Taps row 0 without a view, which opens the dialog identified by its processing text.
        list.reportList.performItemClick(null, 0, 0);
        GenerateReportTest.press(R.string.dlg_report_processing_text, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertProviderUri(view.getData());

        // no app resolves the chooser: the alert instead
        shadowOf(TestSupport.app()).checkActivities(true);
        list.reportList.performItemClick(null, 0, 0);
        GenerateReportTest.press(R.string.dlg_report_processing_text, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bitte installiere eine App zum Anzeigen von PDFs!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(TestSupport.app()).checkActivities(false);

        list.reportList.performItemClick(null, 0, 0);
        GenerateReportTest.press(R.string.dlg_report_processing_text, DialogInterface.BUTTON_NEGATIVE);
        Intent send = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
