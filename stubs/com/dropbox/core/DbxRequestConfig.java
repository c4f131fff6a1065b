// Stand-in for the Dropbox SDK's DbxRequestConfig: the settings are taken and not used, as the
// stand-in client works on a local folder.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

public class DbxRequestConfig {

    private DbxRequestConfig() {
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static final class Builder {

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
