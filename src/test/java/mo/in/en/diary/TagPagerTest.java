/*
 * Checks the tag page that the drawer's view_tag item opens on the main screen. The page must show
 * one tab per tag, with the tag's colour as an SRC_IN tint on the tab icon, and one list fragment
 * per tag holding only the entries with that tag_id. When tag_tb has been emptied, opening the
 * page must show the no_tag toast and no tabs. Screen and entry helpers come from MainScreenTest.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;

public class TagPagerTest extends MainScreenTest {

    /**
     * Triggers the drawer item directly and idles so that the tabs and pages exist before the
     * checks run.
     */
    private static void openTags(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.view_tag, 0);
        idle(300);
    }

    @Test
    public void tabPerTagTintedWithItsEntries() {
        MainActivity main = startMain().get();
        // Two entries carry tag 1, one carries tag 2 and one has an empty tag, so the expected
        // counts are 2, 1 and 0, and the untagged entry appears on no page.
        addEntry(date(0, 2), "10:00", "1", "daily one", "", "1");
        addEntry(date(-3, 5), "10:00", "1", "daily two", "", "1");
        addEntry(date(0, 4), "10:00", "1", "at work", "", "2");
        addEntry(date(0, 6), "10:00", "1", "no tag", "", "");
        openTags(main);

        // The indicator's first child holds the tabs; each tab's left compound drawable must carry
        // a filter equal to a new SRC_IN filter built from the tag's colour.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        String[] names = {main.getString(R.string.tag1), main.getString(R.string.tag2), main.getString(R.string.tag3)};
        String[] colors = {"#ff69b4", "#007bbb", "#ffa500"};
        int[] counts = {2, 1, 0};
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(names[i], tab.getText().toString());
            assertEquals(new PorterDuffColorFilter(Color.parseColor(colors[i]), PorterDuff.Mode.SRC_IN),
                    tab.getCompoundDrawables()[0].getColorFilter());
        }
        int pages = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments whose arguments have TYPE 1 count as tag pages; TAG is a one-based
            // string, so tag - 1 indexes counts, and every page must hide its goPre button.
            if (f.getArguments() != null && f.getArguments().getInt("TYPE") == 1) {
                int tag = Integer.parseInt(f.getArguments().getString("TAG"));
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                assertEquals(counts[tag - 1], list.getAdapter().getItemCount());
                assertEquals(View.GONE, f.getView().findViewById(R.id.goPre).getVisibility());
                pages++;
            }
        }
        assertEquals(3, pages);
        assertEquals(main.getString(R.string.dairy_tag), main.getSupportActionBar().getTitle());
    }

    @Test
    public void noTagsShowsToast() {
        MainActivity main = startMain().get();
        DatabaseHelper db = new DatabaseHelper(app);
        // Deleting every row of tag_tb leaves the page no tags to show.
        db.getWritableDatabase().delete("tag_tb", null, null);
        db.close();
        openTags(main);
        assertEquals(main.getString(R.string.no_tag), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildCount());
    }
}
