/*
 * Checks restoring diary entries from the linked remote folder. Tests write that folder's text
 * file and photos directly, tap the settings rows for backup or restore, then compare dairy_tb
 * rows and the downloaded picture files. rows() turns the table into maps without ids, so
 * snapshots taken before and after a restore can be compared as equal. The last test calls
 * DownloadTask directly to check its list of file names to skip.
 */
package mo.in.en.diary;

import static mo.in.en.diary.BackupTest.read;
import static mo.in.en.diary.BackupTest.write;
import static mo.in.en.diary.SettingActivityTest.addEntry;
import static mo.in.en.diary.SettingActivityTest.link;
import static mo.in.en.diary.SettingActivityTest.openSettings;
import static mo.in.en.diary.SettingActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.DownloadTask;

public class RestoreTest extends DiaryTestBase {

    /** Every dairy_tb row (newest first) without its id. */
    static List<ContentValues> rows() {
        // Every column is read as a string, so numeric columns are compared by their text; the
        // cursor is closed once the last row has been read.
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).queryDiary(null);
        List<ContentValues> rows = new ArrayList<>();
        while (c.moveToNext()) {
            ContentValues row = new ContentValues();
            for (String column : c.getColumnNames()) {
                row.put(column, c.getString(c.getColumnIndex(column)));
            }
            // Dropping id lets a snapshot taken before a delete and restore equal one taken after,
            // whatever ids the restored rows get.
            row.remove("id");
            rows.add(row);
        }
        c.close();
        return rows;
    }

    @Test
    public void restoreImportsMissingEntriesAndDownloadsPictures() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        addEntry("20240105", "09:30", "kept locally", "");
        // Each line of diary.txt holds eleven fields joined by this separator: date, week, time,
        // weather, temperature, mood, content, picture, tag, location and an empty trailing field,
        // which is how the assertions below map them to columns.
        String sep = "&<-->&";
        // The picture field, including its trailing -/-, must come back unchanged in the restored
        // row; the file itself is fetched as p.jpg from the remote Photo folder into the local
        // photo folder.
        String picture = "file:///" + storage + "/3Q/Diary/.Photo/p.jpg-/-";
        // The first line repeats the date and time of the local entry, and the expected count of
        // two rows shows it is not imported; the second line is new and must be.
        write(new File(dropbox, "diary.txt"),
                "20240105" + sep + "Friday" + sep + "09:30" + sep + "11" + sep + "3∼9" + sep + "2" + sep
                + "same date and time" + sep + sep + sep + sep + "\n"
                + "20240105" + sep + "Friday" + sep + "10:00" + sep + "32" + sep + "5∼12" + sep + "4" + sep
                + "restored" + sep + picture + sep + "2" + sep + "Harbour" + sep + "\n");
        write(new File(dropbox, "Photo/p.jpg"), "picture p");

        // Row 1 is restore: link() answers the link prompt first, and the tap after it runs the
        // restore.
        link(settings, 1);
        tap(settings.get(), 1);
        File local = new File(storage + "/3Q/Diary/.Photo/p.jpg");
        // The download is polled, first for the file to exist and then for its full content, since
        // it finishes after the tap returns.
        waitFor(local::exists);
        waitFor(() -> "picture p".equals(read(local)));
        assertEquals("Diary restored", ShadowToast.getTextOfLatestToast());

        List<ContentValues> rows = rows();
        assertEquals(2, rows.size());
        // Index 0 is the imported 10:00 entry and index 1 the local one, in the order queryDiary
        // returns them.
        assertEquals("restored", rows.get(0).getAsString("content"));
        assertEquals("10:00", rows.get(0).getAsString("time"));
        assertEquals("Friday", rows.get(0).getAsString("week"));
        assertEquals("32", rows.get(0).getAsString("weather_url"));
        assertEquals("5∼12", rows.get(0).getAsString("temp"));
        assertEquals("4", rows.get(0).getAsString("mood"));
        assertEquals(picture, rows.get(0).getAsString("picture"));
        assertEquals("2", rows.get(0).getAsString("tag_id"));
        assertEquals("Harbour", rows.get(0).getAsString("location"));
        assertEquals("kept locally", rows.get(1).getAsString("content"));
    }

    @Test
    public void backupThenRestoreGivesBackTheSameEntries() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        File photo = write(new File(storage + "/3Q/Diary/.Photo/m.jpg"), "picture m");
        addEntry("20240301", "08:00", "first line\nsecond line", "file:///" + photo.getPath() + "-/-");
        addEntry("20240302", "08:00", "no picture, tag or place", "");
        List<ContentValues> before = rows();

        // Row 0 is backup; its toast is polled because the upload completes after the tap returns.
        link(settings, 0);
        tap(settings.get(), 0);
        waitFor(() -> "Saved to Dropbox".equals(ShadowToast.getTextOfLatestToast()));

        DatabaseHelper db = new DatabaseHelper(app);
        // Clearing the table and deleting the local photo make the restore rebuild both from the
        // backup alone.
        db.getWritableDatabase().delete("dairy_tb", null, null);
        photo.delete();
        tap(settings.get(), 1);
        waitFor(photo::exists);
        assertEquals(before, rows());
    }

    @Test
    public void downloadLeavesTheFilesItIsToldToSkip() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        link(settings, 1);
        write(new File(dropbox, "Photo/kept.jpg"), "remote");
        write(new File(dropbox, "Photo/new.jpg"), "remote");
        File kept = write(new File(storage, "restore/kept.jpg"), "local");
        // The skip list names kept.jpg, so only new.jpg may be fetched; the readed toast marks the
        // end of the task.
        new DownloadTask(settings.get(), DropboxClientHolder.getClient(), "/Photo", kept.getParent(),
                Arrays.asList("kept.jpg")).execute();
        waitFor(() -> app.getString(R.string.readed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("remote", read(new File(storage, "restore/new.jpg")));
        assertEquals("local", read(kept));
    }
}
