/*
 * Lets the user write a new diary entry for a date passed in the launching intent, then saves it
 * through D_DBHelper and returns to D_Main. Weather is loaded as a chain of background tasks: a
 * saved woeid goes to GetWeather, which starts GetWeatherImageAsyncTask for the icon. With no
 * saved woeid, the address dialog starts GetWoeidAsyncTask, which stores the woeid and then runs
 * GetWeather.
 * Attached photos live in two places kept in step: the thumbnails in photoLayout and the sb string
 * of URIs, which addData stores in the picture column. Mood, date and weather are held in fields
 * until addData reads them.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;

import mo.in.en.diary.Utils.DiaryDraft;
import mo.in.en.diary.Utils.IconUtils;

public class D_NewDairy extends AppCompatActivity {
	// 键值
	private static final String KEY_TEXT = "distinction";
	private LinearLayout adLayout, photoLayout;
	private SharedPreferences sp;
	private EditText dairyContent;
	private RelativeLayout dairyRL;
	/**
	 * Holds the "setbackground" preferences.
	 */
	private SharedPreferences backgroundPrefs;
	private static final int cancel_id = 2;
	private static final int register_id = 1;

	/**
	 * selectedMood starts at "1" to match the mood image set in onCreate. weather_url stays empty
	 * until GetWeather succeeds, and then addData saves an empty weather value.
	 */
	private String selectedYear, selectedDay, selectedMonth, selectedDate,
			selectedMood = "1", weather_url = "";

	private TextView today, time, kazu, temp, weatherText, dayOfTheWeek;
	private ImageButton moodIB, twitterIB;
	private ImageView weatherIV;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Request code for ViewPhotos; its result replaces the whole photo list. It is distinct from
	 * TAKE_PICTURE (0) and REQUEST_GALLERY (1), so onActivityResult can switch on it.
	 */
	private static final int RESULT_CODE = 1021;// 访问ViewPhotos的请求码
	private static final String SELECTED_URI = "selectedUri";

	/**
	 * onStop cancels only tasks held in these fields; the GetWeather started in onCreate is kept
	 * in a local variable, so it is not among them.
	 */
	private GetWeatherImageAsyncTask getWeatherImage;
	private GetWoeidAsyncTask getWoeid;
	private GetWeather getWeather;

	private D_DBHelper db;
	private static final String CONTENT_D = "content", DATE_D = "date",
			WEEK_D = "week", TIME_D = "time", PICTURE_D = "picture",
			TEMP_D = "temp", WEATHER_D = "weather_url", MOOD_D = "mood";

	/**
	 * Holds the result of the last D_ImageCache lookup made by addPhotoView.
	 */
	private Bitmap bitmap = null;
	private String photoName = "";
	/**
	 * External storage root; goCamera places new camera files under "/3Q/Diary/Photo" beneath it.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private Uri imageUri;
	private static final int REQUEST_GALLERY = 1, TAKE_PICTURE = 0;
	/**
	 * Every photo URI is followed by "-/-", for example "a-/-b-/-"; String.split drops the
	 * trailing empty piece, so splitting gives back just ["a", "b"].
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Fallback height in pixels; onCreate replaces it with R.dimen.photo_height before any
	 * thumbnail is sized.
	 */
	private int photoHeight = 200;
	
	/**
	 * The camera/gallery chooser dialog; its list listener reads this field at click time to
	 * dismiss it, so it must be assigned before show().
	 */
	AlertDialog d = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		getSupportActionBar().hide();
		setContentView(R.layout.d_new_dairy);
		photoHeight = getResources().getDimensionPixelSize(R.dimen.photo_height);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		D_Common.addAdView(this, adLayout, sp, 1);// 添加广告
		dairyRL = (RelativeLayout) findViewById(R.id.dairyRL);
		backgroundPrefs = getSharedPreferences("setbackground", Context.MODE_PRIVATE);
		// The background is a drawable resource id saved in preferences, with rbg15 as the
		// default.
		int setBackground = backgroundPrefs.getInt("seted", R.drawable.rbg15);
		dairyRL.setBackgroundResource(setBackground);
		Bundle bundle = getIntent().getExtras();

		// 获取年、月、选中日期、选中图片的路径
		selectedYear = bundle.getString("selectedYear");
		selectedMonth = bundle.getString("selectedMonth");
		selectedDay = bundle.getString("selectedDay");
		selectedDate = IconUtils.buildDateString(selectedYear, selectedMonth,
				selectedDay);
		// Same "-/-" joined format as sb; each piece is re-added through addPhotoView at the end
		// of onCreate.
		String photoUri = bundle.getString(PICTURE_D);
		
		weatherIV = (ImageView) findViewById(R.id.weatherIV);
		temp = (TextView) findViewById(R.id.temp);
		weatherText = (TextView) findViewById(R.id.weather_text);
		kazu = (TextView) findViewById(R.id.kazu);
		dairyContent = (EditText) findViewById(R.id.dairyContent);
		SharedPreferences textPrefs = getSharedPreferences("mojisuu",
				Context.MODE_PRIVATE);
		// A "mojisuu" value of "0" switches the editor to a text size of 140.
		if (textPrefs.getString(KEY_TEXT, "").equals("0")) {
			dairyContent.setTextSize(140);
		}
		today = (TextView) findViewById(R.id.today);
		time = (TextView) findViewById(R.id.time);
		ImageButton add = (ImageButton) findViewById(R.id.add);
		dayOfTheWeek = (TextView) findViewById(R.id.dayOfTheWeek);
		moodIB = (ImageButton) findViewById(R.id.moodIB);
		twitterIB = (ImageButton) findViewById(R.id.twitter);

		today.setText(selectedMonth + getString(R.string.themonth2)
				+ selectedDay + getString(R.string.thedate));
		// set(y, m, d) changes only the date fields, so hour and minute keep the current clock
		// time, e.g. 9:05 when minute 5 is padded to "05". The month is reduced by 1 because
		// Calendar months start at 0.
		Calendar calendar_da = Calendar.getInstance();
		calendar_da.set(Integer.parseInt(selectedYear),
				Integer.parseInt(selectedMonth) - 1,
				Integer.parseInt(selectedDay));
		int hour = calendar_da.get(Calendar.HOUR_OF_DAY);
		int minute = calendar_da.get(Calendar.MINUTE);
		String minute_str = String.valueOf(minute);
		if (minute_str.length() < 2)
			minute_str = "0" + minute_str;
		time.setText(hour + ":" + minute_str);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 and is mapped to a string resource by
		// IconUtils.weekdayNameRes.
		int yobi = calendar_da.get(Calendar.DAY_OF_WEEK);
		dayOfTheWeek.setText(getString(IconUtils.weekdayNameRes(yobi)));

		
		moodIB.setImageDrawable(IconUtils.getMoodDrawable(this, "1"));
		moodIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMood();
			}
		});

		twitterIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure to start the share chooser is caught and ignored, so the tap then
				// does nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
			    	intent.putExtra(Intent.EXTRA_TEXT, dairyContent.getText().toString());
			    	
			    	Intent intentChooser = Intent.createChooser(intent, getString(R.string.share_title));
				    startActivity(intentChooser);
				} catch (Exception e) {
				}
			}
		});

		// The character count in kazu is refreshed on every edit, including deletions.
		dairyContent.addTextChangedListener(new TextWatcher() {// 当输入内容变化时调用

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// 将字符数显示在kazu上
						kazu.setText(String.valueOf(s.length()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addData();
			}
		});
		LinearLayout todayLayout = (LinearLayout) findViewById(R.id.dateLayout);
		todayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Managed dialog: the Activity calls onCreateDialog with this id the first time
				// and reuses the same DatePickerDialog afterwards.
				showDialog(DATE_DIALOG_ID);
			}
		});

		weatherIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressDialog();
			}
		});

		// 请求天气
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		String woeid = sp.getString("woeid", "");
		if (woeid.equals("")) {
			showAddressDialog();
		} else {
			GetWeather getWeather = new GetWeather();
			getWeather.execute(new String[] { woeid });
		}

		// 显示图片
		photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
		if (!TextUtils.equals(photoUri, "")) {
			String[] uriArray = photoUri.split("-/-");
			for (int i = 0; i < uriArray.length; i++) {
				addPhotoView(uriArray[i]);
			}
		}
	}

	public void goDrop(View v) {

	}

	/**
	 * Takes a View so it fits the signature of a click handler; it only opens the camera/gallery
	 * chooser.
	 */
	public void getPicture(View v) {
		showDialog();
	}

	public void goDelete(View v) {
		confirmDelete();
	}

	/**
	 * OK discards the entry by finishing the Activity; nothing is written to the database.
	 */
	public void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.confirmation))
				.setMessage(getString(R.string.sure_delete))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}
	
	/**
	 * Builds a two-row list: position 0 starts the camera and position 1 opens a gallery picker.
	 * Either choice dismisses the dialog through the d field.
	 */
	private void showDialog(){
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(D_NewDairy.this.getString(R.string.camera));
		rows.add(D_NewDairy.this.getString(R.string.gallery));
		
		ListView lv = new ListView(D_NewDairy.this);
		lv.setCacheColorHint(Color.TRANSPARENT);// 去掉拉动时默认的黑色背景
		lv.setBackgroundColor(Color.WHITE);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(
				D_NewDairy.this,
				android.R.layout.select_dialog_singlechoice,
				rows);
		lv.setAdapter(aa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					goCamera();
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent,
							REQUEST_GALLERY);
				}
				d.dismiss();
			}
		});
		d = new AlertDialog.Builder(D_NewDairy.this).setPositiveButton(
				"Cancel", null).setView(lv).create();
		d.show();
	}

	/**
	 * The file name is built from the current time in milliseconds, e.g. "diary_<millis>.jpg".
	 * imageUri is kept in a field because the camera writes to EXTRA_OUTPUT, and onActivityResult
	 * reads the photo's location from that field.
	 */
	public void goCamera() {
		long time = System.currentTimeMillis();
		photoName = "diary_" + time + ".jpg";

		File photo = new File(path + "/3Q/Diary/Photo", photoName);
		imageUri = Uri.fromFile(photo);
		if (imageUri != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, getString(R.string.try_again),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its file is needed when the result comes back.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code picks where the new URI comes from: the saved imageUri for the camera,
		// data.getData() for the gallery, or the full list returned by ViewPhotos.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (imageUri != null) {
					String photoUri = imageUri.toString();
					addPhotoView(photoUri);
				} else {
					Toast.makeText(this, getString(R.string.try_again),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				String photoUri = data.getData().toString();
				addPhotoView(photoUri);
			}
			break;
		case RESULT_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String uriStr = bundle.getString(PICTURE_D);

				// addPhotoView appends, so both sb and the thumbnails must be cleared first;
				// otherwise every photo would appear twice.
				sb.delete(0, sb.length());// 清空sb
				photoLayout.removeAllViews();// 清空photoLayout
				if (!TextUtils.equals(uriStr, "")) {
					String[] uriArray = uriStr.split("-/-");
					for (int i = 0; i < uriArray.length; i++) {
						addPhotoView(uriArray[i]);
					}
				}
			}
			break;
		}
	}

	/**
	 * Null or empty URIs are ignored so sb never gets an empty "-/-" entry. Cached bitmaps are
	 * shown at once; others load through D_ImageGetTask at twice photoHeight. Each thumbnail is
	 * added at 1.5 × photoHeight, e.g. 200 → 300 px.
	 */
	public void addPhotoView(String photoUri) {
		if (photoUri == null || photoUri.equals(""))
			return;
		sb.append(photoUri);// 将图片Uri加入sb里
		sb.append("-/-");

		ImageView imageView = new ImageView(D_NewDairy.this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(4, 4, 4, 4);
		// The tag carries the URI so the click listener can tell ViewPhotos which photo was
		// tapped.
		imageView.setTag(photoUri);

		bitmap = D_ImageCache.getImage(photoUri);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			D_ImageGetTask task = new D_ImageGetTask(D_NewDairy.this, imageView,
					photoHeight * 2);
			task.execute(photoUri);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String photoUri = (String) view.getTag();

				Intent intent = new Intent();
				intent.putExtra(SELECTED_URI, photoUri);
				// Passes the whole current list so ViewPhotos can return an edited list under the
				// same key, handled under RESULT_CODE.
				intent.putExtra(PICTURE_D, sb.toString());

				intent.setClass(D_NewDairy.this, ViewPhotosActivity.class);
				startActivityForResult(intent, RESULT_CODE);
			}
		});

		photoLayout.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (photoHeight * 1.5));
	}

	/**
	 * Back finishes without saving or asking; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * 用户选择心情
	 */
	private void selectMood() {
		GridView gridView = (GridView) getLayoutInflater().inflate(
				R.layout.d_mood_select2, null);
		gridView.setNumColumns(5);
		final TypedArray moodArray = getResources().obtainTypedArray(
				R.array.mood_array);
		gridView.setAdapter(new ImageAdapter(moodArray, this));
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.myfeeling));
		ab.setView(gridView);
		ab.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		final AlertDialog dialog = ab.create();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedMood = String.valueOf(position + 1);
				moodIB.setImageDrawable(null);
				moodIB.setImageDrawable(moodArray.getDrawable(position));
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 添加数据
	 */
	public void addData() {
		String mToday = selectedDate;
		String mWeek = dayOfTheWeek.getText().toString();
		String mMood = selectedMood;
		String mTemp = temp.getText().toString();
		String mTime = time.getText().toString();
		String mdairyContent = dairyContent.getText().toString();
		String weather = "";
		if (!weather_url.equals("")) {
			weather = weather_url.split("/")[8];
		}

		ContentValues cv = new ContentValues();
		cv.put(CONTENT_D, mdairyContent);
		cv.put(MOOD_D, mMood);
		cv.put(WEATHER_D, weather);
		cv.put(TEMP_D, mTemp);
		cv.put(DATE_D, mToday);
		cv.put(WEEK_D, mWeek);
		cv.put(TIME_D, mTime);
		cv.put(PICTURE_D, sb.toString());

		// A helper is opened for this single insert and closed right after it.
		db = new D_DBHelper(this);
		db.insert_dairy(cv);
		db.close();

		Intent intent = new Intent();
		intent.setClass(this, D_Main.class);
		startActivity(intent);
		finish();
		Toast.makeText(this, getString(R.string.had_add), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Plain message dialog with a single OK button that only closes it.
	 */
	public void showInfo(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.message))
				.setMessage(msg)
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * 显示地址对话框
	 */
	public void showAddressDialog() {
		View view = getLayoutInflater().inflate(R.layout.d_putcity, null);
		final EditText country = (EditText) view.findViewById(R.id.country);
		final EditText province = (EditText) view.findViewById(R.id.province);
		final EditText city = (EditText) view.findViewById(R.id.city);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setView(view);
		ab.setTitle(getString(R.string.location));
		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String countryStr = country.getText().toString()
								.trim();
						String provinceStr = province.getText().toString()
								.trim();
						String cityStr = city.getText().toString().trim();
						if (countryStr.equals("") || provinceStr.equals("")
								|| cityStr.equals(""))
							showError(getString(R.string.input_address));
						else {
							String city = countryStr + "%20" + provinceStr
									+ "%20" + cityStr;
							city = city.replaceAll(" ", "%20");

							getWoeid = new GetWoeidAsyncTask();
							getWoeid.execute(new String[] { city });
						}
					}
				});
		ab.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 提示对话框
	 * 
	 * @param msg
	 *            信息
	 */
	public void showError(String msg) {
		new AlertDialog.Builder(D_NewDairy.this)
				.setTitle(getString(R.string.error))
				.setMessage(msg)
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * monthOfYear starts at 0, so it is raised by 1 and single digits are padded, e.g. monthOfYear
	 * 2 and day 5 give "03" and "05". Only selectedDate, the date label and the weekday change; the
	 * time and selectedYear/Month/Day keep their values.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String strYear = String.valueOf(year);
			String strMonthOfYear = String.valueOf(monthOfYear + 1);
			String strDayOfMonth = String.valueOf(dayOfMonth);
			if (strMonthOfYear.length() == 1) {
				strMonthOfYear = "0" + strMonthOfYear;
			}
			if (strDayOfMonth.length() == 1) {
				strDayOfMonth = "0" + strDayOfMonth;
			}
			selectedDate = IconUtils.buildDateString(strYear, strMonthOfYear,
					strDayOfMonth);
			today.setText(strMonthOfYear + getString(R.string.themonth)
					+ strDayOfMonth + getString(R.string.thedate));
			Calendar calendar_da = Calendar.getInstance();
			calendar_da.set(Integer.parseInt(strYear),
					Integer.parseInt(strMonthOfYear) - 1,
					Integer.parseInt(strDayOfMonth));
			int yobi = calendar_da.get(Calendar.DAY_OF_WEEK);
			dayOfTheWeek.setText(getString(IconUtils.weekdayNameRes(yobi)));
		}
	};

	/**
	 * Only DATE_DIALOG_ID builds a dialog, opening at the date from the intent extras; any other
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,
					Integer.valueOf(selectedYear).intValue(),
					Integer.valueOf(selectedMonth).intValue() - 1,
					Integer.valueOf(selectedDay).intValue());
			break;
		}
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * Cancels whichever weather tasks stored in the fields are still running, so their results
	 * never touch the views, then stops analytics tracking and sends pending hits.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (getWoeid != null && getWoeid.getStatus() == AsyncTask.Status.RUNNING) {
			getWoeid.cancel(true);
		}
		if (getWeather != null && getWeather.getStatus() == AsyncTask.Status.RUNNING) {
			getWeather.cancel(true);
		}
		if (getWeatherImage != null && getWeatherImage.getStatus() == AsyncTask.Status.RUNNING) {
			getWeatherImage.cancel(true);
		}
		EasyTracker.getInstance().activityStop(this);
		GAServiceManager.getInstance().dispatch();
	}

	/**
	 * 加载天气图片
	 * 
	 */
	private class GetWeatherImageAsyncTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = null;
			try {
				drawable = D_Common.loadImage(params[0]);
			} catch (Exception e) {
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (result != null)
				weatherIV.setImageDrawable(result);
		}

	}

	/**
	 * Fetches the weather for a woeid, converts the response string to a DOM Document and parses
	 * it into a DiaryDraft. Any exception gives null, which leads to the w3200 icon and a toast.
	 */
	class GetWeather extends AsyncTask<String, Void, DiaryDraft> {
		@Override
		protected DiaryDraft doInBackground(String... params) {
			DiaryDraft dataBean = null;
			try {
				String weatherString = D_Common.QueryYahooWeather(params[0]);
				Document weatherDoc = D_Common
						.convertStringToDocument(weatherString);
				dataBean = IconUtils.parseWeather(weatherDoc);
			} catch (Exception e) {
			}
			return dataBean;
		}

		@Override
		protected void onPostExecute(DiaryDraft dataBean) {
			super.onPostExecute(dataBean);
			if (dataBean == null || dataBean.getImageUrl() == null
					|| dataBean.getImageUrl().equals("")) {
				weatherIV.setImageResource(R.drawable.w3200);
				Toast.makeText(D_NewDairy.this, getString(R.string.no_found_city2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			getWeatherImage = new GetWeatherImageAsyncTask();
			getWeatherImage.execute(new String[] { dataBean.getImageUrl() });

			String lowTemp = "0";
			if (!dataBean.getLow().equals("")) {
				lowTemp = dataBean.getLow();
			}
			String highTemp = "0";
			if (!dataBean.getHigh().equals("")) {
				highTemp = dataBean.getHigh();
			}

			temp.setText(lowTemp + "\u223c" + highTemp + " "
					+ getString(R.string.tem2));
			weatherText.setText(dataBean.getText());
			// Set last, only on success, because addData takes the saved weather name from this
			// URL.
			weather_url = dataBean.getImageUrl();
		}
	}

	/**
	 * Resolves the encoded address to a woeid; a failure returns "", which leads to the not-found
	 * error instead of a weather request.
	 */
	private class GetWoeidAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String woeidResult = "";
			try {
				String woeidString = D_Common.woeid(params[0]);
				woeidResult = IconUtils.extractWoeid(woeidString);
			} catch (Exception e) {

			}
			return woeidResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && !result.equals("")) {
				// The woeid is committed to the default preferences before weather is requested,
				// so the next onCreate can start GetWeather directly.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("woeid", result);
				editor.commit();

				getWeather = new GetWeather();
				getWeather.execute(new String[] { result });
			} else {
				showError(getString(R.string.no_found_city));
				return;
			}

		}
	}

	/**
	 * Feeds the mood grid with one cell per TypedArray entry; item and id are both the position,
	 * which selectMood turns into the mood number.
	 */
	public class ImageAdapter extends BaseAdapter {
		TypedArray moodArray;
		Context context;

		public ImageAdapter(TypedArray moodArray, Context context) {
			this.moodArray = moodArray;
			this.context = context;
		}

		public int getCount() {
			return moodArray.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder pattern: new cells are inflated once and recycled cells reuse their
			// ImageView from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.image_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setImageDrawable(moodArray.getDrawable(position));
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}

	}

}
