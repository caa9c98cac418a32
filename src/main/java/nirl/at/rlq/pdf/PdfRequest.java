package nirl.at.rlq.pdf;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that delivers the raw response body as a byte array.
 */

public class PdfRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;
    public Map<String, String> responseHeaders;

    /**
     * The params map is stored by reference and returned from getParams() as the request parameters.
     */
    public PdfRequest(int requestMethod, String url, Response.Listener<byte[]> listener,
                      Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(requestMethod, url, errorListener);
        this.setShouldCache(false);
        this.listener = listener;
        this.params=params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        //Initialise local responseHeaders map with response headers received
        responseHeaders = response.headers;
        //Pass the response data here
        return Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response) );
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
