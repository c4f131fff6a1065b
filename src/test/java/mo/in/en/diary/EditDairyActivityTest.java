/*
 * Tests editing a saved entry. openSavedEntry creates one row through the new-entry screen, with
 * content, weather, a mood icon, a location fed back as an activity result and a photo. It waits
 * for the photo to be copied into .Photo and sets the stored time to 7:05 so it differs from now.
 * It then opens the editor with the intent that MainActivity starts from its list popup. One test
 * checks the editor's prefilled views and that saving rewrites the same row in place. The other
 * checks that delete asks first and that only the positive button removes the row and closes the
 * editor.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.clickItem;
import static mo.in.en.diary.NewDairyActivityTest.latestDialog;
import static mo.in.en.diary.NewDairyActivityTest.newEntry;
import static mo.in.en.diary.NewDairyActivityTest.onlyRow;
import static mo.in.en.diary.NewDairyActivityTest.picture;
import static mo.in.en.diary.NewDairyActivityTest.press;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static mo.in.en.diary.NewDairyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;

public class EditDairyActivityTest extends DiaryTestBase {

    /** Saves a rainy entry with a photo and a location, then opens it from the calendar list's popup. */
    EditDairyActivity openSavedEntry() throws Exception {
        startMain(false);
        String photo = picture(storage + "/DCIM/sea.jpg").getPath();
        NewDairyActivity a = newEntry(Calendar.getInstance(), photo);
        a.contentEditText.setText("Sea day");
        a.findViewById(R.id.weatherIV).performClick();
        // Weather item 3 is shown later as "Rain".
        clickItem(latestDialog().getListView(), 3);
        a.findViewById(R.id.moodIB).performClick();
        latestDialog().findViewById(R.id.iconBtn).performClick();
        clickItem((AdapterView<?>) latestDialog().findViewById(R.id.iconGV), 3);
        a.findViewById(R.id.locationIB).performClick();
        // Feeds the location screen's result straight back to the activity, matched to the intent
        // it started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("location", "Harbour"));
        a.findViewById(R.id.add).performClick();
        // The photo is copied into .Photo in the background, so the test waits for it before
        // changing the row or reopening.
        waitFor(() -> new File(storage + "/3Q/Diary/.Photo/sea.jpg").exists());
        ContentValues earlier = new ContentValues();
        earlier.put("time", "7:05"); // written at another time than now
        // A null where clause updates every row, and only this one exists.
        new DatabaseHelper(app).getWritableDatabase().update("dairy_tb", earlier, null, null);

        // MainActivity is built after the row exists, so its list includes the entry.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupMenuTest.popup(main, R.id.item03);
        Intent edit = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EditDairyActivity.class, edit).setup().get();
    }

    @Test
    public void editorIsPrefilledAndUpdateRewritesTheRow() throws Exception {
        EditDairyActivity e = openSavedEntry();
        ContentValues before = onlyRow();
        Calendar today = Calendar.getInstance();
        assertEquals("Sea day", e.contentEditText.getText().toString());
        assertEquals("7", text(e, R.id.kazu));
        assertEquals(String.format("%1$tm/%1$td", today), text(e, R.id.today));
        assertEquals(before.getAsString("week"), text(e, R.id.dayOfTheWeek));
        assertEquals("7:05", text(e, R.id.time));
        assertEquals("Rain", text(e, R.id.weather_text));
        assertEquals(e.getResources().getStringArray(R.array.icon_array)[3], text(e, R.id.TextIB));
        assertEquals(1, ((LinearLayout) e.findViewById(R.id.photoLayout)).getChildCount());

        e.contentEditText.setText("Sea day, calm");
        e.findViewById(R.id.weatherIV).performClick();
        // Weather item 0 is expected to store weather_url "32" in the row.
        clickItem(latestDialog().getListView(), 0);
        e.findViewById(R.id.add).performClick();

        ContentValues after = onlyRow();
        // The id is unchanged, so saving updated the existing row rather than adding one.
        assertEquals(before.getAsString("id"), after.getAsString("id"));
        assertEquals("Sea day, calm", after.getAsString("content"));
        assertEquals("32", after.getAsString("weather_url"));
        assertEquals("103", after.getAsString("mood"));
        // The stored picture is the copy in .Photo, not the DCIM original, still ending in "-/-".
        assertEquals("file:///" + storage + "/3Q/Diary/.Photo/sea.jpg-/-", after.getAsString("picture"));
        assertEquals("Harbour", after.getAsString("location"));
        assertEquals(before.getAsString("date"), after.getAsString("date"));
        // The time stays 7:05; saving does not reset it to the current time.
        assertEquals("7:05", after.getAsString("time"));
        assertEquals("Entry updated", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        EditDairyActivity e = openSavedEntry();
        // The first child of topLayout is the control that asks whether to delete.
        View close = ((ViewGroup) e.findViewById(R.id.topLayout)).getChildAt(0);
        close.performClick();
        // The negative answer leaves the row in place and the editor open.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DatabaseHelper(e).queryDiary(null).getCount());
        assertFalse(e.isFinishing());

        close.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new DatabaseHelper(e).queryDiary(null).getCount());
        assertTrue(e.isFinishing());
    }
}
