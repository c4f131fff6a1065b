// Stand-in for the Dropbox SDK's file requests. The account is a local folder, given by the system
// property diary.dropbox.dir (default: "dropbox" in java.io.tmpdir); paths are matched without
// regard to case, as Dropbox does.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbxUserFilesRequests {

    static File root() {
        return new File(System.getProperty("diary.dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
    }

    /** The local file for a Dropbox path ("" or "/" is the root). */
    static File resolve(String path) {
        File file = root();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) {
                        match = new File(file, name);
                        break;
                    }
                }
            }
            file = match;
        }
        return file;
    }

    static Metadata metadata(File file, String parentPath) {
        String path = (parentPath.endsWith("/") ? parentPath : parentPath + "/") + file.getName();
        if (file.isDirectory()) {
            return new FolderMetadata(file.getName(), path.toLowerCase());
        }
        return new FileMetadata(file.getName(), path.toLowerCase(), Long.toHexString(file.lastModified()));
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        File dir = resolve(path);
        File[] files = dir.listFiles();
        if (files == null) {
            throw new DbxException("path/not_found/");
        }
        List<Metadata> entries = new ArrayList<Metadata>();
        for (File file : files) {
            entries.add(metadata(file, path));
        }
        return new ListFolderResult(entries);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(path);
    }

    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        File file = resolve(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/");
        }
        String parent = path.substring(0, path.lastIndexOf('/') + 1);
        return new DbxDownloader<FileMetadata>((FileMetadata) metadata(file, parent), file);
    }
}
