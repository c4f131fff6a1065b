package mo.in.en.diary;

import com.dropbox.core.j;

public class DropboxClientHolder {

    private static com.dropbox.core.e.a_2 client;

    public static com.dropbox.core.e.a_2 getClient() {
        // Callers must call initClient first. Otherwise this throws, which isClientReady relies
        // on.
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(String accessToken) {
        // Only the first call builds a client. Later tokens are ignored until the process
        // restarts.
        if (client == null) {
            j requestConfig = j.a("examples-v2-demo").a(new com.dropbox.core.a.b_2(com.dropbox.core.a.b_2.a())).a();
            client = new com.dropbox.core.e.a_2(requestConfig, accessToken);
        }
    }
}
