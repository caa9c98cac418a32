package nirl.at.inspection.sync;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import nirl.at.inspection.upload.FileUploader;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a report's metadata (the profile and the user's account) to the upload server.
 */
@EBean
public class ReportSender {
    private static final String TAG = ReportSender.class.getCanonicalName();

    @RootContext
    Context context;

    /**
     * Posts the values as a form to the server; the callback gets the answer body on success and
     * the error text on failure, once, on the main thread.
     */
    public void sendReport(final ReportCallback callback, String companyName, String email, String uid,
                           String fn, String street, String town, String gmail) {
        // The keys are the form field names sent in the POST body.
        final Map<String, String> params = new HashMap<>();
        params.put("companyName", companyName);
        params.put("email", email);
        params.put("uid", uid);
        params.put("fn", fn);
        params.put("street", street);
        params.put("town", town);
        params.put("gmail", gmail);

        // Volley form-encodes the map from getParams as the POST body.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "http://upload.example:8080/report",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Report sent: " + response);
                        callback.onReport(true, new ReportResult(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Report not sent: " + error);
                        // The server's response body is preferred as error text. Without an HTTP
                        // response, for example on a timeout or with no connection, the exception
                        // message is used, and that may be null.
                        String text = error.networkResponse != null && error.networkResponse.data != null
                                ? new String(error.networkResponse.data)
                                : error.getMessage();
                        callback.onReport(false, new ReportResult(text));
                    }
                }) {
            // Volley asks for the params while building the body; returning the prepared map keeps
            // the content fixed.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // No cached answer may stand in for a send.
        request.setShouldCache(false);
        // No retry: a repeated POST would store the report twice
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));

        // Shares the uploader's queue, so reports and uploads run on the same dispatcher threads.
        FileUploader.requestQueue(context).add(request);
    }
}
