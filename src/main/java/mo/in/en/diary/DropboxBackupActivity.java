/*
 * Provides a base activity that backs diary entries up to Dropbox, restores them from a text file,
 * and looks up a location identifier for weather. On resume it takes an OAuth2 token from
 * preferences or from the sign-in that just finished, builds the shared client in
 * DropboxClientHolder, and stores the linked flag and user id in preferences. syncDiary runs
 * loadEntries, which fills dbEntries and pictureFiles, then writeEntriesToFile, then hands the
 * text file and pictures to UploadTask. readEntriesFromFile parses that file into fileEntries,
 * which saveFileEntriesToDb then reads, so the two must be called in that order.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.HeaderStreamRequest;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.UploadTask;

/**
 * Subclasses can override onCityChanged to react when a new woeid has been stored.
 */
public class DropboxBackupActivity extends BillingActivity {

    /**
     * Absolute paths to upload; replaced by each loadEntries call and then extended by syncDiary
     * with the path of the text file.
     */
    public List<String> pictureFiles;
    // Separates the fields of one entry in the backup file
    public String separator = "&<-->&";
    /**
     * Every diary row read by loadEntries, whatever the date range; emptied by exportEntries once
     * the file is written.
     */
    public List<Map<String, String>> dbEntries;
    /**
     * Entries parsed by readEntriesFromFile, keyed like dbEntries but without an id.
     */
    public ArrayList<Map<String, String>> fileEntries;

    public SharedPreferences prefs;
    /**
     * Mirror of the IS_DROPBOX_LINKIN preference, kept in step by setDropboxLinked.
     */
    public boolean linkedToDropbox;
    /**
     * Created when lookupWoeid first needs it, then stopped and dropped in onStop.
     */
    public RequestQueue requestQueue;
    /**
     * Read once in onCreate from the IS_AUTO_BACKUP preference, default false.
     */
    public Boolean autoBackupWifi;

