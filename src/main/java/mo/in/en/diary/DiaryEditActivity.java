/*
 * Runs the diary entry edit screen, where dialogs set the entry's date, tag, mood or icon,
 * weather, location and photos into public fields that the rest of the class reads. Each photo
 * source (today's media-store images, the gallery or the camera) ends in addPhotoView, which
 * appends the path to photoPaths and adds a thumbnail to photoLayout. onActivityResult dispatches
 * by request code: 0 camera, 1 gallery, 2 location, 1021 photo viewer. The camera's target URI is
 * kept in photoUri and survives recreation through onSaveInstanceState and onCreate. applyTheme
 * runs on every onStart and recolors bars and icons from the THEME preference, the selected tag
 * and the location.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.TypefaceUtils;
import mo.in.en.diary.Utils.ThemeColors;

public class DiaryEditActivity extends DropboxBackupActivity {

  public TextView titleText;
  public TextView dateText;
  public TextView dayText;
  public TextView tempText;
  public TextView weatherText;
  public TextView timeText;
  public EditText contentEditText;
  public ImageView weatherImage;

  /**
   * Mood picks store their grid position plus one ("1" upward), and icon picks store position plus
   * 100, so the default "1" is the first mood.
   */
  public String moodId = "1";

  public ImageButton shareButton;
  public ImageButton tagButton;
  public ImageButton moodImage;
  public TextView iconText;
  public LinearLayout photoLayout;

  public DatabaseHelper dbHelper;

  public Map<String, String> selectedTag;
  public Uri photoUri;
  public String photoFileName = "";
  /**
   * Root for the camera's output file; launchCamera writes under its /3Q/Diary/.Photo folder.
   */
  public String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
  // Photo paths joined with "-/-"
  public StringBuilder photoPaths = new StringBuilder();
  /**
   * Fallback size in pixels; onCreate replaces it with the photo_height dimension, and each
   * thumbnail is drawn as a square of 1.5 times this value.
   */
  public int photoSize = 200;
  /**
   * findTodayPhotos parses this value with the pattern yyyyMMdd; a value in another form makes the
   * parse throw, and that search then returns an empty list.
   */
  public String selectedDate;
  /**
   * Must hold integer strings before dialog 1 is created, because onCreateDialog parses them to
   * seed the date picker.
   */
  public String dateYear, dateMonth, dateDay;

  public String location = "";
  public String weather = "";

  /**
   * Turns the picked date into selectedDate and the month, day and weekday labels.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

      String year1 = String.valueOf(year);
      // DatePicker months are zero-based, so one is added for display, e.g. monthOfYear 2 becomes
      // "3".
      String month1 = String.valueOf(monthOfYear + 1);
      String day1 = String.valueOf(dayOfMonth);
      if (month1.length() != 2) {
        // Adding an int to a String concatenates, so "3" becomes "03"; a day of 7 becomes "07" the
        // same way.
        month1 = 0 + month1;
      }
      if (day1.length() != 2) {
        day1 = 0 + day1;
      }
      selectedDate = IconUtils.buildDateString(year1, month1, day1);
      dateText.setText(month1 + getString(R.string.themonth) + day1 + getString(R.string.thedate));

      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based again, hence the minus one; DAY_OF_WEEK then gives 1 for
      // Sunday through 7 for Saturday, which picks the weekday label.
      calendar.set(Integer.parseInt(year1), Integer.parseInt(month1) - 1, Integer.parseInt(day1));
      int day = calendar.get(Calendar.DAY_OF_WEEK);
      dayText.setText(getString(IconUtils.weekdayNameRes(day)));
    }

  };


  /**
   * With addNew true this inserts a tag row and makes it the selected tag; with false it fills the
   * fields from editingTagMap and updates that row by its id, so editingTagMap must be non-null in
   * that case.
   */
  public void showTagEditDialog(Boolean addNew, final Map<String, String> editingTagMap) {
    LayoutInflater inflater = getLayoutInflater();
    View putTagView = inflater.inflate(R.layout.dialog_put_tag, null);
    final EditText tagField = (EditText) putTagView
            .findViewById(R.id.tagET);
    final ColorPicker colorPicker = (ColorPicker) putTagView.findViewById(R.id.picker);
    colorPicker.addSVBar((SVBar) putTagView.findViewById(R.id.svbar));

    AlertDialog.Builder build = new AlertDialog.Builder(DiaryEditActivity.this);
    build.setView(putTagView);
    if (addNew) {
      build.setTitle(getString(R.string.put_new_tag));
    } else {
      build.setTitle(getString(R.string.edit_tag));
      tagField.setText(editingTagMap.get("tag"));
      colorPicker.setColor(Color.parseColor(editingTagMap.get("color")));
    }
    build.setPositiveButton(getString(R.string.ok),
            new AlertDialog.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // An empty name closes the dialog without touching the database.
                if (!tagField.getText().toString().equals("")) {
                  // The mask drops the alpha byte and formats six hex digits, e.g. opaque red
                  // 0xFFFF0000 becomes "#FF0000".
                  String tagColor = String.format("#%06X", (0xFFFFFF & colorPicker.getColor()));
                  DatabaseHelper tagDB = new DatabaseHelper(DiaryEditActivity.this);
                  SQLiteDatabase db = tagDB.getWritableDatabase();
                  if (addNew) {
                    ContentValues tagValues = new ContentValues();
                    tagValues.put("tag", tagField.getText()
                            .toString().trim());
                    tagValues.put("tag_color", tagColor);
                    // SQLiteDatabase.insert returns the new row id, or -1 on failure.
                    long add = db.insert("tag_tb", null,
                            tagValues);
                    if (add != -1) {
                      // A new map is built rather than changed in place, because selectedTag may
                      // point at a map from an earlier tag list.
                      selectedTag = new HashMap<>();
                      selectedTag.put("id", String.valueOf(add));
                      selectedTag.put("tag", tagField.getText()
                              .toString().trim());
                      selectedTag.put("color", tagColor);
                      tagButton.setImageDrawable(IconUtils.getTintedDrawable(DiaryEditActivity.this, R.drawable.tag, tagColor));
                      Toast.makeText(
                              DiaryEditActivity.this,
                              getResources().getString(
                                      R.string.added_tag),
                              Toast.LENGTH_SHORT).show();
                    } else {
                      // On a failed insert the database is closed and the method returns with no
                      // toast and no change to the selection.
                      tagDB.close();
                      return;
                    }
                  } else {
                    ContentValues tagValues = new ContentValues();
                    tagValues.put("tag", tagField.getText().toString().trim());
                    tagValues.put("tag_color", tagColor);
                    // Editing changes only the stored row; selectedTag and the tag button keep
                    // their earlier values even when the edited tag is the selected one.
                    db.update("tag_tb", tagValues, "id =" + editingTagMap.get("id"), null);
                  }
                  tagDB.close();
                }
              }
            });
    build.setNegativeButton(getString(R.string.cancel),
            new AlertDialog.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            }).show();
  }

  /**
   * With isAdd true this shows a picker whose last two rows are the add and edit actions; with
   * false it lists only real tags and each row opens the edit dialog.
   */
  public void showTagDialog(final Boolean isAdd) {
    DatabaseHelper tagDB = new DatabaseHelper(DiaryEditActivity.this);
    SQLiteDatabase db = tagDB.getWritableDatabase();
    Cursor cursor = db.query("tag_tb", new String[]{"*"}, null, null, null,
            null, null);
    final List<Map<String, String>> tags = new ArrayList<>();
    while (cursor.moveToNext()) {
      Map<String, String> item = new HashMap<>();
      // Columns are read by position, so tag_tb must list id, tag name and color in that order.
      item.put("id", cursor.getString(0));
      item.put("tag", cursor.getString(1));
      item.put("color", cursor.getString(2));
      tags.add(item);
    }

    // The action rows carry only a "tag" entry, so nothing else may read an id or color from them.
    if (isAdd) {
      Map<String, String> item = new HashMap<>();
      item.put("tag", getString(R.string.add_new_tag));
      tags.add(item);
      Map<String, String> item2 = new HashMap<>();
      item2.put("tag", getString(R.string.edit_tag));
      tags.add(item2);
    }

    cursor.close();
    tagDB.close();
    AlertDialog.Builder builder = new AlertDialog.Builder(DiaryEditActivity.this);
    if (isAdd) {
      builder.setTitle(getString(R.string.select_tag));
    } else {
      builder.setTitle(getString(R.string.select_edit_tag));
    }

    TagAdapter tal = new TagAdapter(DiaryEditActivity.this, tags, isAdd);
    // The row at index 0 starts checked.
    builder.setSingleChoiceItems(tal, 0, new AlertDialog.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (isAdd) {
          // With three stored tags the list has five rows: index 3 opens the new-tag dialog, index
          // 4 the edit list, and 0 to 2 select a tag.
          if (which == tags.size() - 2) {
            showTagEditDialog(true, null);
          } else if (which == tags.size() - 1) {
            // More than two rows means at least one real tag exists; with none, the edit action
            // does nothing.
            if (tags.size() > 2) {
              showTagDialog(false);
            }
          } else {
            selectedTag = tags.get(which);
            tagButton.setImageDrawable(IconUtils.getTintedDrawable(DiaryEditActivity.this, R.drawable.tag, selectedTag.get("color")));
          }
        } else {
          showTagEditDialog(false, tags.get(which));
        }
      }
    });
    AlertDialog tagDialog = builder.create();
    tagDialog.setCanceledOnTouchOutside(true);
    tagDialog.show();
  }

  /**
   * Backs the tag picker; each row shows the tag name and, for real tags, a tag icon tinted with
   * its color.
   */
  public class TagAdapter extends BaseAdapter {

    Context context;
    List<Map<String, String>> tags;
    Boolean showActions;

    public TagAdapter(Context context, List<Map<String, String>> tags, Boolean showActions) {
      this.context = context;
      this.tags = tags;
      this.showActions = showActions;
    }

    public int getCount() {
      return tags.size();
    }

    public Object getItem(int position) {
      return tags.get(position);
    }

    public long getItemId(int position) {
      // Always 0; the list is driven by position alone.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A fresh row is inflated on every call and convertView is not reused.
      LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tag_list, null);
      ImageView tagIcon = (ImageView) tagLayout.findViewById(R.id.icon);
      TextView tagSubject = (TextView) tagLayout.findViewById(R.id.text1);
      Map<String, String> item = tags.get(position);
      tagSubject.setText(item.get("tag"));
      // The last two rows are the "add" and "edit" actions and get no tag icon
      if (!(showActions && (position == tags.size() - 1 || position == tags.size() - 2))) {
        tagIcon.setImageDrawable(IconUtils.getTintedDrawable(context, R.drawable.tag, item.get("color")));
      }
      return tagLayout;

    }

  }


  /**
   * Null or empty input is ignored. Otherwise the resolved path is appended to photoPaths with a
   * trailing "-/-" separator, so two photos give "a-/-b-/-", and a thumbnail is added that opens
   * the photo viewer.
   */
  public void addPhotoView(String photoUri) {
    if (photoUri != null && !photoUri.equals("")) {
      Log.v("mou", "-----1 " + photoUri);
      String src = IconUtils.resolvePicturePath(photoUri, this);
      Log.v("mou", "-----2 " + src);
      photoPaths.append(src);
      photoPaths.append("-/-");
      ImageView imageView = new ImageView(this);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setAdjustViewBounds(true);
      imageView.setPadding(4, 4, 4, 4);
      // Keying the signature by path ties each cached thumbnail to its file; RGB_565 halves the
      // bytes per pixel compared with ARGB_8888.
      com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
              .signature(new com.bumptech.glide.signature.ObjectKey(src))
              .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
              .centerCrop()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

      final String fullPhotoUrl=IconUtils.toFileUrl(src);
      com.bumptech.glide.Glide.with(this)
              .load(fullPhotoUrl)
              .apply(options)
              .thumbnail(0.5f)
              .into(imageView);
      // The view's tag holds the file URL, which the click handler sends as the photo the viewer
      // opens on.
      imageView.setTag(fullPhotoUrl);
      imageView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          String tag = (String) v.getTag();
          Intent photoIntent = new Intent();
          photoIntent.putExtra("selectedUri", tag);
          photoIntent.putExtra("isEdit", true);
          // The whole path list goes to the viewer; its edited list comes back under the same
          // "picture" key at request code 1021.
          photoIntent.putExtra("picture", photoPaths.toString());
          photoIntent.setClass(DiaryEditActivity.this, ViewPhotosActivity.class);
          startActivityForResult(photoIntent, 1021);

        }
      });
      photoLayout.addView(imageView, (int) (photoSize * 1.5), (int) (photoSize * 1.5));

    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK) {
          // A gallery result carries the chosen image's URI in the intent data.
          addPhotoView(data.getData().toString());
        }
        break;
      case 0:
        if (resultCode == RESULT_OK) {
          if (photoUri != null) {
            // The camera writes to photoUri, set in launchCamera, instead of returning data; if
            // the screen was recreated in between, onCreate restored it.
            addPhotoView(photoUri.toString());
          } else {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
          }
        }
        break;
      case 1021:
        if (resultCode == RESULT_OK) {
          String pictures = data.getExtras().getString("picture");
          // Clear both the path string and the thumbnails first. addPhotoView appends to both,
          // so skipping this would duplicate every photo that was kept.
          photoPaths.delete(0, photoPaths.length());
          photoLayout.removeAllViews();
          if (pictures != null && !pictures.equals("")) {
            // Java's split drops trailing empty strings, so "a-/-b-/-" gives exactly ["a", "b"].
            String[] picArray = pictures.split("-/-");
            for (int i = 0; i < picArray.length; i++) {
              addPhotoView(picArray[i]);
            }
          }
        }
        break;

      case 2:
        if (resultCode == RESULT_OK) {
          // The stored location changes the pin's tint the next time applyTheme runs.
          location = data.getExtras().getString("location");
          Toast.makeText(this, getString(R.string.added_location), Toast.LENGTH_SHORT).show();
        }
        break;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Replaces the field's fallback size with the dimension resource before any thumbnail is
    // drawn.
    photoSize = getResources().getDimensionPixelSize(R.dimen.photo_height);
    if (savedInstanceState != null) {
      photoUri = savedInstanceState.getParcelable("photoUri");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The camera may outlive this screen; its file is needed when the result comes back.
    outState.putParcelable("photoUri", photoUri);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {

      case 1:
        // DatePickerDialog expects a zero-based month, hence the minus one; Integer.valueOf throws
        // NumberFormatException if the date fields are null or not numeric.
        dialog = new DatePickerDialog(this, dateSetListener,
                Integer.valueOf(dateYear).intValue(), Integer
                .valueOf(dateMonth).intValue() - 1,
                Integer.valueOf(dateDay).intValue());

        break;
    }
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Rerunning on each start lets the tag and location tints follow changes made while another
    // screen was open.
    applyTheme();
  }

  /**
   * Each row of ThemeColors.COLORS is used as index 0 for both bars, 1 for the diary background
   * and 2 for the entry text; the THEME preference picks the row and defaults to 0.
   */
  public void applyTheme() {
    LinearLayout top = (LinearLayout) findViewById(R.id.topLayout);
    LinearLayout bottom = (LinearLayout) findViewById(R.id.iconll);
    final ImageButton picture = (ImageButton) findViewById(R.id.picture);
    ImageButton share = (ImageButton) findViewById(R.id.twitter);
    ImageButton locationButton = (ImageButton) findViewById(R.id.locationIB);
    ImageView td = (ImageView) findViewById(R.id.calenderIV);
    ImageView time = (ImageView) findViewById(R.id.timeIV);
    // tagButton is first assigned here, so the tag dialogs that tint it depend on onStart having
    // run.
    tagButton = (ImageButton) findViewById(R.id.tagIB);


    int theme = prefs.getInt("THEME", 0);

    top.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[theme][0]));

    bottom.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[theme][0]));

    picture.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.add_picture, "#FFFFFF"));

    share.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.ic_action_share, "#FFFFFF"));
    td.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.today2, "#FFFFFF"));
    time.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.clock, "#FFFFFF"));

    // A selected tag with a non-empty color tints the tag icon; otherwise it stays white.
    if (selectedTag != null && selectedTag.get("color") != null && !selectedTag.get("color").equals("")) {
      tagButton.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.tag, selectedTag.get("color")));
    } else {
      tagButton.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.tag, "#FFFFFF"));
    }

    // The pin turns red once any location is stored.
    if (location != null && !location.equals("")) {
      locationButton.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.location_pin2, "#FE2E2E"));
    } else {
      locationButton.setImageDrawable(IconUtils.getTintedDrawable(this, R.drawable.location_pin2, "#FFFFFF"));
    }

    RelativeLayout dairyLayout = (RelativeLayout) findViewById(R.id.dairyRL);
    dairyLayout.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[theme][1]));

    contentEditText.setTextColor(Color.parseColor(ThemeColors.COLORS[theme][2]));
  }

  /**
   * Shows one dialog with two five-column grids, moods and font icons, switched by two buttons;
   * the touch color marks the visible grid, and a pick sets moodId and closes the dialog.
   */
  public void showMoodDialog() {
    LayoutInflater inflater = getLayoutInflater();
    LinearLayout gridView = (LinearLayout) inflater.inflate(R.layout.layout_mood_select2, null);

    final GridView moodGridView = (GridView) gridView.findViewById(R.id.moodGV);
    moodGridView.setNumColumns(5);
    final GridView iconGridView = (GridView) gridView.findViewById(R.id.iconGV);
    iconGridView.setNumColumns(5);
    final Button moodBtn = (Button) gridView.findViewById(R.id.moodBtn);
    final Button iconBtn = (Button) gridView.findViewById(R.id.iconBtn);
    moodBtn.setBackgroundColor(getResources().getColor(R.color.touch));
    iconBtn.setBackgroundColor(getResources().getColor(R.color.silver));

    moodBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moodGridView.setVisibility(View.VISIBLE);
        iconGridView.setVisibility(View.GONE);
        moodBtn.setBackgroundColor(getResources().getColor(R.color.touch));
        iconBtn.setBackgroundColor(getResources().getColor(R.color.silver));
      }
    });
    iconBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moodGridView.setVisibility(View.GONE);
        iconGridView.setVisibility(View.VISIBLE);
        moodBtn.setBackgroundColor(getResources().getColor(R.color.silver));
        iconBtn.setBackgroundColor(getResources().getColor(R.color.touch));
      }
    });

    Resources res = getResources();
    final TypedArray array = res.obtainTypedArray(R.array.mood_array);
    // Type 0 shows the mood drawables; type 1 shows the icon strings as text in the icon font.
    moodGridView.setAdapter(new MoodIconAdapter(0, array, this));

    final TypedArray iconArray = res.obtainTypedArray(R.array.icon_array);
    iconGridView.setAdapter(new MoodIconAdapter(1, iconArray, this));

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(gridView);
    builder.setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    final AlertDialog dialog = builder.create();

    moodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent,
                              View v, int position, long id) {
        // The third mood, at position 2, gives "3"; the mood image is shown and the icon text
        // hidden.
        moodId = String.valueOf(position + 1);
        moodImage.setVisibility(View.VISIBLE);
        moodImage.setImageDrawable(null);
        moodImage.setImageDrawable(array.getDrawable(position));
        iconText.setVisibility(View.GONE);
        dialog.cancel();

      }
    });

    iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent,
                              View v, int position, long id) {
        // The third icon, at position 2, gives "102"; this keeps icon ids apart from mood ids as
        // long as the mood array has fewer than 100 entries.
        moodId = String.valueOf(position + 100);
        iconText.setVisibility(View.VISIBLE);
        iconText.setText(iconArray.getString(position));
        Typeface typeface = TypefaceUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        TypefaceUtils.applyTypeface(iconText, typeface, "#FFFFFF");
        moodImage.setVisibility(View.GONE);
        dialog.cancel();
      }
    });

    dialog.show();
  }

  /**
   * Each adapter serves a single type, so a recycled row always had the same child hidden, and the
   * visibility never needs restoring.
   */
  public class MoodIconAdapter extends BaseAdapter {
    Context context;
    TypedArray items;
    int type;

    public MoodIconAdapter(int type, TypedArray array, Context context) {
      this.items = array;
      this.context = context;
      this.type = type;
    }

    public int getCount() {
      return items.length();
    }

    public Object getItem(int position) {

      return position;
    }

    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // Rows are inflated once and reused through the ViewHolder kept in the view's tag.
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.image);
        viewHolder.text = (TextView) convertView.findViewById(R.id.text);
        convertView.setTag(viewHolder);
      } else
        viewHolder = (DiaryEditActivity.MoodIconAdapter.ViewHolder) convertView.getTag();

      if (type == 0) {
        viewHolder.text.setVisibility(View.GONE);
        viewHolder.icon.setImageDrawable(items.getDrawable(position));
      } else {
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.text.setText(items.getString(position));
        Typeface typeface = TypefaceUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        TypefaceUtils.applyTypeface(viewHolder.text, typeface, "#ff9966");
      }

      return convertView;
    }

    class ViewHolder {
      ImageView icon;
      TextView text;
    }

  }

  /**
   * Kept in a field so the list's item listener can dismiss the dialog that contains it.
   */
  AlertDialog photoDialog = null;

  public void showPhotoSourceDialog() {

    List<String> items = new ArrayList<>();
    items.add(getString(R.string.today_photo));
    items.add(getString(R.string.gallery));
    items.add(getString(R.string.camera));

    ListView list = new ListView(this);
    list.setCacheColorHint(Color.TRANSPARENT);
    list.setBackgroundColor(Color.WHITE);
    // Three fixed rows: position 0 is today's photos, 1 the gallery and 2 the camera.
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, items));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View arg1, int position,
                              long id) {
        if (position == 0) {
          // Posting to a Handler on this thread runs the media search after the click has been
          // handled, still on the same thread.
          new Handler().post(new Runnable() {
            public void run() {

              List<String> photoList = findTodayPhotos();
              // The file scheme is added so these paths reach addPhotoView in the same form as a
              // URI.
              for (String tmpPath : photoList) {
                // MediaStore returns plain file paths, so the file scheme is prefixed to match the
                // URIs addPhotoView gets from the gallery and camera.
                addPhotoView("file:///" + tmpPath);
              }
              if (photoList.size() == 0) {
                Toast.makeText(DiaryEditActivity.this, getString(R.string.no_today_photo), Toast.LENGTH_SHORT).show();
              }
            }
          });
        } else if (position == 1) {
          // Up to SDK 19 the gallery is opened with GET_CONTENT for openable images; above it,
          // with ACTION_PICK on the external media store. Both return under request code 1.
          if (android.os.Build.VERSION.SDK_INT <= 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
          } else if (android.os.Build.VERSION.SDK_INT > 19) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"),
                    1);
          }
        } else {
          launchCamera();
        }
        // The dialog closes after any choice, including a today search that finds nothing.
        photoDialog.dismiss();
      }
    });
    photoDialog = new AlertDialog.Builder(this)
            .setPositiveButton(android.R.string.cancel, null)
            .setView(list)
            .create();

    photoDialog.show();

  }

  public void launchCamera() {
    // The name is "diary_" followed by the current milliseconds, so each shot gets a new file.
    photoFileName = "diary_" + System.currentTimeMillis() + ".jpg";
    // The authority string must match a FileProvider declared for the app, and the folder must be
    // one of its configured paths, or getUriForFile throws.
    photoUri = FileProvider.getUriForFile(this, "mo.in.en.diary.provider", new File(externalDir + "/3Q/Diary/.Photo", photoFileName));
    if (photoUri != null) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      // On SDK 21 and below the URI is also attached as clip data with read and write grants, so
      // the camera app gets permission to write into it.
      if (Build.VERSION.SDK_INT <= 21) {
        intent.setClipData(ClipData.newRawUri("", photoUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

      }
      startActivityForResult(intent, 0);
    } else {
      Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns the file paths of media-store images added on selectedDate, newest first; any failure
   * gives the paths collected so far, which is usually none.
   */
  public List<String> findTodayPhotos() {
    List<String> photoList = new ArrayList<>();
    Cursor cur = null;
    try {
      SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyyMMdd");
      Date firstDate = incomingFormat.parse(selectedDate);
      // DATE_ADDED is in seconds, so the midnight time in milliseconds is divided by 1000;
      // midnight comes from the device's default time zone.
      int startSecond = (int) (firstDate.getTime() / 1000);
      // The window spans 86400 seconds, one day. Both bounds are strict, so an image added at
      // exactly midnight is left out.
      int endSecond = startSecond + 86400;
      String whereClause = startSecond + " < " + MediaStore.Images.Media.DATE_ADDED
              + " and " + MediaStore.Images.Media.DATE_ADDED + " < " + endSecond;
      String[] projection = new String[]{
              MediaStore.Images.Media.DATA,
              MediaStore.Images.Media.DISPLAY_NAME,
              MediaStore.Images.Media.DATE_ADDED,
              MediaStore.Images.ImageColumns.TITLE,
              MediaStore.Images.Media._ID,
      };
      cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
      // On an empty result the first getString throws, the catch swallows it, and an empty list is
      // returned.
      cur.moveToFirst();
      String tmpPath;
      int pathColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

      do {
        tmpPath = cur.getString(pathColumn);
        photoList.add(tmpPath);
      } while (cur.moveToNext());
    } catch (Exception ignored) {
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
    return photoList;

  }

  /**
   * The chosen row indexes IconUtils.weatherCodes. The code is kept in weather and saved as the
   * pre_weather preference, and it also sets the weather icon and label.
   */
  public void showWeatherDialog() {
    AlertDialog.Builder build = new AlertDialog.Builder(this);
    build.setTitle(getString(R.string.select_weather));
    WeatherAdapter weatherAdapter = new WeatherAdapter(this);
    build.setSingleChoiceItems(weatherAdapter, 0,
            new AlertDialog.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                weather = IconUtils.weatherCodes[which];
                // commit writes the preference synchronously, before the icon and label are
                // updated.
                prefs.edit().putString("pre_weather", weather).commit();
                weatherImage.setImageResource(IconUtils.getWeatherIcon(weather));
                weatherText.setText(IconUtils.getWeatherLabel(weather));
                dialog.cancel();
              }
            });
    AlertDialog tagDialog = build.create();
    tagDialog.setCanceledOnTouchOutside(true);
    tagDialog.show();
  }

  /**
   * Rows are built from weatherLabels and weatherIcons at the same index, and the dialog maps the
   * same index into weatherCodes, so the three arrays must line up.
   */
  public class WeatherAdapter extends BaseAdapter {

    Context context;

    public WeatherAdapter(Context context) {
      this.context = context;
    }

    public int getCount() {
      // The row count comes from weatherIcons, so weatherLabels must be at least as long.
      return IconUtils.weatherIcons.length;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tag_list, null);
      ImageView tagIcon = (ImageView) tagLayout.findViewById(R.id.icon);
      TextView tagSubject = (TextView) tagLayout.findViewById(R.id.text1);
      tagSubject.setText(IconUtils.weatherLabels[position]);
      tagIcon.setImageResource(IconUtils.weatherIcons[position]);
      return tagLayout;

    }
  }

}
