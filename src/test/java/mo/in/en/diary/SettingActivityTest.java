/*
 * Drives each row of SettingActivity and checks the preference it writes, the row's state text and
 * the effect on other screens: TopActivity, MainActivity's calendar list and the NewDairyActivity
 * editor. Static helpers open the settings through the main screen's drawer, read and tap rows of
 * listLL by index, press buttons of the latest dialog and insert rows shaped like a saved entry;
 * other test classes reuse them. Row indices are fixed: 0 backup, 1 restore, 2 unlink, 3 auto
 * backup, 4 city, 5 remove ads, 6 lock, 7 calendar range, 8 top picture, 9 large text.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;

public class SettingActivityTest extends DiaryTestBase {

    /** Opens the settings as the drawer's "setting" item does, once the main screen has migrated the database. */
    static ActivityController<SettingActivity> openSettings() {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static ActivityController<SettingActivity> openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        idle(300);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // idle(0) is called before returning so that work posted during setup can run before the
        // caller reads the rows.
        idle(0);
        return settings;
    }

    /**
     * A row's text1 holds the title and the state on two lines, for example "Auto backup after
     * saving\nOff", and the tests compare the whole string.
     */
    static String rowText(Activity settings, int row) {
        View item = ((ViewGroup) settings.findViewById(R.id.listLL)).getChildAt(row);
        return ((TextView) item.findViewById(R.id.text1)).getText().toString();
    }

    static void tap(Activity settings, int row) {
        ((ViewGroup) settings.findViewById(R.id.listLL)).getChildAt(row).performClick();
        idle(100);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button on the most recent dialog and then idles, so the dialog the caller means
     * must be the one opened last.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(100);
    }

    /** A row as NewDairyActivity.saveDiary writes it. */
    static void addEntry(String date, String time, String content, String picture) {
        // Weather 11, temperature 3∼9, mood 2 and week Monday are fixed; only date, time, content
        // and picture vary, and tag and location are empty strings.
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        cv.put("mood", "2");
        cv.put("weather_url", "11");
        cv.put("temp", "3∼9");
        cv.put("date", date);
        cv.put("week", "Monday");
        cv.put("time", time);
        cv.put("picture", picture);
        cv.put("tag_id", "");
        cv.put("location", "");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertDiary(cv);
    }

    /** Taps a Dropbox row while unlinked, accepts the link dialog and returns to the screen (sign-in stand-in). */
    static void link(ActivityController<SettingActivity> settings, int row) {
        // Expects the link prompt, which means the screen is still unlinked. The pause and resume
        // let the screen read the new link, after which row 2 must read Linked.
        tap(settings.get(), row);
        assertEquals(settings.get().getString(R.string.link_to_dropbox),
                shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        settings.pause().resume();
        assertEquals("Unlink Dropbox\nLinked", rowText(settings.get(), 2));
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void unlinkThenBackupAsksToLinkAgain() {
        ActivityController<SettingActivity> settings = openSettings();
        SettingActivity s = settings.get();
        assertEquals("Unlink Dropbox\nNot linked", rowText(s, 2));
        link(settings, 0);
        // Linking must leave an access token in the default preferences.
        assertNotNull(prefs().getString("access-token", null));

        // Row 2 unlinks: the row reads Not linked, the flag turns false, the token is removed, and
        // the state holds across a pause and resume.
        tap(s, 2);
        assertEquals("Unlink Dropbox\nNot linked", rowText(s, 2));
        assertFalse(prefs().getBoolean("IS_DROPBOX_LINKIN", true));
        assertNull(prefs().getString("access-token", null));
        settings.pause().resume();
        assertEquals("Unlink Dropbox\nNot linked", rowText(s, 2));

        // After the unlink, backup must ask to link again and upload nothing, so the remote folder
        // stays empty.
        tap(s, 0);
        assertEquals(s.getString(R.string.link_to_dropbox), shadowOf(dialog()).getMessage().toString());
        assertEquals(0, dropbox.list().length);
    }

    @Test
    public void autoBackupTurnsOnAndOff() {
        SettingActivity s = openSettings().get();
        assertEquals("Auto backup after saving\nOff", rowText(s, 3));
        tap(s, 3);
        // Each tap toggles IS_AUTO_BACKUP; the opposite defaults in the two reads make a missing
        // key fail both checks.
        assertTrue(prefs().getBoolean("IS_AUTO_BACKUP", false));
        assertEquals("Auto backup after saving\nOn", rowText(s, 3));
        tap(s, 3);
        assertFalse(prefs().getBoolean("IS_AUTO_BACKUP", true));
        assertEquals("Auto backup after saving\nOff", rowText(s, 3));
    }

    @Test
    public void cityRowOpensTheCityDialog() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        SettingActivity s = settings.get();
        tap(s, 4);
        AlertDialog city = dialog();
        assertTrue(city.isShowing());
        assertTrue(city.findViewById(R.id.country) instanceof EditText);
        assertTrue(city.findViewById(R.id.province) instanceof EditText);
        assertTrue(city.findViewById(R.id.city) instanceof EditText);
        // The first lookup is expected to find no city and show the no_found_city2 message; the
        // message is polled because it appears after the entry is made.
        CityDialogTest.enter(city, "France", "Ile-de-France", "Paris");
        waitFor(() -> s.getString(R.string.no_found_city2).equals(String.valueOf(shadowOf(dialog()).getMessage())));

        settings.pause().stop().restart().start().resume(); // the user left and came back
        tap(s, 4);
        CityDialogTest.enter(dialog(), "United States", "New York", "New York");
        // A city that is found must end with its woeid stored in preferences, which also shows the
        // dialog still works after the screen was left and reopened.
        waitFor(() -> "2459115".equals(prefs().getString("woeid", "")));
    }

    @Test
    public void removeAdsUnpaidKeepsAds() {
        SettingActivity s = openSettings().get();
        // The billing service must exist once the screen opens; tapping the row without a purchase
        // leaves AD_VIEW true, the row Off and the screen not finishing.
        assertNotNull(s.billingService);
        tap(s, 5);
        assertTrue(prefs().getBoolean("AD_VIEW", true));
        assertEquals("Remove ads\nOff", rowText(s, 5));
        assertFalse(s.isFinishing());
    }

    @Test
    public void lockWithPasswordThenTopAsksForIt() {
        SettingActivity s = openSettings().get();
        assertEquals("Lock with a password\nOff", rowText(s, 6));
        tap(s, 6);
        ((EditText) dialog().findViewById(R.id.mypass)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("lock", false));
        assertEquals("4321", prefs().getString("pass", ""));
        assertEquals("Lock with a password\nOn", rowText(s, 6));

        prefs().edit().putBoolean("isSelsectedTheme", true).commit();
        // With lock on, TopActivity is expected to ask for the password, and entering the saved
        // one must lead to MainActivity.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        ((EditText) dialog().findViewById(R.id.mypass)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockNeedsAPasswordAndTapTurnsItOff() {
        SettingActivity s = openSettings().get();
        // Confirming the dialog with an empty password must leave the lock off.
        tap(s, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("lock", false));
        assertEquals("Lock with a password\nOff", rowText(s, 6));

        tap(s, 6);
        ((EditText) dialog().findViewById(R.id.mypass)).setText("99");
        press(DialogInterface.BUTTON_POSITIVE);
        // The second tap, after a password has been given, must leave the lock off; the true
        // default makes a missing key fail.
        tap(s, 6);
        assertFalse(prefs().getBoolean("lock", true));
        assertEquals("Lock with a password\nOff", rowText(s, 6));
    }

    /** The entries listed below the calendar once the main screen is back in front. */
    static int calendarEntries(ActivityController<MainActivity> main) {
        // MainActivity is taken back to the front through pause, stop, restart and resume, and the
        // list is counted after that.
        main.pause().stop().restart().resume();
        return ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void calendarShowsTheDayOrTheMonth() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity s = openSettings(main.get()).get();
        Calendar today = Calendar.getInstance();
        Calendar other = (Calendar) today.clone();
        // The other entry goes on day 1 of the current month, or on day 2 when today is the 1st,
        // so it always differs from today but stays in the same month.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // %1$tY%1$tm%1$td gives a four-digit year, a two-digit month and a two-digit day with no
        // separators, for example a date in March formats as yyyy03dd.
        addEntry(String.format("%1$tY%1$tm%1$td", today), "10:00", "today", "");
        addEntry(String.format("%1$tY%1$tm%1$td", other), "11:00", "other day", "");
        assertEquals("Entries below the calendar\nSelected day", rowText(s, 7));
        assertEquals(1, calendarEntries(main));

        tap(s, 7);
        // Whole month is stored as type "2" in the separate view_setting preferences file, not in
        // the default preferences.
        assertEquals("2", s.getSharedPreferences("view_setting", 0).getString("type", ""));
        assertEquals("Entries below the calendar\nWhole month", rowText(s, 7));
        assertEquals(2, calendarEntries(main));

        tap(s, 7);
        assertEquals("Entries below the calendar\nSelected day", rowText(s, 7));
        assertEquals(1, calendarEntries(main));
    }

    @Test
    public void topPictureChosenFromGalleryShowsOnTop() throws Exception {
        SettingActivity s = openSettings().get();
        tap(s, 8);
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick targets the external image store; the result comes back through receiveResult
        // with a file URI, and TOPBACK must hold that URI string exactly.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File png = redPicture(new File(storage, "DCIM/top.png"));
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Uri.fromFile(png).toString(), prefs().getString("TOPBACK", ""));
        assertEquals("Top picture changed", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("isSelsectedTheme", true).commit();
        ImageView top = (ImageView) Robolectric.buildActivity(TopActivity.class).setup().get().findViewById(R.id.topIV);
        waitFor(() -> showsRed(top));
    }

    /** A small red PNG as a gallery picture. */
    static File redPicture(File png) throws Exception {
        // Parent folders are created first so that the stream can open; the 8x8 bitmap is filled
        // with red and written as a PNG, and showsRed later checks its centre pixel (4,4).
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * True only when the view holds a BitmapDrawable whose pixel (4,4) is exactly red; any other
     * drawable, or none at all, gives false.
     */
    static boolean showsRed(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4) == Color.RED;
    }

    static float editorTextSize() {
        Calendar day = Calendar.getInstance();
        // Opens the new-entry editor for today; the month extra is one-based, hence the +1 on
        // Calendar.MONTH, which counts from zero.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDairyActivity.class)
                .putExtra("selectedYear", String.valueOf(day.get(Calendar.YEAR)))
                .putExtra("selectedMonth", String.valueOf(day.get(Calendar.MONTH) + 1))
                .putExtra("selectedDay", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                .putExtra("picture", "");
        NewDairyActivity editor = Robolectric.buildActivity(NewDairyActivity.class, intent).setup().get();
        return editor.contentEditText.getTextSize();
    }

    @Test
    public void largeTextInTheEditor() {
        SettingActivity s = openSettings().get();
        prefs().edit().putBoolean("isFirstTimeOphen", false).commit();
        float normal = editorTextSize();
        assertEquals("Large text in the editor\nOff", rowText(s, 9));
        tap(s, 9);
        // Turning large text on stores distinction as "0"; the editor's text size must then exceed
        // the size measured before and return to it within 0.01 once the row is turned off again.
        assertEquals("0", prefs().getString("distinction", ""));
        assertEquals("Large text in the editor\nOn", rowText(s, 9));
        assertTrue(editorTextSize() > normal);
        tap(s, 9);
        assertEquals("Large text in the editor\nOff", rowText(s, 9));
        assertEquals(normal, editorTextSize(), 0.01f);
    }
}
