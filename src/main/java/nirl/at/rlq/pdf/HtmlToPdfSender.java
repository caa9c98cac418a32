/*
 * Sends HTML and a footer to an HTML-to-PDF web service, stores the returned bytes as a file in
 * the report directory and reports the outcome to a PdfCallback. requestPdf builds POST form
 * fields with margins of 20 on every side, wraps them in a PdfRequest and queues it on
 * FileUploader's shared queue. Volley then calls either the success listener or the error
 * listener, which on Android defaults to the main thread, so the file is written there.
 */
package nirl.at.rlq.pdf;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.util.ReportFileUtils;

public class HtmlToPdfSender {
    private static final String TAG = HtmlToPdfSender.class.getCanonicalName();

    /**
     * Returns immediately, and the outcome arrives later through callback, which may be null.
     * fileName is resolved inside the report directory, so an existing file with that name is
     * overwritten.
     */
    public static void requestPdf(final PdfCallback callback, final Context context, final String html, final String fileName, final String footer) {

        HashMap<String, String> params = new HashMap<>();
        params.put("apiKey", "YOUR_API_KEY");
        params.put("value",	html);
        params.put("MarginTop",	"20");
        params.put("MarginBottom",	"20");
        params.put("MarginLeft",	"20");
        params.put("MarginRight", "20");
        params.put("FooterHtml", footer);

        PdfRequest pdfRequest = new PdfRequest(
                Request.Method.POST,
                "https://api.html2pdfrocket.com/pdf",
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // The finally block calls back exactly once per response. success becomes
                        // true only after the bytes are written and the stream is closed. A null
                        // body or any write failure reports false, possibly along with a file that
                        // was created but not fully written.
                        File pdfFile = null;
                        boolean success = false;
                        try {
                            if (response!=null)
                            {

                                try {
                                    pdfFile = ReportFileUtils.getReportFile(context, fileName);
                                    FileOutputStream outputStream = new FileOutputStream(pdfFile);
                                    try {
                                        pdfFile.setWritable(true);
                                        outputStream.write(response);

                                        outputStream.flush();
                                    } finally {
                                        outputStream.close();
                                    }

                                    Log.d(TAG, "Content written to " + pdfFile.getCanonicalPath());
                                    success = true;
                                } catch (Exception e) {
                                    Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD OR WRITE PDF-FILE");
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            if (callback != null) {
                                callback.onPdfResult(pdfFile, success);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network errors, timeouts after all retries and HTTP error statuses
                        // arrive here, and the callback gets no file.
                        if (callback!=null)
                        {
                            callback.onPdfResult(null, false);
                        }
                    }
                }, params);

        // 45 second timeout, 2 retries
        pdfRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 2, 1.0F));
        // Volley increases the timeout by the multiplier after each retry, so with 1.0 each later
        // attempt waits longer than the first 45-second one.
        FileUploader.requestQueue(context).add(pdfRequest);
    }


    
}
