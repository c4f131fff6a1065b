/*
 * Lets the user compose a new diary entry for a date passed in the launching intent, prefilled
 * with the current clock time, that date's weekday, the last cached weather and any photos handed
 * over. On first start it may fetch a forecast over Volley for the stored woeid, parse the XML
 * through IconUtils into a DiaryDraft and fill the weather icon, text and temperature views,
 * caching the result in preferences for the next entry. Saving copies the displayed fields into
 * ContentValues and inserts one row through DatabaseHelper. After that it either starts a sync for
 * that date or shows a loaded interstitial ad or returns to MainActivity.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.Calendar;

import mo.in.en.diary.Utils.BitmapCache;
import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.DiaryDraft;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.InputStreamRequest;
import mo.in.en.diary.Utils.UploadTask.UploadCallback;

public class NewDairyActivity extends DiaryEditActivity implements UploadCallback {
    private LinearLayout adLayout;
    /**
     * Becomes true in onRestart, which runs just before onStart when the activity comes back from
     * being stopped, so onStart can tell a first start from a return.
     */
    Boolean restarted = false;

    @Override
    public void onCityChanged() {
        // Reloads the forecast with whatever woeid is stored now; if none was saved an empty
        // string is passed through unchanged.
        loadWeather(preferences.getString("woeid", ""));
    }


    @Override
    public void onUploadFinished() {
        // Upload-completion callback that repeats the closing branch of saveDiary: a loaded
        // interstitial is shown with adShown cleared first, otherwise the activity opens
        // MainActivity, finishes and confirms the save with a toast.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            adShown = false;
            interstitialAd.show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            Toast.makeText(this, getString(R.string.had_add), Toast.LENGTH_SHORT).show();
        }
    }

    public void saveDiary() {
		/* Get pictures */
        if (!photoPaths.toString().equals("")) {
            String[] splits = photoPaths.toString().split("-/-");
            // Import photos to albums
            ((AFApplication) getApplication()).importPhotos(splits);
        }
        String date = this.selectedDate;
        String week = dayText.getText().toString();
        String mood = this.moodId;
        String temp = tempText.getText().toString();
        String time = timeText.getText().toString();
        String content = contentEditText.getText().toString();
        // With no tag chosen the row stores an empty tag_id rather than null.
        String tagId = selectedTag != null ? selectedTag.get("id") : "";

        // Each column is taken from what the screen currently shows, so time and weekday are the
        // displayed strings, not values recomputed from the date.
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("mood", mood);

        values.put("weather_url", weather);
        values.put("temp", temp);
        values.put("date", date);
        values.put("week", week);
        values.put("time", time);
        values.put("picture", photoPaths.toString());
        values.put("tag_id", tagId);
        values.put("location", location);

        // A fresh helper is opened for this single insert and closed right after, so no database
        // handle outlives the save.
        dbHelper = new DatabaseHelper(this);
        dbHelper.insertDiary(values);

        dbHelper.close();
        // With auto backup on and an account linked, only the saved date is synced (same start and
        // end) and the ad-or-return step is not taken here; onUploadFinished carries that same
        // branch. Otherwise it happens at once below.
        if (autoBackupWifi && linkedToDropbox) {
            syncDiary(date, date);
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                adShown = false;
                interstitialAd.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                Toast.makeText(this, getString(R.string.had_add), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void promptUseWeather() {
        // Yes opens the city dialog; No stores show_weather as false and then shows a hint dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.use_weather));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCityDialog();
                    }
                })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commit writes synchronously, so the flag is stored before the
                                // hint appears.
                                preferences.edit().putBoolean("show_weather", false).commit();
                                dialog.cancel();
                                showWeatherHint();
                            }
                        })
                .show();
    }

    public void showWeatherHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hint_use_weather));

        builder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void loadWeather(String woeid) {
        // Created lazily on the first fetch and reused for later ones.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The woeid is appended unescaped to a query for that location's forecast, asking for XML.
        String url = BuildConfig.yqlUrl() + "?q=select%20*%20from%20weather.forecast%20where%20woeid%20%3D" + woeid + "&format=xml&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

        InputStreamRequest request = new InputStreamRequest(
                url,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        try {
                            Document weatherDocument = IconUtils.parseXml(response);
                            DiaryDraft draft = IconUtils.parseWeather(weatherDocument);

                            // A missing draft or empty condition code is treated as an unknown
                            // city: a fallback icon and a toast are shown and nothing is cached.
                            if(draft == null || draft.getCode() == null || draft.getCode().equals("")){
                                // City not found
                                weatherImage.setImageResource(R.drawable.w3200);
                                Toast.makeText(
                                        NewDairyActivity.this,
                                        getString(R.string.no_found_city2),
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                BitmapCache cache = new BitmapCache();
                                new ImageLoader(requestQueue, cache);

                                weatherImage.setImageResource(IconUtils.getWeatherIcon(draft.getCode()));

                                // Empty bounds become "0" so parseDouble below does not fail.
                                String low = draft
                                        .getLow().equals("") ? "0"
                                        : draft.getLow();
                                String high = draft
                                        .getHigh().equals("") ? "0"
                                        : draft.getHigh();

                                // For these locales the bounds go from Fahrenheit to rounded
                                // Celsius: low 50 and high 77 give (50-32)*5/9 = 10 and 25, shown
                                // as "10∼25" plus the unit string; an empty low becomes 0 and
                                // shows as -18. Other locales show the raw values with a different
                                // unit string.
                                if (TextUtils.equals("ja", getResources()
                                        .getConfiguration().locale.getLanguage())
                                        || TextUtils.equals("zh", getResources()
                                        .getConfiguration().locale.getLanguage())
                                        || TextUtils.equals("zh-rHK", getResources()
                                        .getConfiguration().locale.getLanguage())
                                        || TextUtils.equals("zh-rMO", getResources()
                                        .getConfiguration().locale.getLanguage())
                                        || TextUtils.equals("zh-rSG", getResources()
                                        .getConfiguration().locale.getLanguage())
                                        || TextUtils.equals("zh-rTW", getResources()
                                        .getConfiguration().locale.getLanguage())) {
                                    double lowCelsius = (Double.parseDouble(low) - 32) * 5 / 9;
                                    double highCelsius = (Double.parseDouble(high) - 32) * 5 / 9;

                                    tempText.setText(Math.round(lowCelsius) + "\u223c" + Math.round(highCelsius) + " " + getString(R.string.tem));
                                } else {
                                    tempText.setText(low + "\u223c" + high + " " + getString(R.string.tem2));
                                }

                                weatherText.setText(draft.getText());

                                // Code and displayed temperature are cached so the next new entry
                                // opens with them before any fetch completes.
                                weather = draft.getCode();
                                preferences.edit().putString("pre_weather", weather).commit();
                                preferences.edit().putString("pre_temp", tempText.getText().toString()).commit();

                                // Show weather layout
                                findViewById(R.id.weatherLL).setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the user may retry, which refetches with the stored
                        // woeid rather than the one this call received.
                        new AlertDialog.Builder(NewDairyActivity.this)
                                .setMessage(getResources().getString(R.string.failed_get_weather))
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadWeather(preferences.getString("woeid", ""));
                                    }
                                })
                                .show();
                    }
                }
        );

        // Add the request to the RequestQueue.
        request.setTag(IconUtils.requestTag);
        // Tagging with IconUtils.requestTag lets onPause cancel just these requests.
        requestQueue.add(request);
        // onPause stops the queue, so it is started again after each add; otherwise a fetch made
        // after resuming would wait unprocessed.
        requestQueue.start();
    }

    public void getPicture(View view) {
        showPhotoSourceDialog();
    }

    public void goDelete(View view) {
        // Nothing is written before saveDiary, so confirming the delete just finishes the activity
        // and drops the entry.
        new AlertDialog.Builder(NewDairyActivity.this)
                .setTitle(getString(R.string.confirmation))
                .setMessage(getString(R.string.sure_delete))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_new_dairy);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        setAdContainer(adLayout);
        showAd();

		/* Get intent data */
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry selectedYear, selectedMonth (1-based) and selectedDay as
        // numeric strings; they are parsed below for the calendar, and the joined date string is
        // what the row stores as date.
        dateYear = extras.getString("selectedYear");
        dateMonth = extras.getString("selectedMonth");
        dateDay = extras.getString("selectedDay");
        selectedDate = IconUtils.buildDateString(dateYear, dateMonth, dateDay);
        String picture = extras.getString("picture");

        weatherImage = (ImageView) findViewById(R.id.weatherIV);
        tempText = (TextView) findViewById(R.id.temp);
        weatherText = (TextView) findViewById(R.id.weather_text);
        titleText = (TextView) findViewById(R.id.kazu);
        contentEditText = (EditText) findViewById(R.id.dairyContent);
        dateText = (TextView) findViewById(R.id.today);
        timeText = (TextView) findViewById(R.id.time);
        dayText = (TextView) findViewById(R.id.dayOfTheWeek);
        moodImage = (ImageButton) findViewById(R.id.moodIB);
        shareButton = (ImageButton) findViewById(R.id.twitter);


        dateText.setText(dateMonth + getString(R.string.themonth2) + dateDay
                + getString(R.string.thedate));

        if (preferences.getString("distinction", "").equals("0"))
            contentEditText.setTextSize(140);

		/* Time */
        Calendar c = Calendar.getInstance();
        // Month is shifted because Calendar months start at 0. Only the date is replaced, so the
        // calendar keeps the current time of day: opening at 9:07 shows "9:07", the minute padded
        // from "7" to "07" while the hour is never padded.
        c.set(Integer.parseInt(dateYear), Integer.parseInt(dateMonth) - 1,
                Integer.parseInt(dateDay));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String minute = String.valueOf(c.get(Calendar.MINUTE));
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        timeText.setText(hour + ":" + minute);

		/* Day of the week */
        int w = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to a name resource by
        // IconUtils.
        dayText.setText(getString(IconUtils.weekdayNameRes(w)));

        // New entries start with mood id "1"; both the icon and its label open the mood dialog to
        // change it.
        moodImage.setImageDrawable(IconUtils.getMoodDrawable(this, "1"));
        moodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoodDialog();
            }
        });

        iconText = (TextView) findViewById(R.id.TextIB);
        iconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoodDialog();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shares the current text as plain text through the system chooser, so nothing
                    // needs to be saved first.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getString(R.string.share_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, contentEditText
                            .getText().toString());
                    Intent intent = Intent.createChooser(shareIntent,
                            getString(R.string.share_title));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The counter shows the full content length after every edit, including pasted or
                // deleted ranges.
                titleText.setText(String.valueOf(arg0.length()));

            }
        });

        ImageButton add = (ImageButton) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDiary();
            }
        });

        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the activity's managed dialog with id 1.
                showDialog(1);
            }
        });

        weatherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog();
            }
        });

        // Show weather layout
        findViewById(R.id.weatherLL).setVisibility(View.VISIBLE);
        // Until a fetch succeeds the weather area shows the last cached code and temperature; with
        // nothing cached a default key is used and the temperature stays blank.
        String preWeatherUrl = preferences.getString("pre_weather", "32.gif");
        String preTemp = preferences.getString("pre_temp", "");
        weatherImage.setImageResource(IconUtils
                .getWeatherIcon(preWeatherUrl));
        weatherText.setText(IconUtils.getWeatherLabel(preWeatherUrl));
        tempText.setText(preTemp);

        photoLayout = (LinearLayout) findViewById(R.id.photoLayout);

        // An optional picture extra pre-attaches photos, separated by "-/-" in the same way as
        // photoPaths.
        if (picture != null && !picture.equals("")) {
            String[] splits = picture.split("-/-");
            for (int i = 0; i < splits.length; ++i) {
                addPhotoView(splits[i]);
            }
        }

        ((ImageButton) findViewById(R.id.tagIB))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTagDialog(true);
                    }
                });

        ((ImageButton) findViewById(R.id.locationIB))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewDairyActivity.this,
                                MyLocationActivity.class);
                        // The current location is passed in for editing, and the picker is started
                        // with request code 2.
                        intent.putExtra("location", location);
                        intent.putExtra("isEditLocation", true);
                        startActivityForResult(intent, 2);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels in-flight forecast requests so their callbacks do not update a paused screen,
        // and stops the queue until loadWeather starts it again.
        if (requestQueue != null) {
            requestQueue.cancelAll(IconUtils.requestTag);
            requestQueue.stop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on a first start only. A saved woeid with weather enabled fetches at once;
        // otherwise, while isFirstTimeOphen is still true, a saved woeid still fetches and a
        // missing one asks the user, and the flag is then cleared so the question is not repeated.
        if (!restarted) {
            String woeid = preferences.getString("woeid", "");
            if (preferences.getBoolean("show_weather", false) && !woeid.equals("")) {
                loadWeather(woeid);
            } else {
                if (preferences.getBoolean("isFirstTimeOphen", true)) {
                    if (!woeid.equals("")) {
                        loadWeather(woeid);
                    } else {
                        promptUseWeather();
                    }

                    preferences.edit()
                            .putBoolean("isFirstTimeOphen", false)
                            .commit();
                }
            }
        }
    }
}
