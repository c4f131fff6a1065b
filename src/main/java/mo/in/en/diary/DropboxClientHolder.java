/*
 * Holds one process-wide Dropbox client shared by every caller; initClient must run first, as
 * getClient throws IllegalStateException until a client exists.
 */
package mo.in.en.diary;

import com.dropbox.core.DbxRequestConfig;

public class DropboxClientHolder {

    private static com.dropbox.core.v2.DbxClientV2 client;

    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(String accessToken) {
        // Only the first token builds a client; later calls are ignored.
        if (client == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo").withHttpRequestor(new com.dropbox.core.http.OkHttp3Requestor(com.dropbox.core.http.OkHttp3Requestor.defaultOkHttpClient())).build();
            client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }
}
