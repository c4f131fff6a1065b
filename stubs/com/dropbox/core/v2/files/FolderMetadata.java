// Stand-in for the Dropbox SDK's FolderMetadata.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {

    FolderMetadata(String name, String pathLower) {
        super(name, pathLower);
    }
}
