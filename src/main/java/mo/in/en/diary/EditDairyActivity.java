/*
 * Edits one existing diary entry. onCreate reads the entry's fields from the launching intent's
 * extras, fills the editor views inherited from DiaryEditActivity and wires their buttons.
 * updateDiary later reads those same views back into a ContentValues row and writes it through
 * DatabaseHelper. The photo list, mood, tag, location and selected date live in inherited fields
 * that the dialogs, onCreate and updateDiary all share. After a save, control goes to openDiary
 * for a calendar launch, to the interstitial, or back to MainActivity, while delete asks for
 * confirmation first and then just finishes.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.TypefaceUtils;
import mo.in.en.diary.Utils.UploadTask;

/**
 * Implements UploadTask.UploadCallback so that onUploadFinished can send the user on the same way
 * updateDiary does after a save.
 */
public class EditDairyActivity extends DiaryEditActivity implements UploadTask.UploadCallback{

    /**
     * Row key taken from the "id" extra in onCreate, and used by both updateDiary and deleteDiary
     * to pick the row.
     */
    private String diaryId;
    private LinearLayout adLayout;
    /**
     * When non-empty, this wins over weather in updateDiary, which stores only one piece of
     * its path.
     */
    private String weatherUrl = "";

    /**
     * Set by no launcher yet, so updateDiary always takes the interstitial or MainActivity path.
     */
    private boolean fromCalendar = false;
    private boolean hasDate = false;

