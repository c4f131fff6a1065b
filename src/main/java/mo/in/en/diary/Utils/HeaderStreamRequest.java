/*
 * Sends the constructor's map through getParams, so Volley treats it as form parameters for the
 * body rather than as HTTP headers. The body field's bytes are used instead whenever that field is
 * non-empty.
 */
package mo.in.en.diary.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.InputStream;
import java.util.Map;

public class HeaderStreamRequest extends InputStreamRequest {

    private Map<String, String> headers;
    private String body;

    public HeaderStreamRequest(int method, String url,
            Map<String, String> headers,
            Response.Listener<InputStream> streamListener,
            Response.ErrorListener errorListener) {
        super(method, url, streamListener, errorListener);
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // getBytes uses the platform default charset. A null or empty body falls back to Volley's
        // default body, built from getParams.
        return this.body == null || this.body.equals("") ? super.getBody()
                : this.body.getBytes();
    }
}
