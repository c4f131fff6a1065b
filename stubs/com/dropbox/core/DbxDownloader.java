// Stand-in for the Dropbox SDK's DbxDownloader: copies a file of the local account.
package com.dropbox.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class DbxDownloader<R> {

    private final R result;
    private final File file;

    public DbxDownloader(R result, File file) {
        this.result = result;
        this.file = file;
    }

    public R download(OutputStream out) throws DbxException, IOException {
        Files.copy(file.toPath(), out);
        return result;
    }
}
