/*
 * Shows ten setting rows built from preferences and from state inherited from
 * DropboxBackupActivity, and acts on taps. setupMenuList tags each row with its index, and onClick
 * switches on that tag, so a row's position in the rows table and its case number must stay in
 * step. Most actions write a preference and then rebuild the whole list so the row shows its new
 * state. A restore runs as two DownloadTasks: the diary file first, then the pictures, started
 * from onDownloadComplete.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mo.in.en.diary.Utils.DownloadTask;
import mo.in.en.diary.Utils.UploadTask;

public class SettingActivity extends DropboxBackupActivity implements
        UploadTask.UploadCallback, DownloadTask.DownloadCallback, View.OnClickListener {
    /**
     * Request code of the top picture pick. onActivityResult handles only this code itself and
     * passes every other code to DropboxBackupActivity's handler.
     */
    private static final int PICK_TOP_PICTURE = 1;
    /**
     * Preferences file "view_setting", opened in onCreate before onResume first builds the list.
     * Its "type" is "1" for the day view and anything else for the month view.
     */
    private SharedPreferences viewPrefs;

    /**
     * Rebuilds every row from the current state, so calling it after any change is enough to
     * refresh the screen.
     */
    public void setupMenuList() {
        String on = getString(R.string.setting_on);
        String off = getString(R.string.setting_off);
        // Each row is {label, current state or null}. Remove ads reads "off" while AD_VIEW is
        // true, because true means ads are still shown. Large text counts as on only when
        // distinction is "0".
        String[][] rows = {
                {getString(R.string.setting_backup), null},
                {getString(R.string.setting_restore), null},
                {getString(R.string.setting_unlink), getString(linkedToDropbox ? R.string.setting_linked : R.string.setting_not_linked)},
                {getString(R.string.setting_auto_backup), autoBackupWifi ? on : off},
                {getString(R.string.setting_city), prefs.getString("city", "")},
                {getString(R.string.setting_remove_ads), prefs.getBoolean("AD_VIEW", true) ? off : on},
                {getString(R.string.setting_lock), prefs.getBoolean("lock", false) ? on : off},
                {getString(R.string.setting_calendar_view), getString(viewPrefs.getString("type", "1").equals("1") ? R.string.setting_view_day : R.string.setting_view_month)},
                {getString(R.string.setting_top_picture), null},
                {getString(R.string.setting_large_text), prefs.getString("distinction", "").equals("0") ? on : off}};

        LinearLayout settingsList = (LinearLayout) findViewById(R.id.listLL);
        // Clearing first keeps repeated rebuilds from stacking a second copy of the rows.
        settingsList.removeAllViews();

        for (int i = 0; i < rows.length; i++) {
            LinearLayout settingItem = (LinearLayout) LinearLayout.inflate(this, R.layout.item_list, null);
            // The index is stored boxed as an Integer, which onClick casts back to pick its case.
            settingItem.setTag(i);
            settingItem.setOnClickListener(this);
            settingsList.addView(settingItem);
            TextView listItemTV = (TextView) settingItem.findViewById(R.id.text1);
            // The current state, where the row has one, is the row's second line.
            if (rows[i][1] == null || rows[i][1].equals("")) listItemTV.setText(rows[i][0]);
            else listItemTV.setText(rows[i][0] + "\n" + rows[i][1]);
        }
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                // Backup goes through the inherited syncDiary.
                syncDiary("", "");
                break;
            case 1:
                restoreDiary();
                break;
            case 2:
                unlinkDropbox();
                // The list is rebuilt so the link row shows the new state.
                setupMenuList();
                break;
            case 3:
                // The inherited field is flipped first and then saved under IS_AUTO_BACKUP, so
                // both agree when the list is rebuilt.
                autoBackupWifi = !autoBackupWifi;
                prefs.edit().putBoolean("IS_AUTO_BACKUP", autoBackupWifi).commit();
                setupMenuList();
                break;
            case 4:
                // The list is not rebuilt here; onCityChanged does that once the city is set.
                showCityDialog();
                break;
            case 5:
                purchaseNoAds();
                break;
            case 6:
                // Turning the lock off only clears the flag and leaves the stored "pass" in place.
                // Turning it on needs a password from the dialog.
                if (prefs.getBoolean("lock", false)) {
                    prefs.edit().putBoolean("lock", false).commit();
                    setupMenuList();
                } else {
                    showPasswordDialog();
                }
                break;
            case 7:
                // Toggles the view: "1" becomes "2", and any other value, including "2", becomes
                // "1".
                viewPrefs.edit().putString("type", viewPrefs.getString("type", "1").equals("1") ? "2" : "1").commit();
                setupMenuList();
                break;
            case 8:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_TOP_PICTURE);
                break;
            case 9:
                // Flips the flag: "" or "1" gives "0" (on), and "0" gives "1" (off).
                String distinction = prefs.getString("distinction", "").equals("0") ? "1" : "0";
                prefs.edit().putString("distinction", distinction).commit();
                // The old editor (D_NewDairy) reads the same key from "mojisuu".
                getSharedPreferences("mojisuu", Context.MODE_PRIVATE).edit().putString("distinction", distinction).commit();
                setupMenuList();
                break;
        }
    }

    /**
     * An empty password is ignored, so the lock stays off. A non-empty one is saved together with
     * lock=true in a single commit.
     */
    private void showPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_put_pass, null);
        final EditText passwordInput = (EditText) view.findViewById(R.id.mypass);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.put_puss);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pass = passwordInput.getText().toString();
                if (!pass.equals("")) {
                    prefs.edit().putString("pass", pass).putBoolean("lock", true).commit();
                    setupMenuList();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Downloads the Dropbox root (diary.txt) into /3Q/Diary; onDownloadComplete imports it and
     * then downloads the pictures.
     */
    private void restoreDiary() {
        // Without a Dropbox link and a ready client, the link dialog is shown instead of
        // downloading.
        if (linkedToDropbox && isClientReady()) {
            File diaryDir = new File(externalStoragePath + "/3Q/Diary");
            // The folder is created first so the download has somewhere to write.
            if (!diaryDir.exists()) diaryDir.mkdirs();
            new DownloadTask(this, DropboxClientHolder.getClient(), "", diaryDir.getAbsolutePath(), null).execute();
        } else {
            showLinkDialog();
        }
    }

    @Override
    public void onDownloadComplete() {
        // && short-circuits, so entries are saved to the database only when reading the file
        // returned "right"; either failure shows the database error.
        if (readEntriesFromFile().equals("right") && saveFileEntriesToDb()) {
            Toast.makeText(this, getString(R.string.readed), Toast.LENGTH_SHORT).show();
        } else {
            showDbError();
        }

        // The pictures are downloaded whether or not the import succeeded.
        File photoDir = new File(externalStoragePath + "/3Q/Diary/.Photo");
        if (!photoDir.exists()) photoDir.mkdirs();
        new DownloadTask(this, DropboxClientHolder.getClient(), "/Photo", photoDir.getAbsolutePath(), null).execute();
    }

    /**
     * Backups need nothing done once they finish.
     */
    @Override
    public void onUploadFinished() {
    }

    @Override
    public void onCityChanged() {
        // Rebuilt so the city row shows the newly chosen city.
        setupMenuList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_TOP_PICTURE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The picked picture's URI is stored as its string under TOPBACK, and the toast
                // confirms it.
                prefs.edit().putString("TOPBACK", data.getData().toString()).commit();
                Toast.makeText(this, getString(R.string.setting_top_picture_changed), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set here, before onResume calls setupMenuList, which reads it.
        viewPrefs = getSharedPreferences("view_setting", Context.MODE_PRIVATE);

        // Binds the billing service that the remove-ads purchase uses.
        bindBillingService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every return, so the link state after signing in and a purchase show.
        setupMenuList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
