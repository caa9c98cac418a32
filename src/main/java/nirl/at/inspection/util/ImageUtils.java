/*
 * Turns a camera shot or a returned image into a bitmap for reports. createCaptureIntent builds a
 * camera intent that writes into a FileProvider URI for a file the caller supplies. After the
 * camera returns, getImageFromResult decodes that file, or a different returned image, at reduced
 * size through decodeResized. It then reads the rotation from EXIF or from the media store and
 * rotates the bitmap upright. For camera shots it also saves a PNG copy into the report directory
 * and asks the media scanner to index it. The other public helpers scale, save and re-encode
 * bitmaps outside that flow.
 */
package nirl.at.inspection.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtils {
    /**
     * Minimum decoded width in pixels that decodeResized aims for. The field is public and
     * mutable, so changing it affects every later decode.
     */
    public static int minWidth = 400;
    private static final String TAG = ImageUtils.class.getCanonicalName();

    /**
     * File-scheme URIs are opened as real paths and read for their EXIF tag. Other URIs ask their
     * content provider for the orientation column. Both return degrees, with 0 when nothing is
     * known.
     */
    private static int readRotation(Context context, Uri selectedImage, boolean isFileScheme) {
        int rotation = isFileScheme ? readExifRotation(context, selectedImage) : readOrientationFromCursor(context, selectedImage);
        Log.d(TAG, "Image rotation: " + rotation);

        return rotation;
    }

    /**
     * Returns null when no camera app is available or no file is given, so callers must check.
     */
    public static Intent createCaptureIntent(final Context context, File capturedImageFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera-app check runs first, so a device without a camera app gets null even when a
        // file is given.
        if (intent.resolveActivity(context.getPackageManager()) == null
                || capturedImageFile == null)
        {
            return null;
        }

        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared in the manifest whose paths cover the file, or getUriForFile throws
        // IllegalArgumentException.
        Uri capturedImageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", capturedImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
        intent.putExtra("return-data", true);

        // The grant loop needs the packages of every activity that can handle the intent. The
        // flags grant read access as well as write.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // let every camera app write to the output uri
            context.grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }

    /**
     * Returns null unless resultCode is RESULT_OK. Any exception is logged, and the method then
     * returns whatever bitmap was assigned before the exception, usually null. capturedImageFile
     * should be the file passed to createCaptureIntent; a null file makes the attempt throw
     * internally and return null.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent, final File capturedImageFile) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                // use the captured file unless the intent returned a different image
                final boolean isSaveImage = imageReturnedIntent == null ||
                        imageReturnedIntent.getData() == null ||
                        imageReturnedIntent.getData().toString().contains(capturedImageFile.toString());

                // Example: a camera that returns no data, or returns data whose string contains
                // the captured file's path, selects the file URI and later the EXIF route. Any
                // other returned content URI is used as given and read through the media store.
                Uri selectedImage = isSaveImage ? Uri.fromFile(capturedImageFile) : imageReturnedIntent.getData();
                Log.d(TAG, "selectedImage: " + selectedImage);

                // Decoding happens before the rotation is read. A decode failure leaves bitmap
                // null, and rotateBitmap passes the null through.
                bitmap = decodeResized(context, selectedImage);
                int rotation = readRotation(context, selectedImage, isSaveImage);
                bitmap = rotateBitmap(bitmap, rotation);
                // Only images taken into the captured file are copied to the report directory. A
                // foreign returned image is not saved.
                if (isSaveImage) saveBitmapToPictures(context, bitmap);
            } catch (Exception e) {
                Log.e(TAG, "Error on getImageFromResult! Can't get image to use it.", e);
            }
        }

        return bitmap;
    }

    // multi-step resizer
    private static Bitmap decodeResized(Context context, Uri imagePath) {
        // Tries sample factors from the coarsest, 7, down to none, 1. It keeps the first decode
        // whose width reaches minWidth, so the result is as small as possible while still at least
        // minWidth wide when that is achievable. Each try reopens and decodes the whole source. A
        // source narrower than minWidth never qualifies: a 300-pixel-wide image is decoded five
        // times and the full-size factor-1 result is returned.
        Bitmap bm = null;
        int[] factors = new int[]{7, 5, 3, 2, 1};
        for (int i=0; i<factors.length; i++) {
            bm = decodeSampled(context, imagePath, factors[i]);
            // A failed decode ends the search at once and returns null without trying finer
            // factors.
            if (bm == null) return bm;  // error on sampling

            Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
            if (bm.getWidth() >= minWidth) break;
        }
        return bm;
    }

    /**
     * Decodes through the content resolver, so file and content URIs are handled the same way. An
     * inSampleSize of n cuts width and height by about n. Returns null when the URI cannot be
     * opened or the data cannot be decoded as an image.
     */
    private static Bitmap decodeSampled(Context context, Uri selectedImage, int inSampleSize) {
        Bitmap bm = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = inSampleSize;

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (assetFileDescriptor == null) return null;

        bm = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, o);
        // The descriptor is closed whether or not decoding succeeded. A failure on close is
        // printed and otherwise ignored.
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bm == null) Log.e(TAG, "Error on decodeFileDescriptor! Could not decode " + selectedImage);
        else {
            Log.d(TAG, o.inSampleSize + " sample method bitmap ... " + bm.getWidth()
                    + " " + bm.getHeight());
        }

        return bm;
    }

    /**
     * Scales the bitmap so its longer side equals maxSize, keeping the aspect ratio and truncating
     * the other side to whole pixels. Example: 1000x800 with maxSize 500 gives ratio 1.25 and a
     * 500x400 result, while 800x1000 gives 400x500. Square images take the first branch. Filtering
     * is off, and images smaller than maxSize are enlarged.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        double ratio = (double) width / height;
        int newWidth, newHeight;
        if (width >= height) {
           newWidth = maxSize;
           newHeight = (int) (newWidth / ratio);
        } else {
            newHeight = maxSize;
            newWidth = (int) (newHeight * ratio);
        }

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }

    /**
     * Creates a new empty .png file in the app's external Pictures directory. The name starts with
     * a timestamp prefix, and File.createTempFile adds a unique number after it. If
     * getExternalFilesDir returns null, the file goes to the default temporary directory instead.
     * An IOException propagates to the caller.
     */
    public static File createTempImageFile(Context context) throws IOException {
        // Create an image file name
        Locale locale = context.getResources().getConfiguration().locale;
        String timeStamp = DateFormatUtils.formatDate(locale, new Date(), "yyyyMMdd'-'HHmmss");
        String imageFileName = "checkapp_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".png", storageDir);
    }

    /**
     * Writes the bitmap as PNG into the report directory under the first free name
     * checkapp-<timestamp>_NNN.png, starting at 001. For example, if _001 and _002 already exist
     * for the same second, the loop picks _003. Write errors are only logged, and the file is
     * still passed to the media scanner and returned.
     */
    private static File saveBitmapToPictures(Context context, Bitmap bmp) {
        Locale locale = context.getResources().getConfiguration().locale;
        String timeStamp = DateFormatUtils.formatDate(locale, new Date(), "yyyyMMdd'-'HHmmss");
        int n = 1;
        String imageFileName = "checkapp-" + timeStamp + "_" + String.format(locale, "%03d", n) + ".png";
        File reportDirectory = ReportFileUtils.getReportDirectory(context);
        File pictureFile = new File(reportDirectory, imageFileName);
        while (pictureFile.exists()) {
            imageFileName = "checkapp-" + timeStamp + "_" + String.format(locale, "%03d", ++n) + ".png";
            pictureFile = new File(reportDirectory, imageFileName);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pictureFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "Error on saving image! " + e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error on close FileOutputStream!", e);
            }
        }
        notifyMediaScanner(context, pictureFile);

        return pictureFile;
    }

    /**
     * Returns the path on success, or null if opening or compressing threw. The stream is closed
     * in either case.
     */
    public static String saveBitmapToPath(Bitmap bmp, String imageFilePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFilePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            imageFilePath = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageFilePath;
    }

    /**
     * Decodes an image file at full size and re-encodes it as PNG bytes held in memory.
     */
    public static byte[] bitmapFileToPng(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out);
        return out.toByteArray();
    }

    /**
     * Reads the EXIF orientation by treating uri.getPath() as a filesystem path, so this only
     * suits file-scheme URIs. Only the three pure rotations map to degrees. Normal, missing,
     * mirrored and transposed orientations give 0, as does any exception.
     */
    private static int readExifRotation(Context context, Uri uri) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(uri, null);
            File imageFile = new File(uri.getPath());
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    /**
     * For a non-zero angle, returns a new rotated bitmap, whose width and height are swapped for
     * 90 or 270. For 0 it returns the same instance, so callers must not assume they get a copy.
     */
    private static Bitmap rotateBitmap(Bitmap origBitmap, int rotate) {
        if (origBitmap == null) {
            Log.d(TAG, "Can't rotate bitmap. It's null");
            return null;
        }

        if (rotate != 0) {
            // Getting width & height of the given image.
            int w = origBitmap.getWidth();
            int h = origBitmap.getHeight();
            // Setting rotation
            Matrix mtx = new Matrix();
            mtx.postRotate(rotate);
            // Rotating Bitmap
            return Bitmap.createBitmap(origBitmap, 0, 0, w, h, mtx, true);
        } else {
            // already at normal rotation
            return origBitmap;
        }
    }

    /**
     * API 19 and newer scan just this one file. Older versions broadcast a media-mounted event for
     * the whole external storage root.
     */
    private static void notifyMediaScanner(Context context, File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scanFile(context, imageFile);
        } else {
            broadcastRefreshMedia(context);
        }
    }

    private static void scanFile(Context context, File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static void broadcastRefreshMedia(Context context) {
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
    }

    /**
     * Queries the provider for the image's ORIENTATION column and returns its value. The result is
     * 0 when the cursor is null or empty or when the query throws. The cursor is closed whenever
     * one was obtained.
     */
    private static int readOrientationFromCursor(Context context, Uri selectedImage) {
        Cursor cursor = null;
        int rotate = 0;
        try {
            String[] projection = { MediaStore.Images.Media.ORIENTATION};
            cursor = context.getContentResolver().query(selectedImage, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                rotate = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            // keep the default rotation
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rotate;
    }

}
