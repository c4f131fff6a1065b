/*
 * Tests the calendar D_Main and holds the static helpers that the other Old*Test classes import.
 * The helpers build and reopen screens, seed entries through the old editor, read rows back from
 * the database, press views by their label, drive list popups and dialogs, and replay a camera
 * result across recreation. Each action helper ends with idle(100), so callers can assert right
 * after it. The tests cover the calendar grid and day list, month swipes, the buttons and popup
 * items, the rating and version dialogs, and state kept across recreation.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The old calendar D_Main; its static helpers serve the other Old*Test classes too. */
public class OldMainTest extends DiaryTestBase {

    /** The old calendar as the old app opens it; its first start adds the picture column. */
    static ActivityController<D_Main> startMain() {
        // setup drives the activity through create, start and resume, so its views are ready as
        // soon as the controller returns.
        return Robolectric.buildActivity(D_Main.class).setup();
    }

    /** Back to a screen after another one was on top. */
    static void reopen(ActivityController<?> screen) {
        // Runs the full lifecycle back to resumed, so the code that reloads the screen on restart
        // and resume runs as it would on a device.
        screen.pause().stop().restart().start().resume();
        idle(100);
    }

    /** The extras D_Main's new-entry button passes, for another date. */
    static Intent entryFor(Calendar day) {
        // All values are strings, and the month is Calendar.MONTH plus one; a Calendar with MONTH
        // 10 gives "11". An empty picture means no photo.
        return new Intent(RuntimeEnvironment.getApplication(), D_NewDairy.class)
                .putExtra("selectedYear", "" + day.get(Calendar.YEAR)).putExtra("selectedMonth", "" + (day.get(Calendar.MONTH) + 1))
                .putExtra("selectedDay", "" + day.get(Calendar.DATE)).putExtra("picture", "");
    }

    /** Writes and saves an entry in the old editor started with the given intent (weather loaded first, if a city is set). */
    static void saveEntry(Intent start, String text) throws Exception {
        final D_NewDairy editor = Robolectric.buildActivity(D_NewDairy.class, start).setup().get();
        // With no city saved, the editor opens a city dialog, which is dismissed here. With a city
        // saved, the save waits until the temperature text is filled, so the row stores the loaded
        // weather.
        if (PreferenceManager.getDefaultSharedPreferences(editor).getString("woeid", "").isEmpty()) {
            ShadowDialog.getLatestDialog().dismiss();
        } else {
            waitFor(() -> ((TextView) editor.findViewById(R.id.temp)).length() > 0);
        }
        ((TextView) editor.findViewById(R.id.dairyContent)).setText(text);
        editor.findViewById(R.id.add).performClick();
        idle(100);
    }

    /** The saved entry with this text, by column, or null. */
    static Map<String, String> entry(String content) {
        D_DBHelper db = new D_DBHelper(RuntimeEnvironment.getApplication());
        // Scans the cursor and keeps the last row whose content equals the text, so with duplicate
        // texts the later row wins; if none match, the result is null.
        Cursor cur = db.getData(null);
        Map<String, String> row = null;
        while (cur.moveToNext()) {
            if (content.equals(cur.getString(cur.getColumnIndex("content")))) {
                row = new HashMap<>();
                for (String column : cur.getColumnNames()) {
                    // Every column is copied as a string into the map, so values stay readable
                    // after the cursor and helper close below.
                    row.put(column, cur.getString(cur.getColumnIndex(column)));
                }
            }
        }
        cur.close();
        db.close();
        return row;
    }

    /** Presses the view showing this text or description. */
    static void press(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the string resource against both visible text and content description and clicks
        // the first match. With no match, found.get(0) throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text),
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle(100);
    }

