package nirl.at.rlq.network;

import android.util.Log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import java.net.HttpURLConnection;
import java.net.URL;

@EBean
public class NetworkHelper {
    private static final String TAG = NetworkHelper.class.getCanonicalName();

    /**
     * Requests url on a background thread; it counts as reachable when the server answers with
     * a status from 200 to 399 within timeoutMs (connect and read each). The result goes to the
     * callback on the main thread.
     */
    @Background
    public void checkUrl(ConnectionCallback callback, String url, int timeoutMs) {
        boolean reachable = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeoutMs of 0 means no timeout, so the check could wait indefinitely.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("GET");
            // Sends the request; a malformed url or a timeout throws here and leaves reachable
            // false.
            int code = connection.getResponseCode();
            // For example, 302 counts as reachable, while 404 and 500 do not.
            reachable = code >= 200 && code <= 399;
        } catch (Exception e) {
            Log.d(TAG, "Not reachable: " + url + " (" + e + ")");
        } finally {
            // The connection is closed on every path before the result is delivered.
            if (connection != null)
                connection.disconnect();
        }
        deliver(callback, reachable);
    }

    /**
     * Brings the result from the background thread onto the main thread.
     */
    @UiThread
    void deliver(ConnectionCallback callback, boolean reachable) {
        callback.onResult(reachable);
    }
}
