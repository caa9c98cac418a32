/*
 * Robolectric tests of the profile screen, opened from the report list's drawer. Field values are
 * written to the current profile whenever the screen pauses, with a toast while any field is still
 * empty; the save button finishes the screen. A profile built from six values is valid only when
 * none of them is empty. The logo test picks an image and expects it scaled, saved locally and
 * uploaded. It goes through a failed upload with the servers stopped, then a retry once they run
 * again.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import nirl.at.rlq.db.Profile;
import stubs.server.StubServers;

/** Job 12: the profile, saved on leaving, and its logo, scaled, stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void fieldsSavedOnLeavingWithToastWhenIncomplete() {
        ActivityController<EditProfileActivity_> screen = openProfile();
        EditProfileActivity p = screen.get();
        // Five fields are filled and the town is left empty.
        p.companyNameInput.setText("Lüftung GmbH");
        p.emailInput.setText("office@lueftung.example");
        p.uidInput.setText("ATU12345678");
        p.firstNameInput.setText("FN 123456a");
        p.streetInput.setText("Hauptstraße 1");
        // Pausing saves even an incomplete profile, so the company name is stored despite the
        // invalid-data toast.
        screen.pause();
        assertEquals(p.getString(R.string.toast_profile_data_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("Lüftung GmbH", Profile.getCurrentProfile().getCompanyName());

        // The toast record is cleared, so the later null check proves that no new toast appeared.
        ShadowToast.reset();
        screen.resume();
        p.townInput.setText("Wien");
        // Save finishes the screen, and the pause that follows stores the now complete profile
        // without a toast.
        TestSupport.click(p, R.id.editProfile_floatingActionButton_save);
        assertTrue(p.isFinishing());
        screen.pause();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Wien", Profile.getCurrentProfile().getTown());
        assertTrue(Profile.getCurrentProfile().isValid());
    }

    @Test
    public void profileInvalidWhenAnyFieldEmpty() {
        // Starting from a valid set of six values, each pass blanks one field on a copy; each of
        // the six on its own must make the profile invalid.
        String[] f = {"Firma", "a@b.example", "ATU1", "FN 1", "Gasse 1", "Wien"};
        assertTrue(new Profile(f[0], f[1], f[2], f[3], f[4], f[5]).isValid());
        for (int i = 0; i < f.length; i++) {
            String[] g = f.clone();
            g[i] = "";
            assertFalse("field " + i, new Profile(g[0], g[1], g[2], g[3], g[4], g[5]).isValid());
        }
    }

    /** The upload fails with the stand-ins down, the retry dialog shows, and the retry succeeds once they are up. */
    @Test
    public void logoScaledSavedAndUploadedWithRetry() throws Exception {
        // Write storage is granted before the screen opens, because the scaled logo is written to
        // a local file.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(TestSupport.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 1280 by 960 image, which the screen is expected to reduce to 640 by 480 with its
            // ratio kept.
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<EditProfileActivity_> screen = openProfile();
        EditProfileActivity p = screen.get();
        // The servers stop only after the screen is open, so just the upload fails. The finally
        // block starts them again before the retry.
        StubServers.stopAll();
        try {
            TestSupport.click(p, R.id.editProfile_floatingActionButton_selectLogo);
            IntentForResult chooser = shadowOf(p).getNextStartedActivityForResult();
            // The picker is started for result with request code 8278, and the result returns the
            // picked file's Uri.
            assertEquals(8278, chooser.requestCode);
            shadowOf(p).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // The progress bar is visible during the upload and becomes GONE once the upload has
            // failed.
            assertEquals(View.VISIBLE, p.progressBar.getVisibility());
            TestSupport.waitFor(() -> p.progressBar.getVisibility() == View.GONE);
        } finally {
            StubServers.startAll();
        }
        AlertDialog retry = (AlertDialog) TestSupport.latestDialog();
        assertEquals(p.getString(R.string.dlg_title_logo_upload_failed),
                ((TextView) retry.findViewById(R.id.alertTitle)).getText().toString());
        // The retry runs with the servers up; pausing afterwards saves the profile together with
        // its logo state.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> p.progressBar.getVisibility() == View.GONE);
        screen.pause();

        Profile profile = Profile.getCurrentProfile();
        assertTrue(profile.isLogoUploaded());
        File saved = new File(profile.getLogoFilenameLocal());
        Bitmap scaled = BitmapFactory.decodeFile(saved.getPath());
        // The local file and the shown logo both use the scaled 640 by 480 bitmap.
        assertEquals(640, scaled.getWidth());
        assertEquals(480, scaled.getHeight());
        assertEquals(640, ((BitmapDrawable) p.logoImage.getDrawable()).getBitmap().getWidth());
        // Server storage holds the logo under checkremu with the local file's name.
        assertTrue(new File(StubServers.upload().storageDir(), "checkremu/" + saved.getName()).exists());
    }

    /** Opens the profile from the report list's drawer, as the user does. */
    private static ActivityController<EditProfileActivity_> openProfile() {
        // Tapping the account info area in the report list starts the profile intent, which is
        // then used to build the screen through setup.
        ReportListActivity list = TestSupport.startAtReportList();
        TestSupport.click(list, R.id.linearLayout_account_info);
        return Robolectric.buildActivity(EditProfileActivity_.class, shadowOf(list).getNextStartedActivity()).setup();
    }
}
