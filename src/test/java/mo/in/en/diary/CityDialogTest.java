/*
 * Tests entering a city for weather the way a first-time user reaches it. startMain(true) makes
 * the new-entry screen ask about weather, and the positive answer opens a form with country,
 * province and city fields. A known city stores a woeid and show_weather, after which the screen
 * shows temperature and condition from the weather server. A blank field leads to an error dialog
 * whose negative button reopens the form with its values kept. An unknown city shows a not-found
 * message. Neither of those two cases stores a woeid.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.latestDialog;
import static mo.in.en.diary.NewDairyActivityTest.newEntry;
import static mo.in.en.diary.NewDairyActivityTest.press;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static mo.in.en.diary.NewDairyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The city dialog, reached as a user first does: the new-entry screen asks whether to use weather. */
public class CityDialogTest extends DiaryTestBase {

    /**
     * Held in a field because openCityDialog returns only the dialog, and the first test later
     * reads weather views from this activity.
     */
    NewDairyActivity a;

    AlertDialog openCityDialog() {
        startMain(true);
        a = newEntry(Calendar.getInstance(), "");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the weather question is accepted, the latest dialog is the city form.
        return latestDialog();
    }

    static void enter(AlertDialog dialog, String country, String province, String city) {
        ((EditText) dialog.findViewById(R.id.country)).setText(country);
        ((EditText) dialog.findViewById(R.id.province)).setText(province);
        ((EditText) dialog.findViewById(R.id.city)).setText(city);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void knownCitySavesWoeidTurnsWeatherOnAndLoadsIt() throws Exception {
        // The city is padded with spaces and is still found.
        enter(openCityDialog(), "United States", "New York", " New York ");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The lookup finishes on a background thread, so the test polls until the preference is
        // written.
        waitFor(() -> prefs.getString("woeid", "").equals("2459115"));
        assertTrue(prefs.getBoolean("show_weather", false));
        assertEquals("City saved", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(a, R.id.temp).equals("41\u223c52 \u00b0F"));
        assertEquals("Mostly Cloudy", text(a, R.id.weather_text));
    }

    @Test
    public void blankFieldShowsErrorThenTheDialogAgain() {
        // A province of a single space counts as a blank field.
        enter(openCityDialog(), "Japan", " ", "Tokyo");
        AlertDialog error = latestDialog();
        assertEquals("Please fill in every field.", shadowOf(error).getMessage());
        press(error, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog again = latestDialog();
        assertEquals("Japan", field(again, R.id.country));
        assertEquals("Tokyo", field(again, R.id.city));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("woeid"));
    }

    @Test
    public void unknownCityShowsNotFound() throws Exception {
        enter(openCityDialog(), "France", "Ile-de-France", "Paris");
        String notFound = app.getString(R.string.no_found_city2);
        // String.valueOf keeps the check from failing on a null message while another dialog is
        // still the latest one.
        waitFor(() -> notFound.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("woeid"));
    }
}
