/*
 * Exercises the popup menu of each diary entry. Entries are saved with NewDairyActivityTest
 * helpers, a new MainActivity shows them, and popup() opens a row's menu window and clicks an item
 * by its id. Each item is then checked by the intent it starts, the toast it shows or the rows
 * left in the database and the adapter. The last test keeps a hand-bound row alive across a delete
 * and checks that its photo and delete actions still act on its own entry.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.latestDialog;
import static mo.in.en.diary.NewDairyActivityTest.onlyRow;
import static mo.in.en.diary.NewDairyActivityTest.picture;
import static mo.in.en.diary.NewDairyActivityTest.press;
import static mo.in.en.diary.NewDairyActivityTest.saveEntry;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;

public class PopupMenuTest extends DiaryTestBase {

    /** Opens the popup of the first entry of the shown list and picks an item. */
    static void popup(Activity main, int itemId) {
        // Only the first child of recycler_view is used, so the list must already show at least
        // one bound row.
        popup(((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0), itemId);
    }

    /** Opens the popup of this row and picks an item. */
    static void popup(View row, int itemId) {
        row.findViewById(R.id.popmenu).performClick();
        idle(100);
        // The popup opens in its own window, so after the idle the newest view root is taken as
        // that window and searched for its ListView.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView items = findList(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
        // Every position whose MenuItem id matches is clicked; an id that is absent clicks
        // nothing, and the mistake then shows only in the caller's later assertions.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        idle(100);
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null when there is
     * none; the loop stops as soon as one child subtree yields a list, and views that are not
     * ViewGroups end the recursion.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void popupOpensPhotosShareEditLocationAndDeletes() throws Exception {
        startMain(false);
        String photo = picture(storage + "/DCIM/p1.jpg").getPath();
        saveEntry("Sea day", photo, "Harbour");
        ContentValues row = onlyRow();
        // The MainActivity is built after the save, so the list it shows holds the saved entry.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        popup(main, R.id.item01);
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(row.getAsString("picture"), photos.getStringExtra("picture"));
        assertEquals("", photos.getStringExtra("selectedUri"));

        popup(main, R.id.item02);
        // Share starts a chooser, so the shared text is read from the intent wrapped in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sea day", share.getStringExtra(Intent.EXTRA_TEXT));

        popup(main, R.id.item03);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditDairyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(row.getAsString("id"), edit.getStringExtra("id"));
        assertEquals("Sea day", edit.getStringExtra("content"));

        popup(main, R.id.item05);
        Intent location = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals("Harbour", location.getStringExtra("location"));
        assertFalse(location.getBooleanExtra("isEditLocation", true));

        // Delete comes last because it empties both the table and the adapter, after which no row
        // is left for another popup(main, ...) call.
        popup(main, R.id.item04);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new DatabaseHelper(main).queryDiary(null).getCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void listPagePopupSaysWhenNoPhotoOrLocation() {
        startMain(false);
        saveEntry("Plain day", "", "");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.view_list, 0);
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DiaryListFragment").isVisible());

        popup(main, R.id.item01);
        assertEquals("This entry has no photo", ShadowToast.getTextOfLatestToast());
        popup(main, R.id.item05);
        assertEquals("This entry has no location", ShadowToast.getTextOfLatestToast());

        popup(main, R.id.item04);
        // The negative button cancels the delete, so the single row must survive.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, new DatabaseHelper(main).queryDiary(null).getCount());
    }

    @Test
    public void rowNotYetReboundAfterADeleteKeepsItsOwnEntry() throws Exception {
        startMain(false);
        for (String name : new String[] {"a", "b", "c"}) {
            saveEntry(name, picture(storage + "/DCIM/" + name + ".jpg").getPath(), "");
        }
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // An extra holder is created, bound by hand to position 2 (the third entry) and attached
        // to content_frame. It sits outside the RecyclerView's own rebinding, so it still shows
        // its old entry after the delete.
        RecyclerView.ViewHolder last = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(last, 2);
        ((ViewGroup) main.findViewById(R.id.content_frame)).addView(last.itemView);
        String name = ((TextView) last.itemView.findViewById(R.id.content)).getText().toString();
        // Deletes the entry of the list's first child, which is a different entry from the one
        // that last shows.
        popup(main, R.id.item04);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        ((ViewGroup) last.itemView.findViewById(R.id.photoLayout)).getChildAt(0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("picture").contains("/" + name + ".jpg"));
        popup(last.itemView, R.id.item04);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Two deletes out of three leave one entry, and it must not be the one last was showing.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(name.equals(onlyRow().getAsString("content")));
    }
}