    /** Opens the popup of a list row and chooses the item; the old popup has photos, share, edit and delete. */
    static void popup(ListView list, int position, int itemId) {
        // populateItems lays out the rows so that getChildAt works; position is a child index
        // among the laid-out rows.
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(R.id.popmenu).performClick();
        idle(100);
        // The popup opens in its own window; the last registered root is taken as the newest one,
        // which is the popup.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView items = viewIn(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]), ListView.class);
        ListAdapter menu = items.getAdapter();
        // Fails fast if the menu does not have exactly four items.
        assertEquals(4, menu.getCount());
        for (int i = 0; i < menu.getCount(); i++) {
            // Clicks the entry whose menu id matches, by its position in the adapter; if no id
            // matches, nothing is clicked.
            if (((MenuItem) menu.getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle(100);
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T viewIn(View root, Class<T> type) {
        // Checks the root itself before its children and descends only into ViewGroups, returning
        // null if no view of the type is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = viewIn(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The camera's picture comes back after Android recreated the screen, as it may while the camera is open. */
    static String pictureAcrossRecreation(ActivityController<? extends Activity> screen) {
        // The screen must already have started the capture. The intent is taken before recreate,
        // so the result is delivered to the new instance against the request made by the old one.
        Intent capture = shadowOf(screen.get()).getNextStartedActivity();
        screen.recreate();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Returns the output URI from the capture intent, which callers compare with the picture
        // extra or the shown photos.
        return capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
    }

    /** Chooses the camera in an old editor's photo dialog. */
    static void editorCamera(Activity editor) {
        press(editor, R.string.popup_photos);
        // Item 0 of the dialog's list is the camera; OldNewDairyTest uses item 1 for a gallery
        // pick.
        viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
    }

    /**
     * Presses the positive button of the newest alert dialog and lets the resulting work run.
     */
    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static View cell(D_Main main, int table, int day) {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Columns start on Sunday, because DAY_OF_WEEK is 1 for Sunday. If the 1st falls on a
        // Wednesday (4), day 10 gives i = 12, which is row 1, column 5: a Friday.
        int i = first.get(Calendar.DAY_OF_WEEK) - 2 + day;
        return ((TableRow) ((TableLayout) main.findViewById(table)).getChildAt(i / 7)).getChildAt(i % 7);
    }

    private static void swipe(View frame, float from, float to) {
        // All three events share one timestamp and y = 1; only x changes, so the frame sees a
        // purely horizontal drag.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 1, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 1, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 1, 0));
    }

    @Test
    public void calendarShowsMoodsListsDayOrMonthTouchAndSwipe() throws Exception {
        ActivityController<D_Main> screen = startMain();
        D_Main main = screen.get();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);
        // Picks a second day in the same month: the 1st, or the 2nd when today is the 1st.
        int other = today == 1 ? 2 : 1;
        main.findViewById(R.id.write_dariy).performClick();
        // The first entry goes through the real new-entry button, so its intent is exercised too.
        saveEntry(shadowOf(main).getNextStartedActivity(), "first today");
        saveEntry(entryFor(now), "second today");
        Calendar otherDay = (Calendar) now.clone();
        otherDay.set(Calendar.DATE, other);
        saveEntry(entryFor(otherDay), "other day");
        reopen(screen);

        String title = year + "." + month;
        assertEquals(title, ((TextView) main.findViewById(R.id.year_month)).getText().toString());
        // The month is laid out in six week rows.
        assertEquals(6, ((TableLayout) main.findViewById(R.id.calendar_table_2)).getChildCount());
        // calendar_table_3 holds one child view per entry on that day: two for today and one for
        // the other day.
        assertEquals(2, ((ViewGroup) cell(main, R.id.calendar_table_3, today)).getChildCount());
        assertEquals(1, ((ViewGroup) cell(main, R.id.calendar_table_3, other)).getChildCount());
        assertEquals(Color.BLUE, ((TextView) cell(main, R.id.calendar_table_2, today)).getCurrentTextColor());
        ListView list = (ListView) main.findViewById(R.id.data_list);
        // By default the list shows only today's two entries.
        assertEquals(2, list.getAdapter().getCount());

        View otherCell = cell(main, R.id.calendar_table_2, other);
        // A single down touch on a day cell selects it, and the list is rebuilt with just that
        // day's entry.
        otherCell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list = (ListView) main.findViewById(R.id.data_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("other day", ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));

        View frame = main.findViewById(R.id.calendar_frame);
        // Dragging from x 300 to 50 moves to the next month, which has no entries; dragging 50 to
        // 300 returns to this month.
        swipe(frame, 300, 50);
        now.add(Calendar.MONTH, 1);
        assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1),
                ((TextView) main.findViewById(R.id.year_month)).getText().toString());
        assertEquals(6, ((TableLayout) main.findViewById(R.id.calendar_table_2)).getChildCount());
        assertEquals(0, ((ListView) main.findViewById(R.id.data_list)).getAdapter().getCount());
        swipe(frame, 50, 300);
        assertEquals(title, ((TextView) main.findViewById(R.id.year_month)).getText().toString());

        // view_setting type "0" switches the list to the whole month, so after reopening it shows
        // all three entries.
        main.getSharedPreferences("view_setting", 0).edit().putString("type", "0").commit();
        reopen(screen);
        assertEquals(3, ((ListView) main.findViewById(R.id.data_list)).getAdapter().getCount());
    }

    @Test
    public void buttonsOpenScreensAndPopupViewsSharesEditsDeletes() throws Exception {
        ActivityController<D_Main> screen = startMain();
        D_Main main = screen.get();
        press(main, R.string.list);
        assertEquals(D_DiaryList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        press(main, R.string.settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        press(main, R.string.camera);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        // The capture target is a file under the storage directory with a "diary_" name prefix.
        assertTrue(photo, photo.startsWith("file://" + storage + "/3Q/Diary/Photo/diary_"));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent withPhoto = shadowOf(main).getNextStartedActivity();
        assertEquals(D_NewDairy.class.getName(), withPhoto.getComponent().getClassName());
        assertEquals(photo, withPhoto.getStringExtra("picture"));
        saveEntry(withPhoto, "with photo");
        reopen(screen);

        ListView list = (ListView) main.findViewById(R.id.data_list);
        popup(list, 0, R.id.item01);
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPhotosActivity.class.getName(), photos.getComponent().getClassName());
        // The stored picture value is the URI followed by "-/-", and the photo viewer receives it
        // in that stored form.
        assertEquals(photo + "-/-", photos.getStringExtra("picture"));
        popup(list, 0, R.id.item02);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("with photo", share.getStringExtra(Intent.EXTRA_TEXT));
        popup(list, 0, R.id.item03);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(D_EditDairy.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the row's id and date as strings, which is how D_EditDairy finds
        // the entry.
        assertEquals(entry("with photo").get("id"), edit.getStringExtra("id"));
        assertEquals(entry("with photo").get("date"), edit.getStringExtra("date"));
        popup(list, 0, R.id.item04);
        clickOk();
        assertNull(entry("with photo"));
        assertEquals(0, ((ListView) main.findViewById(R.id.data_list)).getAdapter().getCount());
    }

    @Test
    public void commentDialogOnTwentyFirstStartThenVersionDialogOnceOnRestart() {
        // With the start counter preset to 20, this start is expected to show the comment dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("COMMENT_VIEW", 20).commit();
        ActivityController<D_Main> screen = startMain();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.get().getString(R.string.my_comment), shadowOf(comment).getMessage().toString());
        clickOk();
        // Pressing OK in the comment dialog opens the app's store page.
        assertEquals("market://details?id=mo.in.en.diary", shadowOf(screen.get()).getNextStartedActivity().getDataString());

        // The next return to the screen shows the version dialog, whose OK opens the same page. A
        // further return shows no newer dialog, so it appears only once.
        reopen(screen);
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(version.findViewById(R.id.new_ver_title) != null);
        clickOk();
        assertEquals("market://details?id=mo.in.en.diary", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        reopen(screen);
        assertEquals(version, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraPictureAndShownMonthSurviveRecreation() {
        ActivityController<D_Main> screen = startMain();
        // Swiping to next month before the camera makes the expected month differ from today's, so
        // a lost month shows up after recreation.
        swipe(screen.get().findViewById(R.id.calendar_frame), 300, 50);
        press(screen.get(), R.string.camera);
        String photo = pictureAcrossRecreation(screen);
        Intent withPhoto = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(photo, withPhoto.getStringExtra("picture"));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals("" + (next.get(Calendar.MONTH) + 1), withPhoto.getStringExtra("selectedMonth"));
    }
}
