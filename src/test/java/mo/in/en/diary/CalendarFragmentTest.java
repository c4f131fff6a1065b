/*
 * Tests the main screen's calendar page. calendar_table_2 is a six-by-seven grid of day numbers,
 * and calendar_table_3 is a matching grid of mood views. A RecyclerView lists the entries of the
 * selected day, or of the whole month when view_setting type is "0". Rows are inserted with
 * addEntry, and pausing and resuming the activity brings them onto the page. cell maps a day to
 * its grid view, fling changes month by sending a drag through the frame's touch dispatch, and the
 * last test covers the dialogs raised by the COMMENT_VIEW counter.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CalendarFragmentTest extends MainScreenTest {
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Always in 1..28, so the day exists in every month, and never equal to today. For example, 15
     * gives 16, 28 gives 1 and 31 gives 4.
     */
    private final int other = today % 28 + 1;

    /** Main screen on the calendar page with two entries today (a mood and an icon) and one on another day. */
    private MainActivity startWithEntries() {
        ActivityController<MainActivity> controller = startMain();
        addEntry(date(0, today), "10:00", "3", "morning", "", "");
        addEntry(date(0, today), "20:00", "105", "evening", "", "");
        addEntry(date(0, other), "09:00", "1", "other day", "", "");
        // Pausing and resuming lets the page show rows inserted after it first appeared. The idle
        // then runs the work that was posted.
        controller.pause().resume();
        idle(300);
        return controller.get();
    }

    /** The cell of the given day in one of the two grids (2: day numbers, 3: moods). */
    private static View cell(MainActivity main, int table, int day) {
        return cell(main, table, 0, day);
    }

    /** The same, in the month that lies months away from today. */
    private static View cell(MainActivity main, int table, int months, int day) {
        Calendar first = Calendar.getInstance();
        // Moving to day 1 before adding months avoids clamping at the end of a month. Without it,
        // 31 January plus one month would become 28 February.
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, months);
        // DAY_OF_WEEK counts Sunday as 1, so this equals (weekday - 1) + (day - 1), the zero-based
        // cell in a grid whose weeks start on Sunday. For a month starting on Wednesday (4), day
        // 10 gives index 12, which is row 1, column 5.
        int index = first.get(Calendar.DAY_OF_WEEK) - 2 + day;
        TableLayout grid = (TableLayout) main.findViewById(table == 2 ? R.id.calendar_table_2 : R.id.calendar_table_3);
        return ((TableRow) grid.getChildAt(index / 7)).getChildAt(index % 7);
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private static String firstContent(MainActivity main) {
        // The idle lets the RecyclerView lay out its rows before child 0, the top row, is read.
        idle(100);
        return ((TextView) list(main).getChildAt(0).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void monthGridShowsMoodsTodayAndTodaysEntries() {
        MainActivity main = startWithEntries();
        assertEquals(title(0), main.getSupportActionBar().getTitle());
        TableLayout days = (TableLayout) main.findViewById(R.id.calendar_table_2);
        assertEquals(6, days.getChildCount());
        for (int row = 0; row < 6; row++) {
            assertEquals(7, ((TableRow) days.getChildAt(row)).getChildCount());
        }
        TextView todayCell = (TextView) cell(main, 2, today);
        assertEquals(String.valueOf(today), todayCell.getText().toString());
        // Today's cell uses shape_waku_today, while another unselected day uses plain waku.
        assertEquals(R.drawable.shape_waku_today, shadowOf(todayCell.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.waku, shadowOf(cell(main, 2, other).getBackground()).getCreatedFromResId());

        LinearLayout moods = (LinearLayout) cell(main, 3, today);
        // Today has two entries, so there are two mood views. Mood "3" is drawn as an image, and
        // mood "105" as text from icon_array.
        assertEquals(2, moods.getChildCount());
        assertTrue(moods.getChildAt(0) instanceof ImageView);
        assertEquals(main.getResources().getStringArray(R.array.icon_array)[5],
                ((TextView) moods.getChildAt(1)).getText().toString());
        assertEquals(1, ((LinearLayout) cell(main, 3, other)).getChildCount());

        assertEquals(2, list(main).getAdapter().getItemCount());
        // The 20:00 entry is listed above the 10:00 one.
        assertEquals("evening", firstContent(main));
    }

    @Test
    public void tappingDayListsItsEntriesAndLongPressOpensNewEntry() {
        MainActivity main = startWithEntries();
        // Tapping a day filters the list to that day and gives its cell the selected background.
        // Tapping today afterwards restores the other cell's plain background.
        cell(main, 2, other).performClick();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("other day", firstContent(main));
        assertEquals(R.drawable.shape_waku_select_today,
                shadowOf(cell(main, 2, other).getBackground()).getCreatedFromResId());

        cell(main, 2, today).performClick();
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals(R.drawable.waku, shadowOf(cell(main, 2, other).getBackground()).getCreatedFromResId());

        // A long press starts the new-entry screen for that day. Year, month and day are passed as
        // strings, with the month one-based (MONTH + 1), and the picture is empty.
        cell(main, 2, other).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDairyActivity.class.getName(), intent.getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), intent.getStringExtra("selectedYear"));
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), intent.getStringExtra("selectedMonth"));
        assertEquals(date(0, other).substring(6), intent.getStringExtra("selectedDay"));
        assertEquals("", intent.getStringExtra("picture"));
    }

    @Test
    public void monthViewListsWholeMonth() {
        // With type "0", the list keeps all three entries of the month even after a day is tapped.
        app.getSharedPreferences("view_setting", Context.MODE_PRIVATE).edit().putString("type", "0").commit();
        MainActivity main = startWithEntries();
        assertEquals(3, list(main).getAdapter().getItemCount());
        cell(main, 2, other).performClick();
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void swipeChangesMonth() {
        MainActivity main = startWithEntries();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // After adding a month, DAY_OF_MONTH is clamped if needed, so the day is always valid in
        // the next month.
        addEntry(date(1, next.get(Calendar.DAY_OF_MONTH)), "08:00", "2", "next month", "", "");

        // A leftward drag (negative dx) moves forward one month. The two rightward drags below go
        // back to this month and then to the previous one.
        fling(main, -300);
        assertEquals(title(1), main.getSupportActionBar().getTitle());
        assertEquals(6, ((TableLayout) main.findViewById(R.id.calendar_table_2)).getChildCount());
        assertEquals("1", ((TextView) cell(main, 2, 1, 1)).getText().toString());
        assertEquals(1, ((LinearLayout) cell(main, 3, 1, next.get(Calendar.DAY_OF_MONTH))).getChildCount());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("next month", firstContent(main));

        fling(main, 300);
        fling(main, 300);
        assertEquals(title(-1), main.getSupportActionBar().getTitle());
        assertEquals("1", ((TextView) cell(main, 2, -1, 1)).getText().toString());
        // The previous month has no entries, so its list is empty.
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    /** A quick horizontal drag across the grid, starting on one of its cells. */
    private static void fling(MainActivity main, int dx) {
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.calendar_frame);
        View start = cell(main, 2, 15);
        int[] f = new int[2];
        int[] c = new int[2];
        frame.getLocationInWindow(f);
        start.getLocationInWindow(c);
        // Events are sent to the frame, so the cell's window position is converted into the
        // frame's own coordinates.
        float x = c[0] - f[0] + start.getWidth() / 2f;
        float y = c[1] - f[1] + start.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The idle lets the month change posted after ACTION_UP take effect before the caller
        // asserts.
        idle(100);
    }

    @Test
    public void resumeCountShowsReviewHintAndCommentDialogsOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Starting with the counter at 100 shows three dialogs, in this order: review, hint,
        // comment.
        prefs.edit().putInt("COMMENT_VIEW", 100).commit();
        MainActivity main = startMain().get();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        AlertDialog review = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        AlertDialog hint = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        AlertDialog comment = (AlertDialog) ShadowDialog.getShownDialogs().get(2);
        assertEquals(main.getString(R.string.review_title), shadowOf(review).getTitle().toString());
        assertEquals(main.getString(R.string.hint), shadowOf(hint).getTitle().toString());
        assertEquals(main.getString(R.string.my_comment), shadowOf(comment).getMessage().toString());
        // Each start adds one to COMMENT_VIEW and sets isShow5Star.
        assertEquals(101, prefs.getInt("COMMENT_VIEW", 0));
        assertTrue(prefs.getBoolean("isShow5Star", false));

        // The positive buttons of both the comment and the review dialogs open the app's market
        // page.
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("market://details?id=mo.in.en.diary",
                shadowOf(main).getNextStartedActivity().getDataString());
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("market://details?id=mo.in.en.diary",
                shadowOf(main).getNextStartedActivity().getDataString());
        hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The hint's negative button stores IS_SHOW_HINT1 as false.
        assertFalse(prefs.getBoolean("IS_SHOW_HINT1", true));

        startMain();
        // The shown-dialog list still holds three, so the start at count 102 showed no further
        // dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(102, prefs.getInt("COMMENT_VIEW", 0));
    }
}
