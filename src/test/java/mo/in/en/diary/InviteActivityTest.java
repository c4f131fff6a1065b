/*
 * Checks the invite screen when it gets no invitation. After setup it shows the failure toast and
 * leaves AD_VIEW true; a missing AD_VIEW also passes because true is the default read. Its start
 * button, the first touchable view, opens TopActivity and finishes the screen.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** No invitation from the stand-in gives the failure toast; the button goes to the top screen. */
public class InviteActivityTest extends DiaryTestBase {

    @Test
    public void noInvitationShowsFailureAndButtonOpensTop() {
        // setup() runs the activity through create, start and resume, so the toast has already
        // been shown when the first assertion runs.
        MyAppInviteActivity invite = Robolectric.buildActivity(MyAppInviteActivity.class).setup().get();

        assertEquals(invite.getString(R.string.invited_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(invite).getBoolean("AD_VIEW", true));

        // The button is taken as the first touchable view under the content root rather than by an
        // id.
        Button start = (Button) invite.findViewById(android.R.id.content).getTouchables().get(0);
        start.performClick();
        assertEquals(TopActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        assertTrue(invite.isFinishing());
    }
}
