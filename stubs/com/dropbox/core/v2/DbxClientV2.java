// Stand-in for the Dropbox SDK's DbxClientV2: its files live in a local folder, see
// DbxUserFilesRequests.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {

    private final DbxUserFilesRequests files = new DbxUserFilesRequests();

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
