/*
 * Adds entries in this month, last month and the same month a year ago, then switches the main
 * screen to the list page. It checks that the title and the row count follow the month as the
 * previous and next buttons move it.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class ListPageTest extends MainScreenTest {

    @Test
    public void listShowsMonthEntriesWithPreviousAndNext() {
        MainActivity main = startMain().get();
        addEntry(date(0, 3), "10:00", "1", "third", "", "");
        addEntry(date(0, 12), "08:00", "2", "twelfth", "", "");
        addEntry(date(-1, 20), "08:00", "2", "last month", "", "");
        // The year-old entry has this month's number, so the count of 2 below shows the list
        // filters by year as well as month.
        addEntry(date(-12, 3), "08:00", "2", "a year ago", "", "");
        shadowOf(main).clickMenuItem(R.id.action_change);
        idle(300);
        View page = main.getSupportFragmentManager().findFragmentByTag("DiaryListFragment").getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(title(0), main.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        // Lets the RecyclerView lay out its children before they are read by index.
        idle(100);
        // "twelfth" is the first child although "third" was added first, so the later day is
        // listed on top.
        assertEquals("twelfth", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals("12", ((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString());

        page.findViewById(R.id.goPre).performClick();
        assertEquals(title(-1), main.getSupportActionBar().getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
        idle(100);
        assertEquals("last month", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());

        // Two steps forward from last month land on next month, which has no entries.
        page.findViewById(R.id.goNext).performClick();
        page.findViewById(R.id.goNext).performClick();
        assertEquals(title(1), main.getSupportActionBar().getTitle());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
