/*
 * Runs the month list D_DiaryList under Robolectric, after seeding entries through the old editor
 * with OldMainTest's static helpers. The first test steps through months with the previous and
 * next buttons and checks the title and row counts. It then follows each button and popup item to
 * the intent it starts, and ends with a delete. The second test checks that a camera picture and
 * the shown month both survive recreation. Entries stay in the app database, so the order of
 * saves, month steps and the delete decides the counts that are asserted.
 */
package mo.in.en.diary;

import static mo.in.en.diary.OldMainTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The old month list D_DiaryList. */
public class OldDiaryListTest extends DiaryTestBase {

    /**
     * The screen under test; the first test assigns it before the helpers below read from it.
     */
    private D_DiaryList screen;

    private String title() {
        return ((TextView) screen.findViewById(R.id.year_month)).getText().toString();
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.data_list);
    }

    private Intent next() {
        // Each call takes the next recorded launch off the queue, so successive calls return the
        // intents in the order the screen started them.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void monthListStepsMonthsOpensScreensAndPopupSharesAndDeletes() throws Exception {
        startMain();
        Calendar now = Calendar.getInstance();
        saveEntry(entryFor(now), "this month");
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MONTH, -1);
        saveEntry(entryFor(before), "last month");

        screen = Robolectric.buildActivity(D_DiaryList.class).setup().get();
        // The title is the year, a dot and the unpadded one-based month; a Calendar with MONTH 2
        // in year Y gives "Y.3".
        assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1), title());
        assertEquals(2, list().getAdapter().getCount()); // the header and one entry
        press(screen, R.string.previous_month);
        assertEquals(before.get(Calendar.YEAR) + "." + (before.get(Calendar.MONTH) + 1), title());
        // Row 0 is the header, so after stepping back, last month's only entry is row 1, a map
        // whose "content" key holds the text.
        assertEquals("last month", ((Map<?, ?>) list().getAdapter().getItem(1)).get("content"));
        press(screen, R.string.next_month);
        // Two steps forward from last month land on next month, which has no entries, so only the
        // header row remains.
        press(screen, R.string.next_month);
        Calendar after = (Calendar) now.clone();
        after.add(Calendar.MONTH, 1);
        assertEquals(after.get(Calendar.YEAR) + "." + (after.get(Calendar.MONTH) + 1), title());
        assertEquals(1, list().getAdapter().getCount());

        screen.findViewById(R.id.write_dariy).performClick();
        Intent add = next();
        assertEquals(D_NewDairy.class.getName(), add.getComponent().getClassName());
        // The new-entry intent carries the month being shown rather than today's, as a one-based
        // string.
        assertEquals("" + (after.get(Calendar.MONTH) + 1), add.getStringExtra("selectedMonth"));
        press(screen, R.string.camera);
        Intent capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An empty result intent is enough, because the screen is expected to forward the output
        // URI it put into the capture intent as the "picture" extra.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), next().getStringExtra("picture"));
        press(screen, R.string.calendar);
        assertEquals(D_Main.class.getName(), next().getComponent().getClassName());
        press(screen, R.string.settings);
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // One step back from next month returns to this month, whose single entry is row 1 and the
        // target of the popup calls.
        press(screen, R.string.previous_month);
        popup(list(), 1, R.id.item02);
        assertEquals("this month", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        popup(list(), 1, R.id.item03);
        assertEquals(D_EditDairy.class.getName(), next().getComponent().getClassName());
        popup(list(), 1, R.id.item04);
        clickOk();
        // Confirming the delete removes the row from the database and redraws the list with only
        // the header.
        assertNull(entry("this month"));
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void cameraPictureAndShownMonthSurviveRecreation() {
        startMain();
        ActivityController<D_DiaryList> list = Robolectric.buildActivity(D_DiaryList.class).setup();
        // Stepping back first makes the expected month differ from today's, so a month lost during
        // recreation would fail the last assertion.
        press(list.get(), R.string.previous_month);
        press(list.get(), R.string.camera);
        String photo = pictureAcrossRecreation(list);
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(photo, add.getStringExtra("picture"));
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        assertEquals("" + (before.get(Calendar.MONTH) + 1), add.getStringExtra("selectedMonth"));
    }
}
