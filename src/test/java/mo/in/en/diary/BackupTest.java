/*
 * Tests the manual backup started from the settings screen. Entries are written to diary.txt in
 * external storage, newest first, with fields joined by "&<-->&". That text and the pictures the
 * entries refer to are then copied into the Dropbox folder. Pictures already in Dropbox keep their
 * content, while an older diary.txt there is replaced. The second test checks that pictures named
 * by a content URI or by a path whose file is absent are uploaded from the app's own copies in
 * .Photo.
 */
package mo.in.en.diary;

import static mo.in.en.diary.SettingActivityTest.addEntry;
import static mo.in.en.diary.SettingActivityTest.link;
import static mo.in.en.diary.SettingActivityTest.openSettings;
import static mo.in.en.diary.SettingActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BackupTest extends DiaryTestBase {

    /**
     * Creates the parent folders first, because Files.write fails when the directory does not
     * exist. It returns the file so callers can use its path.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void backupWritesEntriesAndUploadsNewPicturesAndDiaryText() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        File a = write(new File(storage + "/3Q/Diary/.Photo/a.jpg"), "picture a");
        File b = write(new File(storage + "/3Q/Diary/.Photo/b.jpg"), "picture b");
        addEntry("20240105", "09:30", "first day", "file:///" + a.getPath() + "-/-" + "file:///" + b.getPath() + "-/-");
        addEntry("20240210", "21:05", "second day", "");
        write(new File(dropbox, "Photo/b.jpg"), "b already in Dropbox");
        write(new File(dropbox, "diary.txt"), "an older backup");

        link(settings, 0);
        tap(settings.get(), 0);
        // diary.txt is read right after the tap with no wait, so it must already be written when
        // tap returns.
        File diary = new File(storage + "/3Q/Diary/diary.txt");
        String sep = "&<-->&";
        // The 20240210 row comes before 20240105, so rows are newest first. The second entry has
        // no pictures, which shows up as separators with nothing between them.
        assertEquals("20240210" + sep + "Monday" + sep + "21:05" + sep + "11" + sep + "3∼9" + sep + "2" + sep
                + "second day" + sep + sep + sep + sep + "\n"
                + "20240105" + sep + "Monday" + sep + "09:30" + sep + "11" + sep + "3∼9" + sep + "2" + sep
                + "first day" + sep + "file:///" + a.getPath() + "-/-file:///" + b.getPath() + "-/-" + sep + sep + sep + "\n",
                read(diary));

        // The upload runs in the background and this toast marks its end, so every Dropbox check
        // must come after this wait.
        waitFor(() -> "Saved to Dropbox".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(read(diary), read(new File(dropbox, "diary.txt")));
        assertEquals("picture a", read(new File(dropbox, "Photo/a.jpg")));
        // b.jpg was already in Dropbox and keeps its earlier content. diary.txt, by contrast, was
        // overwritten by the new backup (checked above).
        assertEquals("b already in Dropbox", read(new File(dropbox, "Photo/b.jpg")));
        String[] photos = new File(dropbox, "Photo").list();
        Arrays.sort(photos);
        // File.list gives no fixed order, so the names are sorted before comparing.
        assertArrayEquals(new String[] {"a.jpg", "b.jpg"}, photos);
    }

    @Test
    public void backupUploadsTheAppsCopiesOfGalleryPictures() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        // Saving an entry copies its pictures into .Photo; the originals may be gone later.
        write(new File(storage + "/3Q/Diary/.Photo/7"), "gallery copy");
        write(new File(storage + "/3Q/Diary/.Photo/d.jpg"), "dcim copy");
        // The content URI ends in 7 and the test expects .Photo/7 to be uploaded. The file path
        // points at DCIM/d.jpg, which is never written, so only the .Photo copy exists.
        addEntry("20240105", "09:30", "gallery and deleted originals", "content://media/external/images/media/7-/-"
                + "file:///" + storage + "/DCIM/d.jpg-/-");

        link(settings, 0);
        tap(settings.get(), 0);
        waitFor(() -> "Saved to Dropbox".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(read(new File(storage + "/3Q/Diary/diary.txt")), read(new File(dropbox, "diary.txt")));
        assertEquals("gallery copy", read(new File(dropbox, "Photo/7")));
        assertEquals("dcim copy", read(new File(dropbox, "Photo/d.jpg")));
        // Exactly two files means nothing besides the two .Photo copies was uploaded.
        assertEquals(2, new File(dropbox, "Photo").list().length);
    }
}
