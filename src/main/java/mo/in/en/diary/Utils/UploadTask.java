/*
 * Uploads the local files that are not yet in Dropbox on a background thread, with a spinner
 * dialog. uploadFiles lists /Photo/ to collect existing names, queues each local file whose name
 * is missing, then uploads the queue in order with overwrite mode: .txt names go to the root and
 * the rest into /Photo/. Progress updates put the index and name in the dialog. onPostExecute
 * dismisses the dialog, shows a toast and calls the context's UploadCallback after either outcome.
 */
package mo.in.en.diary.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mo.in.en.diary.R;

public class UploadTask extends AsyncTask<Void, Long, Boolean> {

        private List<String> localPaths;
        private Context context;
        private final com.dropbox.core.v2.DbxClientV2 dropboxClient;
        private final ProgressDialog progressDialog;
        private UploadCallback callback;
        private String errorMessage;
        /**
         * Filled during uploadFiles and read by updateProgress for the total count.
         */
        private  List<File> filesToUpload=new ArrayList<File>();;


        private int currentIndex;
        private String currentFileName;

        public UploadTask(Context context, com.dropbox.core.v2.DbxClientV2 dropboxClient,  List<String>localPaths) {

            this.localPaths = localPaths;
            // The given context must implement UploadCallback, or this cast throws
            // ClassCastException.
            callback = (UploadCallback)context;
            this.context = context.getApplicationContext();
            this.dropboxClient = dropboxClient;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Uploading... ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        public interface UploadCallback{
            void onUploadFinished();
        }


        private void showToast(String msg) {
            Toast error = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            error.show();
        }

        protected Boolean uploadFiles(Void ... params) {

            List<String>  dropboxFileNames =new ArrayList<>();
            try {
                // Get files and folder metadata from the Dropbox /Photo/ folder
                ListFolderResult listFolderResult = dropboxClient.files().listFolder("/Photo/");
                List<Metadata> filesList =new ArrayList<>(listFolderResult.getEntries());
                List<Metadata> unmodifiableFilesList = Collections.unmodifiableList(filesList);
                for (Metadata file : unmodifiableFilesList) {
                    dropboxFileNames.add(file.getName());
                }

            } catch (com.dropbox.core.DbxException e) {

            }

            // 把不在dropbox的文件加入上传清单
            for (int i = 0; i < localPaths.size(); i++) {
                File file=new File(localPaths.get(i));
                String path = file.getName();
                // Only file names are compared, not paths or contents, so a changed local file
                // with an existing name is not uploaded again.
                if (!dropboxFileNames.contains(path)) {
                    filesToUpload.add(file);
                }
            }



            for (int i =0; i < filesToUpload.size(); i++) {

                File file=filesToUpload.get(i);

                currentFileName = file.getName();
                currentIndex=i+1;

                if (dropboxFileNames.contains(currentFileName)){
                    continue;
                }

                // 图片放在dropbox的photo，文档放在跟目录
                try {
                    String path;
                    // The test matches ".txt" anywhere in the name, so a file named a.txt.jpg also
                    // goes to the root.
                    if (currentFileName.contains(".txt")) {
                        path = "/"+currentFileName;
                    }else {
                        path =  "/Photo/"+currentFileName;
                    }

                    // Published just before the upload starts, so the dialog names the file being
                    // sent.
                    publishProgress(0L);

                try (InputStream inputStream = new FileInputStream(file)) {
                    // Overwrite mode replaces any file already at that Dropbox path.
                    com.dropbox.core.v2.files.FileMetadata metadata = dropboxClient.files().uploadBuilder(path)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream);
                }

                } catch (com.dropbox.core.DbxException | IOException e) {
                    // The first failure ends the task. Files uploaded before it stay in Dropbox,
                    // and later ones are never sent.
                    errorMessage = e.toString();
                    return false;
                }

            }

            return true;
        }

        protected void handleResult(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                showToast(context.getString(R.string.saved_to_dropbox));
            } else {
                showToast(errorMessage);
            }
            callback.onUploadFinished();

        }

        protected void updateProgress(Long ...progress) {
            // The total is the queue size: with 5 local files of which 2 already exist, the first
            // upload shows 1/3.
            progressDialog.setMessage("Uploading... ("+currentIndex+"/"+filesToUpload.size()+")\n" + currentFileName);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return uploadFiles(params);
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
