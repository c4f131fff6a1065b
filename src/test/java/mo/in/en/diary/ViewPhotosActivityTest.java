/*
 * Opens ViewPhotosActivity three ways: from a saved entry's row in the list, from a gallery intent
 * and from the editor in edit mode. A photo list travels as one string in which each path is
 * followed by "-/-". The viewer opens at the tapped position and offers delete only in edit mode.
 * On back it returns the photos that are left as file URLs, which the editor then shows and saves.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.newEntry;
import static mo.in.en.diary.NewDairyActivityTest.onlyRow;
import static mo.in.en.diary.NewDairyActivityTest.picture;
import static mo.in.en.diary.NewDairyActivityTest.saveEntry;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ViewPhotosActivityTest extends DiaryTestBase {

    /**
     * Joins three DCIM pictures made by NewDairyActivityTest.picture the way entries store them,
     * so the string ends with the separator.
     */
    String photos() throws Exception {
        StringBuilder joined = new StringBuilder();
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            joined.append(picture(storage + "/DCIM/" + name).getPath()).append("-/-");
        }
        return joined.toString();
    }

    static ViewPhotosActivity viewer(Intent intent) {
        ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, intent).setup().get();
        // Runs what the main looper has due within 100 ms before the pager is read.
        idle(100);
        return viewer;
    }

    static ViewPager pager(Activity viewer) {
        return (ViewPager) viewer.findViewById(R.id.viewPlipper);
    }

    static boolean canDelete(Activity viewer) {
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_delete) != null;
    }

    @Test
    public void entryAndGalleryPhotosOpenAtTheTappedOne() throws Exception {
        startMain(false);
        saveEntry("Three photos", photos(), "");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.photoLayout)).getChildAt(1).performClick();

        ViewPhotosActivity viewer = viewer(shadowOf(main).getNextStartedActivity());
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(1, pager(viewer).getCurrentItem());
        // Opened from the list, the viewer is read-only and has no delete item.
        assertFalse(canDelete(viewer));

        // A gallery intent passes the URLs as a list together with SelectedPosition, and the
        // viewer honours the position in the same way.
        Intent gallery = new Intent(app, ViewPhotosActivity.class).putExtra("isEdit", false)
                .putStringArrayListExtra("pictureList", new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg")))
                .putExtra("SelectedPosition", 1);
        assertEquals(1, pager(viewer(gallery)).getCurrentItem());
    }

    @Test
    public void photoDeletedInEditModeLeavesTheRestInTheEditor() throws Exception {
        startMain(false);
        String photos = photos();
        NewDairyActivity editor = newEntry(Calendar.getInstance(), photos);
        LinearLayout thumbnails = (LinearLayout) editor.findViewById(R.id.photoLayout);
        thumbnails.getChildAt(1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        // The editor asks for a result with request code 1021.
        assertEquals(1021, opened.requestCode);

        ViewPhotosActivity viewer = viewer(opened.intent);
        assertEquals(1, pager(viewer).getCurrentItem());
        assertTrue(canDelete(viewer));
        shadowOf(viewer).clickMenuItem(R.id.item_delete);
        assertEquals(2, pager(viewer).getAdapter().getCount());
        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        String[] all = photos.split("-/-");
        String rest = "file:///" + all[0] + "-/-file:///" + all[2] + "-/-";
        assertEquals(rest, shadowOf(viewer).getResultIntent().getStringExtra("picture"));

        // Handing the viewer's result back leaves two thumbnails, and saving stores the same
        // string.
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(2, thumbnails.getChildCount());
        editor.findViewById(R.id.add).performClick();
        assertEquals(rest, onlyRow().getAsString("picture"));
    }
}
