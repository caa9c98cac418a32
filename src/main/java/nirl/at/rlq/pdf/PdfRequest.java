package nirl.at.rlq.pdf;

import com.a.a.a.e;
import com.a.a.i;
import com.a.a.l;
import com.a.a.n;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that delivers the raw response body as a byte array.
 */

public class PdfRequest extends l<byte[]> {
    private final n.b<byte[]> listener;
    private Map<String, String> params;
    public Map<String, String> responseHeaders;

    /**
     * The params map is stored by reference and returned from l() as the request parameters.
     */
    public PdfRequest(int requestMethod, String url, n.b<byte[]> _listener,
                      n.a_2 errorListener, HashMap<String, String> params) {
        super(requestMethod, url, errorListener);
        this.a(false);
        this.listener = _listener;
        this.params=params;
    }

    @Override
    protected Map<String, String> l() {
        return params;
    }

    @Override
    protected n<byte[]> a(i response) {
        //Initialise local responseHeaders map with response headers received
        responseHeaders = response.c;
        //Pass the response data here
        return n.a( response.b, e.a(response) );
    }

    @Override
    protected void a(byte[] response) {
        listener.a(response);
    }
}
