/*
 * Drives the menu rows of OthersActivity under Robolectric and checks each click by the dialog it
 * shows or by the intent it starts. row() builds the activity lazily and shares it through the
 * others field. next() reads started intents from that same instance, so a test must call row()
 * before next(). The code row is tested on its own, with a wrong code that must leave the ads
 * setting as it was.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu rows, version dialog, store, help, mail, invite, social links and the code check. */
public class OthersActivityTest extends DiaryTestBase {

    /**
     * Set on the first row() call and reused for every later row and intent check in the same
     * test; JUnit makes a new test object for each test method, so each test starts with none.
     */
    private OthersActivity others;

    /**
     * Returns the i-th child of the listLL container, first building and setting up the activity
     * if it is still null; index 0 is the version row and 4 the code row, as the tests below use
     * them.
     */
    private View row(int i) {
        others = others != null ? others : Robolectric.buildActivity(OthersActivity.class).setup().get();
        return ((ViewGroup) others.findViewById(R.id.listLL)).getChildAt(i);
    }

    /**
     * Runs idle(100) first, then takes the oldest started intent not yet read; each call consumes
     * one intent and returns null when none is left.
     */
    private Intent next() {
        idle(100);
        return shadowOf(others).getNextStartedActivity();
    }

    @Test
    public void rowsShowVersionOpenStoreHelpMailInviteAndSocialPages() throws Exception {
        row(0).performClick();
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(versionName == null || versionName.isEmpty());
        assertEquals("Version " + versionName,
                ((TextView) version.findViewById(R.id.new_ver_title)).getText().toString());
        version.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The version dialog's positive button opens the same store page that the review row opens
        // next.
        assertEquals("market://details?id=mo.in.en.diary", next().getDataString());

        row(1).performClick();
        Intent review = next();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=mo.in.en.diary", review.getDataString());

        row(2).performClick();
        Intent help = next();
        assertEquals(AFWebView.class.getName(), help.getComponent().getClassName());
        assertEquals("http://diaryapp.example/useage/", help.getStringExtra("url"));
        assertEquals(others.getString(R.string.help), help.getStringExtra("title"));

        row(3).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Row 4 is skipped here because it opens the code dialog that wrongCodeKeepsAds tests.
        row(5).performClick();
        assertEquals(MyAppInviteActivity.class.getName(), next().getComponent().getClassName());

        int[] labels = {R.string.facebook, R.string.google_plus, R.string.twitter};
        String[] hosts = {"www.facebook.com", "plus.google.com", "twitter.com"};
        // The social buttons are found by their label text anywhere in the window, not by row
        // index, and the page each one opens must have the host at the same index in hosts.
        for (int i = 0; i < labels.length; i++) {
            ArrayList<View> button = new ArrayList<>();
            others.getWindow().getDecorView().findViewsWithText(button, others.getString(labels[i]), View.FIND_VIEWS_WITH_TEXT);
            button.get(0).performClick();
            Intent page = next();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(hosts[i], page.getData().getHost());
        }
    }

    @Test
    public void wrongCodeKeepsAds() {
        row(4).performClick();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.codeET)).setText("not a code");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The true default means a missing AD_VIEW key also passes: the rejected code must leave
        // the flag unset or true and must show no toast at all.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(others).getBoolean("AD_VIEW", true));
        assertNull(ShadowToast.getLatestToast());
    }
}
