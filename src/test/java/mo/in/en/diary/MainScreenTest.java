package mo.in.en.diary;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mo.in.en.diary.Utils.DatabaseHelper;

/** Base (no tests) of the main-screen page tests: starts MainActivity and writes entries as NewDairyActivity saves them. */
public abstract class MainScreenTest extends DiaryTestBase {

    /** Starts the main screen; its calendar page migrates the schema on the first start. */
    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        return controller;
    }

    protected void addEntry(String date, String time, String mood, String content, String picture, String tagId) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("mood", mood);
        values.put("weather_url", "");
        values.put("temp", "");
        values.put("date", date);
        values.put("week", "");
        values.put("time", time);
        values.put("picture", picture);
        values.put("tag_id", tagId);
        values.put("location", "");
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertDiary(values);
        db.close();
    }

    /** yyyyMMdd of the given day of the month that lies months away from today. */
    protected static String date(int months, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    /** Title of that month as the pages show it: "yyyy.m". */
    protected static String title(int months) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1);
    }
}
