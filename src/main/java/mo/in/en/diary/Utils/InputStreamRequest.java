/*
 * Hands the raw response body of a Volley request to a listener as an InputStream.
 * parseNetworkResponse wraps the fully read byte array in a ByteArrayInputStream and builds cache
 * entries from the response headers. deliverResponse then passes the stream to the listener on
 * Volley's delivery thread, which is the main thread by default.
 */
package mo.in.en.diary.Utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class InputStreamRequest extends Request<InputStream> {

    private final Response.Listener<InputStream> streamListener;

    public InputStreamRequest(int method, String url,
            Response.Listener<InputStream> streamListener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.streamListener = streamListener;
    }

    public InputStreamRequest(String url,
            Response.Listener<InputStream> streamListener,
            Response.ErrorListener errorListener) {
        // Requests built without a method default to GET.
        this(Method.GET, url, streamListener, errorListener);
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        // The whole body is already in memory, so reading the stream never touches the network.
        return Response.success(new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(InputStream response) {
        streamListener.onResponse(response);
    }

}
