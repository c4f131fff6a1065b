// Stand-in for OkHttp's OkHttpClient, only as the type the Dropbox requestor stand-in takes.
package okhttp3;

public class OkHttpClient {
}
