/*
 * Follows the profile editor from the drawer header's edit button to the drawer header again. A
 * nickname with spaces and a gallery photo are entered, and saving must finish the screen, show a
 * toast and store the trimmed nickname and the photo URI in the default preferences. The header
 * view is captured before the profile is edited, and MainActivity is then cycled back to the
 * front; that same header must now show the new name and the red photo.
 */
package mo.in.en.diary;

import static mo.in.en.diary.SettingActivityTest.redPicture;
import static mo.in.en.diary.SettingActivityTest.showsRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends DiaryTestBase {

    @Test
    public void nicknameAndPhotoAreSavedAndShownInTheDrawerHeader() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The header is looked up once here and read again at the end, so the assertions check
        // that MainActivity updates this existing view.
        View header = ((NavigationView) main.get().findViewById(R.id.navigation_view)).getHeaderView(0);
        header.findViewById(R.id.edit_my_photo).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.nicknameET)).setText(" Mimi ");
        profile.findViewById(R.id.profilePhotoIV).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.fromFile(redPicture(new File(storage, "DCIM/me.png")));
        // The gallery result is delivered straight to the pick request with a file URI to a red
        // PNG, and this URI string is what MY_PHOTO must hold.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        profile.findViewById(R.id.profileSaveBtn).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Mimi", prefs.getString("MY_NICKNAME", ""));
        assertEquals(photo.toString(), prefs.getString("MY_PHOTO", ""));

        // Bringing MainActivity back through pause, stop, restart and resume is what makes the
        // header reload the saved profile; the photo is polled because it appears later than the
        // name.
        main.pause().stop().restart().resume();
        assertEquals("Mimi", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        waitFor(() -> showsRed((ImageView) header.findViewById(R.id.my_photo)));
    }
}
