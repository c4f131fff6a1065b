/*
 * Tests the gallery page opened from the navigation drawer. It is a three-column grid of every
 * picture in diary entries across months, and tapping an item opens ViewPhotosActivity with the
 * full list and the tapped position. Pictures stored outside .Photo are copied into it in the
 * background. The grid still appears when .Photo is a file instead of a folder. picture writes
 * each file with its own name as content, so a copy's length can be checked against that name.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GalleryPageTest extends MainScreenTest {

    private String picture(String dir, String name) throws Exception {
        File file = new File(storage + dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return "file:///" + file.getAbsolutePath();
    }

    private static RecyclerView openGallery(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.view_gallery, 0);
        // The idle gives the page switch and the adapter time to fill the grid.
        idle(500);
        return (RecyclerView) main.findViewById(android.R.id.list);
    }

    @Test
    public void gridOfEveryEntryPictureOpensViewer() throws Exception {
        MainActivity main = startMain().get();
        String a = picture("/3Q/Diary/.Photo", "a.jpg");
        String b = picture("/3Q/Diary/.Photo", "b.jpg");
        String c = picture("/3Q/Diary/.Photo", "c.jpg");
        addEntry(date(0, 5), "10:00", "1", "two", a + "-/-" + b + "-/-", "");
        addEntry(date(-2, 5), "10:00", "1", "one", c + "-/-", "");
        // The entry without pictures adds nothing, which leaves three items: a and b from this
        // month, and c from two months back.
        addEntry(date(0, 6), "10:00", "1", "none", "", "");

        RecyclerView grid = openGallery(main);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.view_gallery), main.getSupportActionBar().getTitle());

        grid.getChildAt(2).findViewById(R.id.thumbImage).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPhotosActivity.class.getName(), viewer.getComponent().getClassName());
        // The list holds a, b and c in that order: this month's pictures come before the older
        // entry's picture, and the third item is at position 2.
        assertEquals(new ArrayList<>(Arrays.asList(a, b, c)), viewer.getStringArrayListExtra("pictureList"));
        assertEquals(2, viewer.getIntExtra("SelectedPosition", -1));
        assertFalse(viewer.getBooleanExtra("isEdit", true));
    }

    @Test
    public void picturesOutsidePhotoFolderAreCopiedIn() throws Exception {
        MainActivity main = startMain().get();
        String outside = picture("/DCIM", "far.jpg");
        addEntry(date(0, 5), "10:00", "1", "far", outside + "-/-", "");

        RecyclerView grid = openGallery(main);
        assertEquals(1, grid.getAdapter().getItemCount());
        final File copy = new File(storage + "/3Q/Diary/.Photo/far.jpg");
        // The copy is written in the background; its length must equal the 7 characters of
        // "far.jpg".
        waitFor(() -> copy.length() == "far.jpg".length());
    }

    @Test
    public void unreadablePhotoFolderStillShowsTheGrid() throws Exception {
        MainActivity main = startMain().get();
        String outside = picture("/DCIM", "far.jpg");
        addEntry(date(0, 5), "10:00", "1", "far", outside + "-/-", "");
        new File(storage, "3Q/Diary/.Photo").delete();
        picture("/3Q/Diary", ".Photo"); // a file where the folder should be

        // The grid still shows the one picture. copyPhoto is then called directly with .Photo
        // blocked, and the test passes only if that call returns without throwing.
        assertEquals(1, openGallery(main).getAdapter().getItemCount());
        ((AFApplication) app).copyPhoto(outside);
    }
}
