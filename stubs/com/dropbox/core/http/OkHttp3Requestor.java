// Stand-in for the Dropbox SDK's OkHttp3Requestor (the stand-in client makes no HTTP requests).
package com.dropbox.core.http;

import okhttp3.OkHttpClient;

public class OkHttp3Requestor extends HttpRequestor {

    public OkHttp3Requestor(OkHttpClient client) {
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }
}
