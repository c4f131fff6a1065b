/*
 * Covers the old editor D_EditDairy, which is opened through the edit item of D_Main's list popup.
 * The test seeds one entry with a city saved, rewrites its stored time and reopens the calendar to
 * capture the edit intent. It then builds the editor from that same intent three times: to check
 * the shown fields and save an update, to check that a camera photo survives recreation, and to
 * delete the entry. Each build loads the entry named in the intent, so the order matters: the
 * second and third builds see the updated text.
 */
package mo.in.en.diary;

import static mo.in.en.diary.OldMainTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old entry editor D_EditDairy, opened from D_Main's popup. */
public class OldEditDairyTest extends DiaryTestBase {

    private D_EditDairy editor;

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void editShowsEntryUpdatesItAndDeletes() throws Exception {
        ActivityController<D_Main> screen = startMain();
        // With a city saved, saveEntry waits for the weather to load instead of dismissing the
        // city dialog, so the entry gets a temp and a weather text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("woeid", "1118370").commit();
        saveEntry(entryFor(Calendar.getInstance()), "before edit");
        ContentValues earlier = new ContentValues();
        earlier.put("time", "7:05"); // written at another time than now
        // A null where clause updates every row, and only this one exists. Moving the time away
        // from now shows whether the editor displays the stored time rather than the current one.
        new D_DBHelper(app).getWritableDatabase().update("dairy_tb", earlier, null, null);
        Map<String, String> saved = entry("before edit");
        // The calendar list picks up the new entry only after the screen comes back to the front.
        reopen(screen);
        popup((ListView) screen.get().findViewById(R.id.data_list), 0, R.id.item03);
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();

        editor = Robolectric.buildActivity(D_EditDairy.class, edit).setup().get();
        assertEquals("before edit", text(R.id.dairyContent));
        // kazu is expected to show the text length: "before edit" has 11 characters.
        assertEquals("11", text(R.id.kazu));
        assertEquals(saved.get("temp"), text(R.id.temp));
        assertEquals("Sunny", text(R.id.weather_text));
        assertEquals(saved.get("week"), text(R.id.dayOfTheWeek));
        assertEquals("7:05", text(R.id.time));
        // The stored date is cut into characters 4–5 and 6 onward; a value ending in "0315" is
        // shown as "03/15".
        assertEquals(saved.get("date").substring(4, 6) + "/" + saved.get("date").substring(6), text(R.id.today));

        ((EditText) editor.findViewById(R.id.dairyContent)).setText("after edit");
        editor.findViewById(R.id.moodIB).performClick();
        // Grid position 4 is expected to be saved as mood "5", so the stored mood is the position
        // plus one.
        viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 4, 4);
        editor.findViewById(R.id.add).performClick();
        idle(100);
        // The update rewrites the same row: the old text is gone, while the id, temp, date and
        // time stay as they were.
        assertNull(entry("before edit"));
        Map<String, String> updated = entry("after edit");
        assertEquals(saved.get("id"), updated.get("id"));
        assertEquals("5", updated.get("mood"));
        assertEquals("32.gif", updated.get("weather_url"));
        assertEquals(saved.get("temp"), updated.get("temp"));
        assertEquals(saved.get("date"), updated.get("date"));
        assertEquals("7:05", updated.get("time"));
        assertEquals(editor.getString(R.string.had_update), ShadowToast.getTextOfLatestToast());
        assertEquals(D_Main.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // A fresh controller built from the same intent, which reloads the updated entry for the
        // camera check.
        ActivityController<D_EditDairy> again = Robolectric.buildActivity(D_EditDairy.class, edit).setup();
        editorCamera(again.get());
        pictureAcrossRecreation(again);
        // Exactly one photo view is in the layout after the picture comes back to the recreated
        // editor.
        assertEquals(1, ((ViewGroup) again.get().findViewById(R.id.photoLayout)).getChildCount());

        editor = Robolectric.buildActivity(D_EditDairy.class, edit).setup().get();
        // Cancel in this editor asks for confirmation; OK deletes the entry and finishes the
        // screen.
        press(editor, R.string.cancel);
        clickOk();
        assertNull(entry("after edit"));
        assertTrue(editor.isFinishing());
    }
}
