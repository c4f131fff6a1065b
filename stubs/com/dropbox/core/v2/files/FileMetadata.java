// Stand-in for the Dropbox SDK's FileMetadata.
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {

    private final String rev;

    FileMetadata(String name, String pathLower, String rev) {
        super(name, pathLower);
        this.rev = rev;
    }

    public String getRev() {
        return rev;
    }
}
