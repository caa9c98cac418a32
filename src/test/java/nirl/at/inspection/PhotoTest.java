/*
 * Robolectric tests of photos on the instruction form: taking, uploading, showing and deleting
 * them, the permission requests before the first photo, and the bitmap scaling helper. takePhoto
 * plays the camera's part. It reads the capture intent's output Uri, writes a PNG to the matching
 * file in the app's pictures folder and returns a success result, after which the form stores a
 * UserPhoto. Each photo is checked for its upload flag, its copy in server storage and the colour
 * of its thumbnail, before the limit toast and the deletion flow are tried.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import nirl.at.inspection.util.ImageUtils;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.UserPhoto;
import stubs.server.StubServers;

/** Job 10 (photos) with UserPhoto.listFor and ImageUtils.scaleBitmap. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Taps add photo; the camera app's part writes a PNG to the file behind the offered provider Uri and returns
     * RESULT_OK.
     */
    private static UserPhoto takePhoto(InstructionFormActivity f, int color) throws Exception {
        // The click must start an image capture for result; the Uri in EXTRA_OUTPUT names where
        // the picture should go.
        TestSupport.click(f, R.id.addPhotoButton);
        ShadowActivity.IntentForResult capture = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap image = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        // The Uri must be the provider's pictures path plus a file name, so the last segment alone
        // locates the target file in the external pictures folder.
        assertEquals("content://nirl.at.inspection.provider/pictures/", out.toString().replace(out.getLastPathSegment(), ""));
        File target = new File(f.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        try (OutputStream os = new FileOutputStream(target)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Returning RESULT_OK makes the form record the photo, so the newest UserPhoto is the one
        // just taken.
        shadowOf(f).receiveResult(capture.intent, Activity.RESULT_OK, null);
        UserPhoto photo = UserPhoto.last(UserPhoto.class);
        // listFor with false returns the report's photos not yet uploaded. Exactly one right after
        // taking means the earlier photos were already uploaded, which the main test waits for.
        assertEquals(1, UserPhoto.listFor(Pruefbericht.first(Pruefbericht.class), false).size());
        return photo;
    }

    @Test
    public void photosAreTakenUploadedShownAndDeleted() throws Exception {
        StubServers.startAll();
        // A camera activity with a filter for ACTION_IMAGE_CAPTURE in the default category makes
        // the capture intent resolve in the package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Opens question 1.1 of a new report created through the overview test's helpers.
        InstructionFormActivity f = TestSupport.open(ReportOverviewTest.tap(ReportOverviewTest.createReport().get(), "1.1"));
        Pruefbericht report = Pruefbericht.first(Pruefbericht.class);

        // The thumbnails fill in order. Each photo has its own colour, so the pixel at 320, 240,
        // the centre of the 640 by 480 image, shows which photo a thumbnail holds.
        ImageView[] thumbs = {f.thumbnailView1, f.thumbnailView2, f.thumbnailView3};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int n = 0; n < 3; n++) {
            UserPhoto photo = takePhoto(f, colors[n]);
            assertTrue(photo.getPath(), new File(photo.getPath()).exists());
            // The upload runs asynchronously, so the test waits for the flag before looking for
            // the file under checkremu in server storage.
            TestSupport.waitFor(() -> UserPhoto.findById(UserPhoto.class, photo.getId()).isUploaded());
            assertTrue(new File(StubServers.upload().storageDir(), "checkremu/" + new File(photo.getPath()).getName()).exists());
            assertEquals(View.VISIBLE, thumbs[n].getVisibility());
            assertEquals(colors[n], ((BitmapDrawable) thumbs[n].getDrawable()).getBitmap().getPixel(320, 240));
        }
        assertEquals(3, UserPhoto.listFor(report, true).size());
        assertEquals(0, UserPhoto.listFor(report, false).size());

        // With three photos taken, a fourth tap shows the limit toast instead of starting the
        // camera.
        TestSupport.click(f, R.id.addPhotoButton);
        assertEquals(f.getString(R.string.toast_limit_of_userphoto_count_reached), ShadowToast.getTextOfLatestToast());

        String firstPath = UserPhoto.first(UserPhoto.class).getPath();
        TestSupport.click(f, R.id.iv_thumbnail1);
        // Tapping the first thumbnail opens a viewer whose negative button leads to a delete
        // confirmation. The main looper must idle after each click for the next dialog to appear.
        AlertDialog view = (AlertDialog) TestSupport.latestDialog();
        assertNotNull(((ImageView) view.findViewById(R.id.iv_userphoto)).getDrawable());
        view.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) TestSupport.latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes both the row and the file. With two photos left, the third thumbnail
        // becomes INVISIBLE.
        assertEquals(2, UserPhoto.count(UserPhoto.class));
        assertFalse(new File(firstPath).exists());
        assertEquals(View.INVISIBLE, f.thumbnailView3.getVisibility());
    }

    /** Without the permissions, confirming the rationale requests storage first, then the camera. */
    @Test
    public void firstTapWithoutPermissionsRequestsThem() {
        InstructionFormActivity f = TestSupport.open(ReportOverviewTest.tap(ReportOverviewTest.createReport().get(), "1.1"));
        // Both permissions are denied after the form has opened.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Each pair holds a permission and the request code the form must use, in the order the
        // form asks.
        String[][] asked = {{Manifest.permission.WRITE_EXTERNAL_STORAGE, "160"}, {Manifest.permission.CAMERA, "171"}};
        for (String[] permission : asked) {
            TestSupport.click(f, R.id.addPhotoButton);
            ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new String[] {permission[0]}, shadowOf(f).getLastRequestedPermission().requestedPermissions);
            assertEquals(Integer.parseInt(permission[1]), shadowOf(f).getLastRequestedPermission().requestCode);
            // Granting the permission just requested lets the next tap move on to the next missing
            // one.
            shadowOf(TestSupport.app()).grantPermissions(permission[0]);
        }
    }

    @Test
    public void scaleBitmapFitsTheLongerSide() {
        // Scaling keeps the aspect ratio and fits the longer side to the limit. For example,
        // 800x600 becomes 400x300 and 600x800 becomes 300x400, while 1500x500 becomes 400 by 133
        // from 500*400/1500 = 133.3. A smaller 100x100 image is enlarged to 300x300.
        assertSize(400, 300, ImageUtils.scaleBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 400));
        assertSize(300, 400, ImageUtils.scaleBitmap(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888), 400));
        assertSize(300, 300, ImageUtils.scaleBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 300));
        assertSize(400, 133, ImageUtils.scaleBitmap(Bitmap.createBitmap(1500, 500, Bitmap.Config.ARGB_8888), 400));
    }

    private static void assertSize(int w, int h, Bitmap b) {
        // Comparing one WxH string shows both sides in a failure message.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }
}
