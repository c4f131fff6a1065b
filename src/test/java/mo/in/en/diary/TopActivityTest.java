package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mo.in.en.diary.Utils.ThemeColors;

public class TopActivityTest extends DiaryTestBase {

    @Test
    public void firstLaunchChoosesThemeAndOpensMainScreen() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, themes.getListView().getAdapter().getCount());

        shadowOf(themes.getListView()).performItemClick(2);
        idle(1000);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(top);
        assertEquals(2, prefs.getInt("THEME", 0));
        assertTrue(prefs.getBoolean("isSelsectedTheme", false));
        ColorDrawable background = (ColorDrawable) top.findViewById(R.id.rootLayout).getBackground();
        assertEquals(android.graphics.Color.parseColor(ThemeColors.COLORS[2][1]), background.getColor());
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
