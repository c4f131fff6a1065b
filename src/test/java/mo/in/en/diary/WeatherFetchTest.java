/*
 * Checks the weather part of NewDairyActivity against the weather server that DiaryTestBase
 * starts. With a saved woeid and show_weather on, a new entry fills in the temperature, the text
 * and the picture, and saving keeps the code and the temperature. A first entry without a city
 * instead asks whether to use weather at all.
 */
package mo.in.en.diary;

import static mo.in.en.diary.NewDairyActivityTest.latestDialog;
import static mo.in.en.diary.NewDairyActivityTest.newEntry;
import static mo.in.en.diary.NewDairyActivityTest.onlyRow;
import static mo.in.en.diary.NewDairyActivityTest.press;
import static mo.in.en.diary.NewDairyActivityTest.startMain;
import static mo.in.en.diary.NewDairyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class WeatherFetchTest extends DiaryTestBase {

    /**
     * The forecast arrives through background work, so this waits until the temp view has text.
     */
    NewDairyActivity openWithCity(String woeid) throws Exception {
        startMain(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("woeid", woeid).putBoolean("show_weather", true).commit();
        NewDairyActivity a = newEntry(Calendar.getInstance(), "");
        waitFor(() -> !text(a, R.id.temp).isEmpty());
        return a;
    }

    @Test
    public void savedCityForecastIsShownAndSaved() throws Exception {
        NewDairyActivity a = openWithCity("1118370");
        assertEquals("55\u223c75 \u00b0F", text(a, R.id.temp));
        assertEquals("Sunny", text(a, R.id.weather_text));
        assertEquals(R.drawable.w32, shadowOf(((ImageView) a.findViewById(R.id.weatherIV)).getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.add).performClick();
        // The row keeps the bare condition code "32", which IconUtils maps to w32, and the
        // temperature exactly as it is shown.
        assertEquals("32", onlyRow().getAsString("weather_url"));
        assertEquals("55\u223c75 \u00b0F", onlyRow().getAsString("temp"));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseShowsCelsius() throws Exception {
        // Under ja the same forecast is shown in Celsius: (55−32)×5/9 ≈ 12.8 gives 13, and
        // (75−32)×5/9 ≈ 23.9 gives 24.
        assertEquals("13\u223c24 \u00b0C", text(openWithCity("1118370"), R.id.temp));
    }

    @Test
    public void firstTimeWithoutCityAsksWhetherToUseWeather() {
        startMain(true);
        newEntry(Calendar.getInstance(), "");
        AlertDialog ask = latestDialog();
        assertEquals(app.getString(R.string.use_weather), shadowOf(ask).getTitle());
        // Declining stores show_weather as false and then shows the hint_use_weather dialog.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("show_weather", true));
        assertEquals(app.getString(R.string.hint_use_weather), shadowOf(latestDialog()).getTitle());

        Dialog hint = ShadowDialog.getLatestDialog();
        // A second new entry opens no further dialog, so the hint is still the latest.
        newEntry(Calendar.getInstance(), "");
        assertSame(hint, ShadowDialog.getLatestDialog());
    }
}