    /**
     * Root under which the backup file lives, at 3Q/Diary/diary.txt.
     */
    public String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set here, as onResume and every other method that reads or writes
        // preferences uses it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoBackupWifi = prefs.getBoolean("IS_AUTO_BACKUP", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag comes from preferences and can be true before any token exists, because
        // showLinkDialog sets it before sign-in starts.
        linkedToDropbox = isLinked();
        if(linkedToDropbox) {
            // A stored token is used first; otherwise the token comes from the returning sign-in,
            // and if there is none the client stays uninitialised, so isClientReady keeps
            // returning false.
            String accessToken = prefs.getString("access-token", null);
            if (accessToken == null) {
                accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
                if (accessToken != null) {
                    prefs.edit().putString("access-token", accessToken).apply();
                    initClient(accessToken);
                }
            } else {
                initClient(accessToken);
            }

            String uid = com.dropbox.core.android.Auth.getUid();
            String storedUid = prefs.getString("user-id", null);
            // If the stored uid is not equal to the returned uid, save the returned one.
            // This overrides an existing uid if the current user has changed.
            if (uid != null && !uid.equals(storedUid)) {
                prefs.edit().putString("user-id", uid).apply();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The queue is stopped when the activity is no longer visible and dropped, so lookupWoeid
        // creates a new one afterwards.
        if(requestQueue != null)
            requestQueue.stop();
        requestQueue = null;
    }

    /**
     * Gets its answer by calling getClient and treating the IllegalStateException it throws as not
     * ready.
     */
    public boolean isClientReady() {
        boolean ready = false;
        try {
            DropboxClientHolder.getClient();
            ready = true;
        }catch(IllegalStateException e){}

        return ready;
    }

    public void setDropboxLinked(boolean linked) {
        prefs.edit().putBoolean("IS_DROPBOX_LINKIN", linked).apply();
        linkedToDropbox = linked;
    }

    /**
     * DropboxClientHolder ignores the token when a client already exists, so a later token does
     * not replace the first client.
     */
    private void initClient(String token) {
        DropboxClientHolder.initClient(token);
        setDropboxLinked(true);
    }

    /**
     * Clears the stored token and the linked flag; the client held by DropboxClientHolder is left
     * as it was, so isClientReady can still return true.
     */
    public void unlinkDropbox(){
        prefs.edit().putString("access-token", null).apply();
        setDropboxLinked(false);
    }

    public boolean isLinked() {
        return prefs.getBoolean("IS_DROPBOX_LINKIN", false);
    }

    public void showLinkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.link_to_dropbox));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is set before sign-in finishes so that onResume, when the activity
                // comes back, tries to read the token.
                setDropboxLinked(true);

                com.dropbox.core.android.Auth.startOAuth2Authentication(DropboxBackupActivity.this,
                        getString(R.string.app_key));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setDropboxLinked(false);
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Dismissing the error reopens the city dialog, so a blank field or a failed lookup leads back
     * to input.
     */
    public void showErrorDialog(String message){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(message)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showCityDialog();
                    }
                })
                .show();
    }

    /**
     * Last values entered; the empty defaults are used only when preferences hold none.
     */
    String country="", province="", city="";
    public void showCityDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_putcity, null);
        final EditText countryIn = (EditText)dialoglayout.findViewById(R.id.country);
        final EditText provinceIn = (EditText)dialoglayout.findViewById(R.id.province);
        final EditText cityIn = (EditText)dialoglayout.findViewById(R.id.city);

        country = prefs.getString("country", country);
        province = prefs.getString("province", province);
        city = prefs.getString("city", city);

        countryIn.setText(country);
        provinceIn.setText(province);
        cityIn.setText(city);

        AlertDialog.Builder aD = new AlertDialog.Builder(this);
        aD.setView(dialoglayout);
        aD.setTitle(getString(R.string.location));
        aD.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                country = countryIn.getText().toString().trim();
                province = provinceIn.getText().toString().trim();
                city = cityIn.getText().toString().trim();

                // All three are stored even when one is blank, so the dialog shows them again next
                // time.
                prefs.edit().putString("country", country).commit();
                prefs.edit().putString("province", province).commit();
                prefs.edit().putString("city", city).commit();

                if (!country.equals("") && !province.equals("") && !city.equals("")) {
                    // Spaces between and inside fields both become %20; for example "A B", "C",
                    // "D" gives A%20B%20C%20D.
                    String text = (country + "%20" + province + "%20" + city);
                    text = text.replaceAll(" ", "%20");
                    lookupWoeid(text);
                } else {
                    showErrorDialog(getString(R.string.have_blank));
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Called after a new woeid is saved; does nothing here.
     */
    public void onCityChanged() {}

    /**
     * text is placed inside the quoted condition of the query as given, so callers pass it already
     * %20-encoded.
     */
    public void lookupWoeid(String text) {

        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);

        HeaderStreamRequest request = new HeaderStreamRequest(Request.Method.GET,
                BuildConfig.yqlUrl() + "?q=select%20*%20from%20geo.places%20where%20text%3D'" + text + "'&format=xml",
                null,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {

                        try {
                            // A null or empty woeid, an exception while parsing and a network
                            // error all end in the same error dialog.
                            String woeid = IconUtils.extractWoeid(IconUtils.readStream(response));
                            if(woeid != null && !woeid.equals("")){
                                // A found woeid also switches weather display on.
                                prefs.edit().putBoolean("show_weather", true).commit();
                                prefs.edit().putString("woeid", woeid).commit();
                                onCityChanged();
                                Toast.makeText(DropboxBackupActivity.this, R.string.changed, Toast.LENGTH_SHORT).show();
                            }else{
                                showErrorDialog(getString(R.string.no_found_city2));
                            }
                        } catch (Exception e) {
                            showErrorDialog(getString(R.string.no_found_city2));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorDialog(getString(R.string.no_found_city2));
                    }
                });

        // Caching is off so that each lookup reaches the service.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Uploads only when linked and the client exists, otherwise asks to link. The text file holds
     * every entry, while pictureFiles holds only pictures of entries dated from start to end.
     */
    public void syncDiary(String start, String end){
        if(linkedToDropbox && isClientReady()) {
            exportEntries(start, end);
            // Added after exportEntries because loadEntries replaces pictureFiles.
            pictureFiles.add(externalStoragePath + "/3Q/Diary/diary.txt");
            new UploadTask(DropboxBackupActivity.this, DropboxClientHolder.getClient(), pictureFiles).execute();
        }else{
            showLinkDialog();
        }
    }

    /**
     * Shows a toast on success; a load status other than right, including no_exist, or a failed
     * write shows the same database error.
     */
    public void exportEntries(String start, String end) {

        if(loadEntries(start, end).equals("right")) {
            if (writeEntriesToFile(dbEntries)) {
                Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
            else showDbError();
        } else {
            showDbError();
        }
        // Only dbEntries is emptied; pictureFiles is kept for syncDiary.
        dbEntries.clear();
    }

    public String loadEntries(String start, String end){
        // Blank bounds fall back to 0 and 99999999, which take in any eight-digit date, so "" and
        // "" select the pictures of all entries.
        int s=0, e=99999999;
        if(!start.equals("")) s = Integer.valueOf(start);
        if(!end.equals("")) e = Integer.valueOf(end);

        dbEntries = new ArrayList<>();
        pictureFiles = new ArrayList<>();
        DatabaseHelper mDbHelper = new DatabaseHelper(this);
        String status;
        try{
            // Columns are read by position, 0 to 7 and 9 to 11; column 8 is not copied.
            Cursor cDiary = mDbHelper.queryDiary(null);
            if(cDiary.getCount() == 0){
                cDiary.close();
                status = "no_exist";
            }else{
                while(cDiary.moveToNext()) {
                    Map<String, String> item = new HashMap<>();
                    item.put("id", cDiary.getString(0));
                    item.put("content", cDiary.getString(1));
                    item.put("mood", cDiary.getString(2));
                    item.put("weather_url", cDiary.getString(3));
                    item.put("temp", cDiary.getString(4));
                    item.put("date", cDiary.getString(5));
                    item.put("week", cDiary.getString(6));
                    item.put("time", cDiary.getString(7));
                    item.put("picture", cDiary.getString(9));
                    item.put("tag_id", cDiary.getString(10));
                    item.put("location", cDiary.getString(11));

                    dbEntries.add(item);

                    // Pictures of entries in the date range are stored joined by "-/-"
                    if(cDiary.getInt(5) >= s &&
                            cDiary.getInt(5) <= e &&
                            cDiary.getString(9) != null &&
                            !cDiary.getString(9).equals("")){
                        String[] imgArray = cDiary.getString(9).split("-/-");
                        for(int i=0; i<imgArray.length; i++)
                            // The app's copy in .Photo is taken where there is one, as the gallery shows it.
                            pictureFiles.add(IconUtils.resolvePicturePath(imgArray[i], this).replace("file:///", ""));
                    }
                }
                cDiary.close();
                status = "right";
            }
        }catch(Exception e2){
            // Any exception yields error; dbEntries may then hold the rows read before it.
            status = "error";
            e2.printStackTrace();
        }
        mDbHelper.close();
        return status;
    }

    /**
     * Keeps null out of the backup line, where concatenation would write it as the text null.
     */
    public String nullToEmpty(String str){
        if(str == null) str = "";
        return str;
    }

    public void showDbError(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(R.string.error_21)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Returns right, no_exist or error; fileEntries is reset first, so it is empty on no_exist.
     */
    public String readEntriesFromFile(){

        String status = "right";
        fileEntries = new ArrayList<>();
        try {
            File file = new File(externalStoragePath + "/3Q/Diary/diary.txt");

            if(file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                // Once the inner loop stops, next holds the first line of the following entry, so
                // every line is read exactly once.
                String line = reader.readLine(), next;
                while (line != null) {
                    // A content with line breaks goes on over the following lines, up to the next
                    // line that starts an entry with its date.
                    while ((next = reader.readLine()) != null && !next.matches("\\d{8}" + separator + ".*")) line += "\n" + next;

                    // split takes a regular expression. In this separator the only metacharacter
                    // is '-', which is literal outside brackets, so the string matches as written.
                    // The limit -1 keeps empty fields, so an empty field reads as empty, not absent.
                    String[] values = line.split(separator, -1);
                    Map<String, String> item = new HashMap<>();

                    // Fields from index 10 on are ignored, which drops the empty eleventh field
                    // left by the trailing separator; a line with fewer fields leaves the later
                    // keys absent.
                    for(int i=0; i<values.length; i++){
                        if(i==0) item.put("date", values[0]);
                        else if(i==1) item.put("week", values[1]);
                        else if(i==2) item.put("time", values[2]);
                        else if(i==3) item.put("weather_url", values[3]);
                        else if(i==4) item.put("temp", values[4]);
                        else if(i==5) item.put("mood", values[5]);
                        else if(i==6) item.put("content", values[6]);
                        else if(i==7) item.put("picture", values[7]);
                        else if(i==8) item.put("tag_id", values[8]);
                        else if(i==9) item.put("location", values[9]);
                    }

                    fileEntries.add(item);
                    line = next;
                }
                reader.close();
            }else{
                status = "no_exist";
            }
        } catch (Exception ex) {
            status = "error";
        }
        return status;
    }

    /**
     * Inserts each parsed entry whose date and time pair is not yet in the database, so restoring
     * the same file twice adds nothing. A single failed insert is skipped; only an exception in
     * setup or the loop gives false.
     */
    public Boolean saveFileEntriesToDb(){
        Boolean right = true;
        DatabaseHelper mDbHelper = new DatabaseHelper(this);
        SQLiteDatabase wdb = mDbHelper.getWritableDatabase();
        try{
            for(int i=0; i<fileEntries.size(); i++){

                // Single quotes are doubled so values can sit inside the quoted literals;
                // String.valueOf turns a missing key into the text null.
                String is_exist = "date = '" + String.valueOf(fileEntries.get(i).get("date")).replace("'", "''") + "'" + " AND " +
                        "time = '" + String.valueOf(fileEntries.get(i).get("time")).replace("'", "''") + "'";
                if(!mDbHelper.hasDiary(is_exist)) {
                    ContentValues cv = new ContentValues();
                    cv.put("date", fileEntries.get(i).get("date"));
                    cv.put("week", fileEntries.get(i).get("week"));
                    cv.put("time", fileEntries.get(i).get("time"));
                    cv.put("weather_url", fileEntries.get(i).get("weather_url"));
                    cv.put("temp", fileEntries.get(i).get("temp"));
                    cv.put("mood", fileEntries.get(i).get("mood"));
                    cv.put("content", fileEntries.get(i).get("content"));
                    cv.put("picture", fileEntries.get(i).get("picture"));
                    cv.put("tag_id", fileEntries.get(i).get("tag_id"));
                    cv.put("location", fileEntries.get(i).get("location"));
                    try {
                        wdb.insert("dairy_tb", null, cv);
                    } catch(Exception e11){}
                }
            }
            wdb.close();
            mDbHelper.close();
        }catch (Exception e2){
            right = false;
        }
        return right;
    }

    /**
     * Rewrites the backup from scratch: deletes the file, creates its two parent folders, then
     * appends one line per entry.
     */
    public Boolean writeEntriesToFile(List<Map<String, String>> dbEntries){

        Boolean right = true;

        File file = new File(externalStoragePath + "/3Q/Diary/diary.txt");
        if(file.exists()) file.delete();

        File d = new File(file.getParent());
        File dd = new File(d.getParent());
        if(!dd.exists()) dd.mkdirs();
        if(!d.exists()) d.mkdirs();

        for(int i=0; i<dbEntries.size(); i++){
            String date = dbEntries.get(i).get("date");
            String week = dbEntries.get(i).get("week");
            String time = dbEntries.get(i).get("time");
            String weather = nullToEmpty(dbEntries.get(i).get("weather_url"));
            String temperature = nullToEmpty(dbEntries.get(i).get("temp"));
            String mood = nullToEmpty(dbEntries.get(i).get("mood"));
            String content = nullToEmpty(dbEntries.get(i).get("content"));
            String picture = nullToEmpty(dbEntries.get(i).get("picture"));
            String tag = nullToEmpty(dbEntries.get(i).get("tag_id"));
            String location = nullToEmpty(dbEntries.get(i).get("location"));
            try {
                // Opened in append mode for each entry so earlier lines stay; a failed entry sets
                // false but later entries are still written.
                BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                // The separator after location gives ten fields plus an empty eleventh when the
                // line is split.
                buf.write(date + separator
                        + week + separator
                        + time + separator
                        + weather + separator
                        + temperature + separator
                        + mood + separator
                        + content + separator
                        + picture + separator
                        + tag + separator
                        + location + separator);
                // A content with line breaks spans several lines; readEntriesFromFile joins them
                // until a line starts with eight digits and the separator.
                buf.write(System.getProperty("line.separator"));
                buf.flush();
                buf.close();
            } catch (Exception e) {
                right = false;
            }
        }
        return right;
    }
}
