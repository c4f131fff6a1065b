package mo.in.en.diary.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import mo.in.en.diary.AFApplication;
import mo.in.en.diary.R;

/**
 * Icons, labels, dates, photo paths and weather answers shared by the screens. Weather codes are
 * Yahoo's condition codes ("0".."47", "3200" for not available), stored either bare ("32") or as
 * the picture's file name ("32.gif").
 */
public class IconUtils {

    /** Tag of the weather requests, which NewDairyActivity cancels when it pauses. */
    public static final String requestTag = "weather";

    /** Rows of the weather chooser: the code saved, its picture and its label, index for index. */
    public static final String[] weatherCodes = {"32", "31", "26", "11", "16", "4", "20", "24", "25"};
    public static final int[] weatherIcons = {R.drawable.w32, R.drawable.w31, R.drawable.w26,
            R.drawable.w11, R.drawable.w16, R.drawable.w4, R.drawable.w20, R.drawable.w24, R.drawable.w25};
    public static final int[] weatherLabels = {R.string.weather_sunny, R.string.weather_clear,
            R.string.weather_cloudy, R.string.weather_rain, R.string.weather_snow,
            R.string.weather_storm, R.string.weather_fog, R.string.weather_wind, R.string.weather_cold};

    /** The drawable resource tinted with a colour string such as "#FFFFFF". */
    public static Drawable getTintedDrawable(Context context, int resId, String color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** Mood "1" is the first drawable of mood_array, "2" the second, and so on. */
    public static Drawable getMoodDrawable(Context context, String mood) {
        TypedArray moods = context.getResources().obtainTypedArray(R.array.mood_array);
        Drawable drawable = moods.getDrawable(Integer.parseInt(mood) - 1);
        moods.recycle();
        return drawable;
    }

    /** Row of weatherCodes that shows a code ("32" or "32.gif"); -1 for unknown codes. */
    private static int weatherRow(String code) {
        int dot = code.indexOf('.');
        int value;
        try {
            value = Integer.parseInt(dot < 0 ? code : code.substring(0, dot));
        } catch (NumberFormatException e) {
            return -1;
        }
        switch (value) {
            case 32: case 34: case 36:
                return 0;
            case 31: case 33:
                return 1;
            case 26: case 27: case 28: case 29: case 30: case 44:
                return 2;
            case 6: case 8: case 9: case 10: case 11: case 12: case 17: case 18: case 35: case 40:
                return 3;
            case 5: case 7: case 13: case 14: case 15: case 16: case 41: case 42: case 43: case 46:
                return 4;
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return 5;
            case 19: case 20: case 21: case 22:
                return 6;
            case 23: case 24:
                return 7;
            case 25:
                return 8;
            default:
                return -1;
        }
    }

    /** The weather picture of a code; w3200 ("not available") for codes it does not know. */
    public static int getWeatherIcon(String code) {
        int row = weatherRow(code);
        return row < 0 ? R.drawable.w3200 : weatherIcons[row];
    }

    /** The string resource naming the weather of a code. */
    public static int getWeatherLabel(String code) {
        int row = weatherRow(code);
        return row < 0 ? R.string.weather_na : weatherLabels[row];
    }

    /** Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday) to the weekday's name. */
    public static int weekdayNameRes(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return R.string.weekday_sun;
            case Calendar.MONDAY:
                return R.string.weekday_mon;
            case Calendar.TUESDAY:
                return R.string.weekday_tue;
            case Calendar.WEDNESDAY:
                return R.string.weekday_wed;
            case Calendar.THURSDAY:
                return R.string.weekday_thu;
            case Calendar.FRIDAY:
                return R.string.weekday_fri;
            default:
                return R.string.weekday_sat;
        }
    }

    /** "yyyyMMdd", padding month and day to two digits: ("2024", "3", "5") gives "20240305". */
    public static String buildDateString(String year, String month, String day) {
        return year + (month.length() < 2 ? "0" + month : month) + (day.length() < 2 ? "0" + day : day);
    }

    /** Whether the date is today; month counts from 1. */
    public static boolean isToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month
                && today.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * The URL of a stored picture: the copy AFApplication.importPhotos keeps under
     * /3Q/Diary/.Photo when it is there, otherwise the picture itself, which importPhotos can still
     * copy from.
     */
    public static String resolvePicturePath(String path, Context context) {
        String copy = ((AFApplication) context.getApplicationContext()).storageDir
                + "/3Q/Diary/.Photo/" + new File(path).getName();
        return new File(copy).exists() ? toFileUrl(copy) : toFileUrl(path);
    }

    /** A file path as the "file:///" URL the app stores and loads; URIs are returned as they are. */
    public static String toFileUrl(String path) {
        return path.startsWith("/") ? "file:///" + path : path;
    }

    /** Opens this app's page in the store; every caller asks for the same page (2). */
    public static void openReviewPage(Context context, int page) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /** Shows MY_NICKNAME and MY_PHOTO in the drawer header of MainActivity. */
    public static void refreshHeader(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
        android.view.View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.user_name)).setText(preferences.getString("MY_NICKNAME", ""));
        ImageView photoView = (ImageView) header.findViewById(R.id.my_photo);
        String myPhoto = preferences.getString("MY_PHOTO", "");
        if (!myPhoto.equals("")) {
            Glide.with(activity).load(myPhoto).into(photoView);
        } else {
            photoView.setImageResource(R.drawable.top);
        }
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static Document parseXml(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /** The first woeid of a places answer, "" when the place is unknown. */
    public static String extractWoeid(String answer) {
        Matcher matcher = Pattern.compile("<woeid>\\s*([^<\\s]*)\\s*</woeid>").matcher(answer);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * A forecast answer as low, high, condition code, picture URL and condition text,
     * temperatures in Fahrenheit; null without a forecast.
     */
    public static DiaryDraft parseWeather(Document document) {
        NodeList conditions = document.getElementsByTagName("yweather:condition");
        NodeList forecasts = document.getElementsByTagName("yweather:forecast");
        if (conditions.getLength() == 0 || forecasts.getLength() == 0) {
            return null;
        }
        Element condition = (Element) conditions.item(0);
        Element forecast = (Element) forecasts.item(0);
        DiaryDraft draft = new DiaryDraft();
        draft.setLow(forecast.getAttribute("low"));
        draft.setHigh(forecast.getAttribute("high"));
        draft.setCode(condition.getAttribute("code"));
        draft.setText(condition.getAttribute("text"));
        NodeList descriptions = document.getElementsByTagName("description");
        for (int i = 0; i < descriptions.getLength(); i++) {
            Matcher matcher = Pattern.compile("<img src=\"([^\"]*)\"")
                    .matcher(descriptions.item(i).getTextContent());
            if (matcher.find()) {
                draft.setImageUrl(matcher.group(1));
                break;
            }
        }
        return draft;
    }
}
