/*
 * Copies the files listed in one Dropbox folder into a local directory on a background thread
 * while a spinner dialog shows progress. The constructor shows the dialog at once, so it must run
 * on the UI thread. doInBackground lists the folder and streams each file entry to disk, skipping
 * folders and names in the skip list. Each progress update becomes a count and file name in the
 * dialog. onPostExecute dismisses the dialog and then either calls DownloadCallback or shows a
 * toast.
 */
package mo.in.en.diary.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mo.in.en.diary.R;

public class DownloadTask extends AsyncTask<Void, Long, Boolean> {


    private Context context;
    private final ProgressDialog progressDialog;
    private final com.dropbox.core.v2.DbxClientV2 dropboxClient;
    private String localDir;

    List<String> skipFiles;
    private  String errorMessage;
    private DownloadCallback callback;
    private String remotePath;

    private int currentIndex;
    private String currentFileName;
    private int totalCount;

    /**
     * An empty remote path is the Dropbox root. Only in that case must the given context implement
     * DownloadCallback, or the cast throws ClassCastException.
     */
    public DownloadTask(Context context, com.dropbox.core.v2.DbxClientV2  client, String remote,String local,List<String>skipfiles) {
        // Toasts use the application context, while the dialog is built from the original context,
        // because a dialog needs an activity window.
        this.context = context.getApplicationContext();
        localDir=local;
        skipFiles=skipfiles;
        dropboxClient = client;
        remotePath=remote;
        if (remotePath.equals("")){
            callback =  (DownloadCallback)context;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading Image");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public interface DownloadCallback{
        void onDownloadComplete();
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    protected Boolean downloadFiles(Void ... params) {

        try {
            // Get files and folder metadata from the Dropbox folder
            ListFolderResult listFolderResult = dropboxClient.files().listFolder(remotePath);
            List<Metadata> filesList =new ArrayList<Metadata>(listFolderResult.getEntries());
            List<Metadata> unmodifiableFilesList = Collections.unmodifiableList(filesList);

            // The total counts folders as well, so with 3 files and 1 folder the dialog shows
            // counts out of 4.
            totalCount=unmodifiableFilesList.size();
            if (unmodifiableFilesList.size() == 0) {
                errorMessage = "No pictures in Dropbox";
                return false;
            }

            for (int i =0; i < unmodifiableFilesList.size(); i++) {

                // Folders are skipped
                if (!(unmodifiableFilesList.get(i) instanceof com.dropbox.core.v2.files.FolderMetadata)){
                    com.dropbox.core.v2.files.FileMetadata file = (com.dropbox.core.v2.files.FileMetadata) unmodifiableFilesList.get(i);
                    currentFileName = file.getName();
                    // The index is 1-based and runs over the whole list, including folders, so it
                    // matches totalCount.
                    currentIndex=i+1;
                    // The value passed is ignored. updateProgress reads currentIndex and
                    // currentFileName, which is why they are set just above.
                    publishProgress(0L);
                    // Progress is published before this check, so skipped files still appear in
                    // the dialog.
                    if (skipFiles!=null) {
                        if (skipFiles.contains(currentFileName)) {
                            continue;
                        }
                    }
                    // Download the file
                    File localFile = new File(localDir,currentFileName);
                    // A local file with the same name is overwritten. try-with-resources closes
                    // the stream even when the download throws.
                    try (OutputStream outputStream = new FileOutputStream(localFile)) {
                        dropboxClient.files().download(file.getPathLower(), file.getRev()).download(outputStream);
                    }
                }

            }

        } catch (com.dropbox.core.DbxException | IOException e) {
            Log.v("moumou",e.getMessage());
            // The first failed listing or download ends the task, and later files are not fetched.
            errorMessage =e.getMessage();
            return false;
        }
        return true;
    }

    protected void handleResult(Boolean result) {
        progressDialog.dismiss();
        // A root download reports through the callback. Any other folder shows the readed string
        // instead.
        if (result) {
            if (remotePath.equals("")){
                callback.onDownloadComplete();
            }else {
                showToast(context.getString(R.string.readed));
            }

        } else {
            showToast(errorMessage);
        }
    }

    protected void updateProgress(Long ...progress) {
        progressDialog.setMessage("Downloading... ("+currentIndex+"/"+totalCount+")\n" + currentFileName);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downloadFiles(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        updateProgress(progress);
    }

}
