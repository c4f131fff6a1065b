/*
 * Drives the new-entry screen end to end. Each test first starts the main screen so the tables and
 * default tags exist, then opens the screen with a day's date as string extras. It fills the entry
 * through the screen's own dialogs and child screens, saves it and reads back the single dairy_tb
 * row. Photos come from today's MediaStore images, the gallery and the camera, with MediaStore
 * served by an in-memory SQLite provider. Tags are added and edited in tag_tb, the date is changed
 * in a picker, and the close button asks before discarding.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;

public class NewDairyActivityTest extends DiaryTestBase {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
     */
    static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** Starts the main screen once (its calendar page migrates dairy_tb and adds the default tags). */
    static void startMain(boolean firstWeatherPrompt) {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Written after the main screen has started, so the new-entry screens opened later read
        // this value under isFirstTimeOphen; every test here passes false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirstTimeOphen", firstWeatherPrompt).commit();
    }

    /** Opens the new-entry screen for a day as MainActivity.newDiary does. */
    static NewDairyActivity newEntry(Calendar day, String picture) {
        // The month extra is one-based, so January is "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDairyActivity.class)
                .putExtra("selectedYear", String.valueOf(day.get(Calendar.YEAR)))
                .putExtra("selectedMonth", String.valueOf(day.get(Calendar.MONTH) + 1))
                .putExtra("selectedDay", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                .putExtra("picture", picture);
        return Robolectric.buildActivity(NewDairyActivity.class, intent).setup().get();
    }

    /** Writes an entry for today through the new-entry screen, with a location when not empty. */
    static void saveEntry(String content, String picture, String location) {
        NewDairyActivity a = newEntry(Calendar.getInstance(), picture);
        a.contentEditText.setText(content);
        // An empty location skips the location screen; otherwise its OK result is delivered as if
        // the text had been entered there.
        if (!location.isEmpty()) {
            a.findViewById(R.id.locationIB).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("location", location));
        }
        a.findViewById(R.id.add).performClick();
        // Lets work queued by the save run before the caller reads the table.
        idle(100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(100);
    }

    static void clickItem(AdapterView<?> list, int position) {
        // A null view, with the position reused as the row id, is enough to reach the list's item
        // listener.
        list.performItemClick(null, position, position);
        idle(100);
    }

    /** The only dairy_tb row, as column values. */
    static ContentValues onlyRow() {
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).queryDiary(null);
        // Fails the test if the save wrote no row or more than one.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        ContentValues row = new ContentValues();
        for (String column : c.getColumnNames()) {
            // Every column is read as a string, so numbers come back as text, e.g. mood "3".
            row.put(column, c.getString(c.getColumnIndex(column)));
        }
        c.close();
        return row;
    }

    @Test
    public void newEntryIsFilledInAndSaved() {
        startMain(false);
        Calendar today = Calendar.getInstance();
        NewDairyActivity a = newEntry(today, "");

        // The label is month/day without zero padding, e.g. "3/5" for 5 March.
        assertEquals((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH), text(a, R.id.today));
        assertEquals(WEEKDAYS[today.get(Calendar.DAY_OF_WEEK) - 1], text(a, R.id.dayOfTheWeek));
        assertTrue(text(a, R.id.time).matches("\\d{1,2}:\\d\\d"));

        a.contentEditText.setText("Hello diary");
        // kazu shows the character count: "Hello diary" has 11 characters.
        assertEquals("11", text(a, R.id.kazu));

        a.findViewById(R.id.moodIB).performClick();
        // The mood item at position 2 is saved below as "3", and the tag item at position 1 is
        // saved as tag id "2".
        clickItem((AdapterView<?>) latestDialog().findViewById(R.id.moodGV), 2);
        a.findViewById(R.id.weatherIV).performClick();
        // The weather item at position 3 is shown as "Rain" and saved as weather_url "11".
        clickItem(latestDialog().getListView(), 3);
        assertEquals("Rain", text(a, R.id.weather_text));
        a.findViewById(R.id.tagIB).performClick();
        clickItem(latestDialog().getListView(), 1);

        a.findViewById(R.id.locationIB).performClick();
        Intent location = shadowOf(a).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), location.getComponent().getClassName());
        // The location screen is opened in edit mode, and its OK result fills the location saved
        // below.
        assertTrue(location.getBooleanExtra("isEditLocation", false));
        shadowOf(a).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("location", "Harbour"));

        a.findViewById(R.id.add).performClick();
        ContentValues row = onlyRow();
        assertEquals("Hello diary", row.getAsString("content"));
        assertEquals("3", row.getAsString("mood"));
        assertEquals("11", row.getAsString("weather_url"));
        assertEquals("2", row.getAsString("tag_id"));
        assertEquals("Harbour", row.getAsString("location"));
        assertEquals(String.format("%1$tY%1$tm%1$td", today), row.getAsString("date"));
        assertEquals(WEEKDAYS[today.get(Calendar.DAY_OF_WEEK) - 1], row.getAsString("week"));
        // After saving, the screen starts the main screen, finishes itself and shows the toast.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("Entry saved", ShadowToast.getTextOfLatestToast());
    }

    /** MediaStore's images as a table on which the app's own selection runs. */
    public static class Images extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database that lasts as long as the
         * provider object.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            db.execSQL("create table images (_id integer primary key, _data, _display_name, date_added integer, title)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The app's own projection, selection and order run unchanged against this table, so
            // its date filter is applied by its real query.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Returns the URI it was given rather than a row URI; the test never reads the return
            // value.
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Each file holds its own path as content, so every file is non-empty and differs from the
        // others.
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    @Test
    public void photosComeFromTodaysImagesGalleryAndCamera() throws Exception {
        startMain(false);
        Images images = Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        long now = System.currentTimeMillis() / 1000;
        // date_added is in seconds, so old.jpg is two days (2 × 86400 s) older than today.jpg.
        for (String[] image : new String[][]{{"today.jpg", "" + now}, {"old.jpg", "" + (now - 2 * 86400)}}) {
            ContentValues values = new ContentValues();
            values.put("_data", picture(storage + "/DCIM/" + image[0]).getPath());
            values.put("date_added", Long.parseLong(image[1]));
            images.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        NewDairyActivity a = newEntry(Calendar.getInstance(), "");
        LinearLayout photos = (LinearLayout) a.findViewById(R.id.photoLayout);

        a.findViewById(R.id.picture).performClick();
        // Choice 0 adds the images added today; only today.jpg qualifies, so one photo appears.
        clickItem(photoChoices(), 0);
        assertEquals(1, photos.getChildCount());

        a.findViewById(R.id.picture).performClick();
        clickItem(photoChoices(), 1);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        // The gallery is opened through a chooser whose wrapped intent is ACTION_PICK; the content
        // URI it returns is kept as given.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        a.findViewById(R.id.picture).performClick();
        clickItem(photoChoices(), 2);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Nothing writes the shot here, so the test creates the file named by the output URI in
        // the photo folder before returning the result.
        picture(storage + "/3Q/Diary/.Photo/" + shot);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3, photos.getChildCount());

        a.findViewById(R.id.add).performClick();
        // The picture column joins the photos with "-/-" in the order they were added.
        String[] saved = onlyRow().getAsString("picture").split("-/-");
        assertEquals(3, saved.length);
        assertTrue(saved[0], saved[0].endsWith(storage + "/DCIM/today.jpg"));
        assertEquals("content://media/external/images/media/7", saved[1]);
        assertTrue(saved[2], saved[2].endsWith(storage + "/3Q/Diary/.Photo/" + shot));
        // The copy of today.jpg into the photo folder is not done when the click returns, so the
        // test polls until it appears.
        waitFor(() -> new File(storage + "/3Q/Diary/.Photo/today.jpg").exists());
    }

    @Test
    public void cameraPictureSurvivesRecreationWhileTheCameraIsOpen() {
        startMain(false);
        ActivityController<NewDairyActivity> screen = Robolectric.buildActivity(NewDairyActivity.class,
                newEntry(Calendar.getInstance(), "").getIntent()).setup();
        screen.get().findViewById(R.id.picture).performClick();
        clickItem(photoChoices(), 2);
        OldMainTest.pictureAcrossRecreation(screen);
        // After the camera result crosses the recreation, exactly one photo is shown.
        assertEquals(1, ((LinearLayout) screen.get().findViewById(R.id.photoLayout)).getChildCount());
    }

    static ListView photoChoices() {
        // The list of photo choices is the first child of the dialog's custom view frame.
        return (ListView) ((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    static String tag(String id) {
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select tag, tag_color from tag_tb where id = ?", new String[]{id});
        // Returns the tag's name and colour separated by a space, or null when no row has that id.
        String tag = c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
        c.close();
        return tag;
    }

    @Test
    public void tagIsAddedWithNameAndColourThenEdited() {
        startMain(false);
        NewDairyActivity a = newEntry(Calendar.getInstance(), "");
        a.findViewById(R.id.tagIB).performClick();
        // The tag list starts with five items; position 3 opens the dialog that adds a tag.
        assertEquals(5, latestDialog().getListView().getCount());
        clickItem(latestDialog().getListView(), 3);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming with an empty name adds nothing, so id 4 has no row.
        assertEquals(null, tag("4"));

        a.findViewById(R.id.tagIB).performClick();
        clickItem(latestDialog().getListView(), 3);
        AlertDialog put = latestDialog();
        ((EditText) put.findViewById(R.id.tagET)).setText(" Trips ");
        ((ColorPicker) put.findViewById(R.id.picker)).setColor(0xFF3366CC);
        press(put, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trips #3366CC", tag("4"));
        assertEquals("Tag added", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tagIB).performClick();
        // With the new tag the list has one more item; position 5, then position 3 in the next
        // list, open the edit dialog for tag 4 with its name filled in.
        clickItem(latestDialog().getListView(), 5);
        clickItem(latestDialog().getListView(), 3);
        AlertDialog edit = latestDialog();
        EditText name = (EditText) edit.findViewById(R.id.tagET);
        assertEquals("Trips", name.getText().toString());
        name.setText("Travel");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // Only the name changes; the colour stays as it was.
        assertEquals("Travel #3366CC", tag("4"));

        a.findViewById(R.id.add).performClick();
        // The entry is saved with the id of the tag just added and edited.
        assertEquals("4", onlyRow().getAsString("tag_id"));
    }

    @Test
    public void dateChangedInPickerIsSaved() {
        startMain(false);
        Calendar today = Calendar.getInstance();
        NewDairyActivity a = newEntry(today, "");
        a.findViewById(R.id.dateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // DatePicker months are zero-based, so (2020, 1, 29) is 29 February 2020, a Saturday.
        picker.updateDate(2020, 1, 29);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // Unlike the unpadded label for the opening day, the picked date shows as "02/29".
        assertEquals("02/29", text(a, R.id.today));
        assertEquals("Saturday", text(a, R.id.dayOfTheWeek));

        a.findViewById(R.id.add).performClick();
        // The date is saved as yyyyMMdd, with the weekday name in week.
        assertEquals("20200229", onlyRow().getAsString("date"));
        assertEquals("Saturday", onlyRow().getAsString("week"));
    }

    @Test
    public void shareSendsTextAndCancelAsksBeforeClosing() {
        startMain(false);
        NewDairyActivity a = newEntry(Calendar.getInstance(), "");
        a.contentEditText.setText("Quiet day");
        a.findViewById(R.id.twitter).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps carries the entry
        // text.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Quiet day", share.getStringExtra(Intent.EXTRA_TEXT));

        // The close control is the first child of topLayout.
        View close = ((ViewGroup) a.findViewById(R.id.topLayout)).getChildAt(0);
        close.performClick();
        // Declining the confirmation keeps the screen open; confirming closes it, and the table
        // stays empty.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        close.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(0, new DatabaseHelper(a).queryDiary(null).getCount());
    }
}