    /**
     * Opens the main screen and closes the editor; start and end, the saved day, are not passed on.
     */
    private void openDiary(String start, String end) {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Collects every editor field into one ContentValues row, writes it over the row keyed by
     * diaryId, then leaves the screen; the column names here must match what onCreate reads from
     * the extras.
     */
    private void updateDiary() {

        //保存する写真
        if (!photoPaths.toString().equals("")) {
            String[] photos = photoPaths.toString().split("-/-");
            AFApplication application = (AFApplication) this.getApplication();
            application.importPhotos(photos);
        }

        String date = this.selectedDate;
        String week = dayText.getText().toString();
        String mood = this.moodId;
        String temp = tempText.getText().toString();
        String time = timeText.getText().toString();
        String content = contentEditText.getText().toString();
        String weatherCode = "";
        //天気
        if (!(weather.equals("") && weatherUrl.equals(""))) {
            if (!weatherUrl.equals("")) {
                String[] split = weatherUrl.split("/");
                weatherCode = split[4];
            } else {
                weatherCode = weather;
            }
        }
        // With no tag chosen, the tag_id column is saved as an empty string rather than null.
        String tag = "";
        if (selectedTag != null) {
            tag = selectedTag.get("id");
        }

        ContentValues diaryValue = new ContentValues();
        diaryValue.put("content", content);
        diaryValue.put("mood", mood);
        diaryValue.put("weather_url", weatherCode);
        diaryValue.put("temp", temp);
        diaryValue.put("date", date);
        diaryValue.put("week", week);
        diaryValue.put("time", time);
        diaryValue.put("picture", photoPaths.toString());
        diaryValue.put("tag_id", tag);
        diaryValue.put("location", location);

        // A fresh helper is opened for this one write and closed at once, so no connection is held
        // while the next screen opens.
        dbHelper = new DatabaseHelper(this);
        dbHelper.updateDiary(diaryId, diaryValue);
        dbHelper.close();

        // When the editor was opened from the calendar with a date, the saved day is reopened
        // through openDiary; this path skips both the ad and the toast.
        if (fromCalendar && hasDate) {
            openDiary(date, date);
        } else {
            // Otherwise, when interstitialAd exists and isLoaded() returns true, adShown is reset and show()
            // is called. If not, MainActivity is started, this screen finishes and the "updated"
            // toast shows.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                adShown = false;
                interstitialAd.show();
            } else {
                Intent mainActivity = new Intent();
                mainActivity.setClass(this, MainActivity.class);
                this.startActivity(mainActivity);
                finish();
                Toast.makeText(this, getString(R.string.had_update), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Deletes the row through its own local helper, closes it, and finishes without sending any
     * result or navigating elsewhere.
     */
    private void deleteDiary(String id) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.deleteDiary(id);

        dbHelper.close();
        finish();
    }

    @Override
    public void onUploadFinished() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            adShown = false;
            interstitialAd.show();
        } else {
            Intent mainActivity = new Intent();
            mainActivity.setClass(this, MainActivity.class);
            this.startActivity(mainActivity);
            this.finish();
            Toast.makeText(this, getString(R.string.had_update), Toast.LENGTH_SHORT).show();
        }
    }

    public void getPicture(View view) {
        showPhotoSourceDialog();
    }

    /**
     * Deletion only runs from the positive button, so a cancel or dismiss leaves the row
     * untouched.
     */
    public void goDelete(View view) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation))
                .setMessage(getString(R.string.sure_delete))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The dialog is cancelled before the delete; deleteDiary then
                                // finishes the activity.
                                EditDairyActivity.this.deleteDiary(EditDairyActivity.this.diaryId);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_dairy);

        this.adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        //インテント
        Bundle bundle = this.getIntent().getExtras();

        this.diaryId = bundle.getString("id");

        //内容
        String content = bundle.getString("content");
        //アイコン
        String mood = bundle.getString("mood");
        //天気
        String weather_url = bundle.getString("weather_url");
        //温度
        String temp = bundle.getString("temp");
        //日付
        String date = bundle.getString("date");
        //曜日
        String week = bundle.getString("week");
        //画像URL
        String picture = bundle.getString("picture");
        //場所
        this.location = bundle.getString("location");
        //タグ
        String tag = bundle.getString("tag");
        //タグ色
        String tagColor = bundle.getString("tag_color");
        //タグID
        String tagId = bundle.getString("tag_id");

        // selectedTag is only built when a non-empty tag id came in. Otherwise it stays as
        // inherited, and if it is null updateDiary saves an empty tag id.
        if (tagId != null && !tagId.equals("")) {
            selectedTag = new HashMap<>();
            selectedTag.put("id", tagId);
            selectedTag.put("tag", tag);
            selectedTag.put("color", tagColor);
        }


        this.moodId = mood;
        this.weather = weather_url;
        // The date must be at least eight characters. The year comes from characters 0–3, the
        // month from 4–5 and the day from 6–7, and a shorter string throws
        // StringIndexOutOfBoundsException.
        dateYear = date.substring(0, 4);
        dateMonth = date.substring(4, 6);
        dateDay = date.substring(6, 8);
        this.selectedDate = date;

        weatherText = (TextView) findViewById(R.id.weather_text);

        //天気アイコン
        weatherImage = (ImageView) findViewById(R.id.weatherIV);

        // An empty code leaves the weather row as laid out, but the icon still opens the weather
        // dialog so weather can be added.
        if (!weather_url.equals("")) {
            View layout = findViewById(R.id.weatherLL);
            layout.setVisibility(View.VISIBLE);
            weatherImage.setImageResource(IconUtils.getWeatherIcon(weather_url));
            weatherText.setText(IconUtils.getWeatherLabel(weather_url));
        }
        weatherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog();
            }
        });

        //温度
        tempText = (TextView) findViewById(R.id.temp);
        tempText.setText(temp);


        //文字数
        titleText = (TextView) findViewById(R.id.kazu);
        // Seeds the character counter; the TextWatcher below keeps it current while typing.
        int length = content.length();
        titleText.setText(String.valueOf(length));

        //レイアウト
        contentEditText = (EditText) findViewById(R.id.dairyContent);
        contentEditText.setText(content);
        dateText = (TextView) findViewById(R.id.today);
        timeText = (TextView) findViewById(R.id.time);
        ImageButton add = (ImageButton) findViewById(R.id.add);
        dayText = (TextView) findViewById(R.id.dayOfTheWeek);
        moodImage = (ImageButton) findViewById(R.id.moodIB);
        iconText = (TextView) findViewById(R.id.TextIB);

        String month = this.dateMonth;
        String day = this.dateDay;

        dateText.setText(month + getString(R.string.themonth2) + day + getString(R.string.thedate));

        // The entry keeps the time it was written at, which updateDiary saves back.
        timeText.setText(bundle.getString("time"));
        dayText.setText(week);

        //気分選択
        moodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoodDialog();
            }
        });


        //気分アイコン
        if (Integer.parseInt(moodId) < 100) {
            moodImage.setImageDrawable(IconUtils.getMoodDrawable(this, mood));
            moodImage.setVisibility(View.VISIBLE);
            iconText.setVisibility(View.GONE);
        } else {
            TypedArray arr = getResources().obtainTypedArray(R.array.icon_array);
            String fontCode = arr.getString(Integer.parseInt(moodId) - 100);
            arr.recycle();
            iconText.setText(fontCode);
            String fontPath = "fonts/fontawesome-webfont.ttf";
            Typeface typeface = TypefaceUtils.loadTypeface(this.getApplicationContext(), fontPath);
            TypefaceUtils.applyTypeface(iconText, typeface, "#FFFFFF");
            iconText.setVisibility(View.VISIBLE);
            moodImage.setVisibility(View.GONE);
        }

        iconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoodDialog();
            }
        });

        shareButton = (ImageButton) findViewById(R.id.twitter);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Shares the text currently in the editor, including unsaved edits, through a
                    // chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, contentEditText.getText().toString());
                    Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_title));
                    startActivity(chooser);
                } catch (Exception e) {

                }
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recounts the whole text on every change rather than adding up the deltas.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                titleText.setText(String.valueOf(length));
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDiary();
            }
        });

        //カレンダー開く
        LinearLayout dialog = (LinearLayout) this.findViewById(R.id.dateLayout);
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog registered under id 1, through the Activity dialog mechanism,
                // to change the date.
                showDialog(1);
            }
        });

        //画像追加
        photoLayout = (LinearLayout) findViewById(R.id.photoLayout);

        // Each stored path is rebuilt into photoLayout through addPhotoView; a null or empty
        // picture extra adds nothing.
        if (picture != null && !picture.equals("")) {
            String[] pictures = picture.split("-/-");
            int count = pictures.length;
            for (int i = 0; i < count; i++) {
                addPhotoView(pictures[i]);
            }
        }

        //タグ追加
        ImageButton tagIB = (ImageButton) findViewById(R.id.tagIB);
        tagIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagDialog(true);
            }
        });

        //場所更新
        ImageButton locationIB = (ImageButton) findViewById(R.id.locationIB);
        locationIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getLocationIntent = new Intent(EditDairyActivity.this, MyLocationActivity.class);
                getLocationIntent.putExtra("location", location);
                getLocationIntent.putExtra("isEditLocation", true);
                // Passes the current location and the isEditLocation flag; the reply comes back
                // under request code 2.
                startActivityForResult(getLocationIntent, 2);
            }
        });

        // The tag button is tinted white when no tag name arrived, and in the tag's own color
        // otherwise.
        if (tag == null || tag.equals("")) {
            tagIB.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.tag, "#FFFFFF"));
        } else {
            tagIB.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.tag, tagColor));
        }
    }
}
