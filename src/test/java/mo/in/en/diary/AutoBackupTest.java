/*
 * Checks that saving an entry uploads the diary text and that entry's photo into the Dropbox
 * folder, but only when the IS_AUTO_BACKUP and IS_DROPBOX_LINKIN preferences are both on. With
 * auto backup off, nothing is uploaded. Both tests save through saveWithPhoto, which fills in and
 * submits the new-entry screen. The first test saves an older entry before switching backup on,
 * and that entry's picture must not reach Dropbox.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.newEntry;
import static mo.in.en.diary.NewDairyActivityTest.picture;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dropbox.core.android.Auth;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AutoBackupTest extends DiaryTestBase {

    /**
     * Opens the new-entry screen for the given day with the photo path attached, types the content
     * and presses add. It returns the activity so callers can check whether it finishes and what
     * it starts next.
     */
    NewDairyActivity saveWithPhoto(Calendar day, String content, String photo) {
        NewDairyActivity a = newEntry(day, photo);
        a.contentEditText.setText(content);
        a.findViewById(R.id.add).performClick();
        return a;
    }

    @Test
    public void savedDayEntryAndItsPicturesAreUploaded() throws Exception {
        startMain(false);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Saved while auto backup is still off, so the later upload must leave old.jpg out of
        // Dropbox's Photo folder.
        saveWithPhoto(yesterday, "Older day", picture(storage + "/3Q/Diary/.Photo/old.jpg").getPath());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("IS_AUTO_BACKUP", true).putBoolean("IS_DROPBOX_LINKIN", true).commit();
        Auth.startOAuth2Authentication(app, "key");
        File photo = picture(storage + "/3Q/Diary/.Photo/sea.jpg"); // where the camera leaves it
        NewDairyActivity a = saveWithPhoto(Calendar.getInstance(), "Sea day", photo.getPath());

        // The screen is still open right after the click. waitFor then idles the main looper and
        // polls, for up to ten seconds, until it finishes.
        assertFalse(a.isFinishing());
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        File diary = new File(dropbox, "diary.txt");
        assertTrue(new String(Files.readAllBytes(diary.toPath()), "UTF-8").contains("Sea day"));
        // The uploaded copy must match byte for byte and lands in Photo/ under the file's own
        // name.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(dropbox, "Photo/sea.jpg").toPath()));
        assertFalse(new File(dropbox, "Photo/old.jpg").exists());
        assertEquals("Entry saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsUploadedWithAutoBackupOff() throws Exception {
        startMain(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_DROPBOX_LINKIN", true).commit();
        Auth.startOAuth2Authentication(app, "key");
        NewDairyActivity a = saveWithPhoto(Calendar.getInstance(), "Sea day", picture(storage + "/DCIM/sea.jpg").getPath());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Each test gets a fresh Dropbox folder, so an empty listing means this save uploaded
        // nothing at all.
        assertEquals(0, dropbox.list().length);
    }
}
