/*
 * Tests the old new-entry screen D_NewDairy: its date heading, the city prompt and weather load,
 * the mood and photo pickers, the date picker, save and cancel. The first test enters a city,
 * waits for the weather, picks a mood, a gallery picture and a date in the previous month, saves,
 * and checks the stored row. The second covers a blank field, an unknown city, a city already
 * saved in preferences, and cancel. The third checks that a camera photo survives recreation.
 * Weather results are awaited with waitFor before anything that depends on them is asserted.
 */
package mo.in.en.diary;

import static mo.in.en.diary.OldMainTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old new-entry screen D_NewDairy with its weather through D_Common. */
public class OldNewDairyTest extends DiaryTestBase {

    private D_NewDairy editor;

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Fills the newest dialog's three fields and confirms, so the city dialog must be the latest
     * dialog when this is called.
     */
    private void askCity(String country, String province, String city) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.country)).setText(country);
        ((EditText) dialog.findViewById(R.id.province)).setText(province);
        ((EditText) dialog.findViewById(R.id.city)).setText(city);
        clickOk();
    }

    private static String message() {
        // Reads the message of the newest alert dialog, used to see which prompt the editor
        // showed.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void newEntryWithCityWeatherMoodPhotoAndDateIsSaved() throws Exception {
        D_Main main = startMain().get();
        main.findViewById(R.id.write_dariy).performClick();
        editor = Robolectric.buildActivity(D_NewDairy.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Calendar now = Calendar.getInstance();
        // The heading starts with an unpadded month and day, such as "3/7"; after a date is picked
        // it becomes zero-padded.
        assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE), text(R.id.today));

        // No city is saved yet, so the editor opened the city dialog on start.
        askCity("Japan", "Tokyo", "Tokyo");
        waitFor(() -> text(R.id.temp).length() > 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        // The found city is stored under "woeid" and used by later editors.
        assertEquals("1118370", prefs.getString("woeid", ""));
        assertEquals("55\u223c75 \u00b0F", text(R.id.temp)); // the forecast gives Fahrenheit
        assertEquals("Sunny", text(R.id.weather_text));
        waitFor(() -> ((ImageView) editor.findViewById(R.id.weatherIV)).getDrawable() != null);

        ((EditText) editor.findViewById(R.id.dairyContent)).setText("A fine day");
        // kazu tracks the text length: "A fine day" has 10 characters.
        assertEquals("10", text(R.id.kazu));
        editor.findViewById(R.id.moodIB).performClick();
        // Grid position 2 is stored as mood "3", one more than the position.
        viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 2, 2);
        press(editor, R.string.popup_photos);
        // Item 1 of the photo dialog starts a gallery pick with ACTION_GET_CONTENT rather than the
        // camera.
        viewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Calendar date = (Calendar) now.clone();
        date.add(Calendar.MONTH, -1);
        // The 15th of the previous month; Calendar.add rolls the year back when the current month
        // is January.
        date.set(Calendar.DATE, 15);
        editor.findViewById(R.id.dateLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes the zero-based month, the same value Calendar.MONTH holds.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // After a pick, the heading and the stored date use a two-digit month, such as "04".
        String month = String.format("%02d", date.get(Calendar.MONTH) + 1);
        assertEquals(month + "/15", text(R.id.today));

        editor.findViewById(R.id.add).performClick();
        idle(100);
        assertEquals(editor.getString(R.string.had_add), ShadowToast.getTextOfLatestToast());
        assertEquals(D_Main.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> row = entry("A fine day");
        assertEquals("3", row.get("mood"));
        assertEquals("32.gif", row.get("weather_url"));
        assertEquals("55\u223c75 \u00b0F", row.get("temp"));
        // The date is stored as the year, the two-digit month and the day; year Y, month 4, day 15
        // gives "Y0415".
        assertEquals(date.get(Calendar.YEAR) + month + "15", row.get("date"));
        // The weekday is saved as the text of the name resource for the picked date's DAY_OF_WEEK.
        assertEquals(editor.getString(mo.in.en.diary.Utils.IconUtils.weekdayNameRes(date.get(Calendar.DAY_OF_WEEK))),
                row.get("week"));
        // The picked URI is saved with "-/-" after it.
        assertEquals("content://media/external/images/media/7-/-", row.get("picture"));
    }

    @Test
    public void blankOrUnknownCityAsksAgainSavedCityLoadsAndCancelDiscards() throws Exception {
        startMain();
        Intent start = entryFor(Calendar.getInstance());
        editor = Robolectric.buildActivity(D_NewDairy.class, start).setup().get();
        // An empty province makes the editor ask for the address again rather than search.
        askCity("Japan", "", "Tokyo");
        assertEquals(editor.getString(R.string.input_address), message());
        // Clicking the weather icon reopens the city dialog.
        editor.findViewById(R.id.weatherIV).performClick();
        askCity("Atlantis", "Sea", "Atlantis");
        // An unknown city shows the not-found message and leaves "woeid" empty.
        waitFor(() -> message().equals(editor.getString(R.string.no_found_city)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        assertEquals("", prefs.getString("woeid", ""));

        // With a city already saved, a new editor loads the weather directly; the assertSame below
        // shows that no new dialog was opened.
        prefs.edit().putString("woeid", "44418").commit();
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        editor = Robolectric.buildActivity(D_NewDairy.class, start).setup().get();
        waitFor(() -> text(R.id.temp).length() > 0);
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("46\u223c54 \u00b0F", text(R.id.temp));
        assertEquals("Rain", text(R.id.weather_text));

        ((EditText) editor.findViewById(R.id.dairyContent)).setText("never saved");
        // Cancel asks for confirmation; OK finishes the editor without saving a row or starting
        // another screen.
        press(editor, R.string.cancel);
        clickOk();
        assertTrue(editor.isFinishing());
        assertNull(entry("never saved"));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void cameraPictureSurvivesRecreation() {
        startMain();
        ActivityController<D_NewDairy> screen = Robolectric.buildActivity(D_NewDairy.class, entryFor(Calendar.getInstance())).setup();
        // Starts the camera from the photo dialog, so the capture intent is the next one recorded
        // for pictureAcrossRecreation.
        editorCamera(screen.get());
        pictureAcrossRecreation(screen);
        // One photo view is shown after the picture is delivered to the recreated editor.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.photoLayout)).getChildCount());
    }
}
