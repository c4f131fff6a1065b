/*
 * Drives TopActivity through its three start paths: the first-launch theme chooser, the password
 * lock and the top picture. Each test writes default preferences before building the activity,
 * because TopActivity reads them during setup. Results are read back through the preferences it
 * writes, the next activity it starts, its finishing state and the dialogs that ShadowDialog
 * records, with idle or waitFor letting queued work run before each check.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mo.in.en.diary.Utils.ThemeColors;

public class TopActivityTest extends DiaryTestBase {

    @Test
    public void firstLaunchChoosesThemeAndOpensMainScreen() {
        // No isSelsectedTheme preference is set, so setup opens the theme chooser, a list dialog
        // with four rows.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, themes.getListView().getAdapter().getCount());

        // Choosing row 2 should store THEME 2, mark the theme as chosen and paint rootLayout with
        // ThemeColors.COLORS[2][1]. idle(1000) runs what the main looper has due within a second,
        // and MainActivity is expected to have been started by then.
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

    /**
     * Setting isSelsectedTheme skips the chooser, so the latest dialog is the password prompt;
     * lock is on and the password is "4321".
     */
    private TopActivity startLocked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSelsectedTheme", true)
                .putBoolean("lock", true).putString("pass", "4321").commit();
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    /**
     * Types into the mypass field of whatever dialog is latest and presses its positive button. It
     * returns that dialog so a caller can tell it apart from the one shown next.
     */
    private static AlertDialog enterPassword(String pass) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mypass)).setText(pass);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        return dialog;
    }

    @Test
    public void lockRightPasswordOpensMainScreen() {
        TopActivity top = startLocked();
        // Even after two seconds, the locked screen starts nothing until a password is given.
        idle(2000);
        assertNull(shadowOf(top).getNextStartedActivity());

        enterPassword("4321");

        assertEquals(MainActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // A right password opens MainActivity and also finishes TopActivity.
        assertTrue(top.isFinishing());
    }

    @Test
    public void lockWrongPasswordAsksAgainAndCancelCloses() {
        TopActivity top = startLocked();
        // The first wrong try starts nothing.
        enterPassword("6789");
        assertNull(shadowOf(top).getNextStartedActivity());
        // A second wrong try; first is the dialog it was typed into.
        AlertDialog first = enterPassword("1111");

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password is answered by a new dialog rather than by the old one reused: the old
        // one is closed and the new one shows invalid_pass in its msg field.
        assertTrue(again != first && again.isShowing() && !first.isShowing());
        assertEquals(top.getString(R.string.invalid_pass),
                ((TextView) again.findViewById(R.id.msg)).getText().toString());
        assertNull(shadowOf(top).getNextStartedActivity());

        // Cancelling the retry finishes TopActivity without ever starting MainActivity.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(top.isFinishing());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the picture itself
    public void topPictureIsTopbackOrDefault() throws Exception {
        // With the theme chosen and no TOPBACK set, topIV shows the drawable top.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSelsectedTheme", true).commit();
        TopActivity plain = Robolectric.buildActivity(TopActivity.class).setup().get();
        ImageView image = (ImageView) plain.findViewById(R.id.topIV);
        assertEquals(R.drawable.top, shadowOf(image.getDrawable()).getCreatedFromResId());

        // A 40 by 30 solid red PNG is written under external storage, and TOPBACK is set to its
        // absolute path.
        File picture = new File(storage, "top-back.png");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("TOPBACK", picture.getAbsolutePath()).commit();
        final ImageView chosen = (ImageView) Robolectric.buildActivity(TopActivity.class).setup().get()
                .findViewById(R.id.topIV);
        // The drawable is not yet a bitmap when setup returns, so waitFor lets background work and
        // the main looper run until one appears. A red centre pixel proves that the file itself is
        // shown, not the default picture.
        waitFor(() -> chosen.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) chosen.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
