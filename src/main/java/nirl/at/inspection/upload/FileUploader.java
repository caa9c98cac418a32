package nirl.at.inspection.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static helpers only; the request queue is shared across the whole process.
 */
public class FileUploader {
    private static final String TAG = FileUploader.class.getCanonicalName();
    /** One queue, and so one set of dispatcher threads, for all of the app's requests. */
    private static RequestQueue queue;

    /**
     * Posts the raw bytes of the file at filePath to url + "fileupload", stored on the server
     * under folder and the file's own name. The callback gets exactly one result on the main
     * thread: Volley delivers the response or the error there, and a file that cannot be read is
     * reported through the main looper as well.
     */
    public static void uploadFile(Context context, final UploadCallback callback, final String filePath, String url, String folder) {
        // The whole file is read into memory before queuing. Every attempt, the retry included,
        // sends this same array, so later changes to the file are not picked up.
        final byte[] data;
        final String uploadUrl;
        try {
            File file = new File(filePath);
            data = readFile(file);
            uploadUrl = url + "fileupload?folder=" + encode(folder) + "&filename=" + encode(file.getName());
        } catch (Exception e) {
            Log.e(TAG, "Datei nicht lesbar: " + filePath, e);
            // Posted rather than called directly, so the callback runs on the main thread and
            // never before uploadFile returns, just as on the Volley path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onUploadFinished(filePath, false);
                }
            });
            // No request is queued for an unreadable file.
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                uploadUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Upload stored as " + response);
                        callback.onUploadFinished(filePath, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Upload failed: " + error);
                        callback.onUploadFinished(filePath, false);
                    }
                }) {
            // Overriding the content type and getBody makes Volley send the raw bytes instead of
            // form parameters.
            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }

            @Override
            public byte[] getBody() {
                return data;
            }
        };
        // Not cached. With a backoff multiplier of 1.0 the retry also gets 30 s, so when both
        // attempts time out the error arrives after about 60 s.
        request.setShouldCache(false);
        // 30 second timeout, 1 retry; a repeated upload only overwrites the same file
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));

        requestQueue(context).add(request);
    }

    /**
     * The app's request queue, made on first use with the application context.
     */
    public static RequestQueue requestQueue(Context context) {
        // Later calls reuse this queue whatever context they pass. The application context keeps
        // the queue from holding an activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return queue;
    }

    /**
     * The URL the uploaded file fileName is served from, in the form the report uses for the logo.
     */
    public static String buildDownloadUrl(String fileName) {
        // The file name is URL-encoded; for example "logo 1.png" becomes "logo+1.png".
        return "http://reports.example:8080//filedownload?filename=" + encode(fileName)
                + "&password=PASSWORD_PLACEHOLDER";
    }

    /**
     * Form encoding in UTF-8, which every Java platform must support, so the catch is not expected
     * to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads to end of stream in 8 KiB chunks and closes the stream even when a read fails. An
     * empty file gives a zero-length body.
     */
    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
