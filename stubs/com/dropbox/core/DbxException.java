// Stand-in for the Dropbox SDK's DbxException (see DbxUserFilesRequests for the local account).
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
