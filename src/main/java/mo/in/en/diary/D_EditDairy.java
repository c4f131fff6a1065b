/*
 * Edits one saved diary entry: the launching intent supplies its id, text, mood, weather code,
 * temperature, date, weekday and photo list, and onCreate loads them into the views. The user can
 * pick a mood from a grid dialog, change the date with a picker, add photos from the camera or
 * gallery, open ViewPhotos (which may return a changed list), share the text, or delete the entry.
 * The photo URIs are kept in sb as one string joined by separators, and both the thumbnail strip
 * and the saved row read that string. updateData and the back key both go to D_Main, while
 * deleteData only finishes.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.Menu;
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

import mo.in.en.diary.Utils.IconUtils;

public class D_EditDairy extends AppCompatActivity {
	private EditText dairyContent;
	/**
	 * kazu shows the character count of the entry text, and the text watcher refreshes it on every
	 * edit.
	 */
	private TextView dayOfTheWeek, today, time, temp, kazu, weatherText; 
	/**
	 * The date value saved by updateData. It starts as the incoming date string and is replaced by
	 * IconUtils.buildDateString output when the picker sets a new date.
	 */
	private String selectedDate;
	private ImageButton moodIB, twitterIB;
	/**
	 * Year, month and day stay as the strings cut from the incoming date and seed the date picker,
	 * and selectedMood holds a 1-based mood number as text.
	 */
	private String selectedYear, selectedMonth, selectedDay, selectedMood,_id;
	private D_DBHelper db;
	/**
	 * weather_url_1 starts as the incoming weather code, and updateData uses weather_url_2 instead
	 * whenever that one is non-empty.
	 */
	private String weather_url_1="";
	private String weather_url_2="";
	private SharedPreferences sp,backgroundPrefs;
	
	private Bitmap bitmap = null;
	private ProgressDialog myDialog;
	private LinearLayout photoLayout,adLayout;

	private RelativeLayout dairyRL;

	// 照片
	private StringBuilder sb = new StringBuilder();

	private static final String SELECTED_URI = "selectedUri";
	private static final String DATE_D = "date";
	private static final String WEEK_D = "week";
	private static final String TIME_D = "time";
    private static final String PICTURE_D = "picture";
	private static final String MOOD_D = "mood";
	private static final String ID_D = "id";
	private static final String WEATHER_D = "weather_url";
	private static final String TEMP_D = "temp";
	private static final String CONTENT_D = "content";
	
	private ImageView weatherIV;
	
	private static final int DATE_DIALOG_ID = 1;

	private static final int TAKE_PICTURE = 0;

	private static final int REQUEST_GALLERY = 1;

	/**
	 * Only a default, since onCreate replaces it with the photo_height dimension in pixels.
	 * Thumbnails are laid out at 1.5 times this value and decoded at twice it.
	 */
	private int photoHeight = 200;
	
	/**
	 * Target file of the pending camera capture, read back when the TAKE_PICTURE result arrives.
	 */
	private Uri imageUri;

	private String photoName = "";

	/**
	 * Request code for ViewPhotos, whose result replaces the whole photo list.
	 */
	private static final int RESULT_CODE = 1021;

	private static final int register_id = Menu.FIRST;
	private static final int cancel_id = register_id + 1;

	/**
	 * The camera/gallery chooser, kept in a field so the list's click handler can dismiss it.
	 */
	AlertDialog d = null;

	private String path = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Every extra is read without a null check, so the caller must supply all of them, with the
	 * date as eight digits.
	 */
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
		D_Common.addAdView(this, adLayout,sp,1);
		
		dairyRL = (RelativeLayout) findViewById(R.id.dairyRL);

		backgroundPrefs = getSharedPreferences("setbackground", MODE_PRIVATE);
		final int setBackground = backgroundPrefs.getInt("seted",
				R.drawable.rbg15);
		
		dairyRL.setBackgroundResource(setBackground);
		
		Bundle bundle = getIntent().getExtras();
		_id = bundle.getString(ID_D);
		String _content = bundle.getString(CONTENT_D);
		String _mood = bundle.getString(MOOD_D);
		String _weather = bundle.getString(WEATHER_D);
		String _temp = bundle.getString(TEMP_D);
		String _date = bundle.getString(DATE_D);
		String _week = bundle.getString(WEEK_D);
		String photoUri = bundle.getString(PICTURE_D);
		
		selectedMood = _mood;
		weather_url_1 = _weather;

		// The date is sliced as yyyyMMdd, so "20140307" gives year "2014", month "03" and day
		// "07".
		selectedYear = _date.substring(0, 4);
		selectedMonth = _date.substring(4, 6);
		selectedDay = _date.substring(6, 8);
		selectedDate = _date;
		
		weatherText = (TextView) findViewById(R.id.weather_text);
		
		weatherIV = (ImageView) findViewById(R.id.weatherIV);
		// An empty weather code shows the w3200 image and leaves the weather text as the layout
		// sets it.
		if(!_weather.equals(""))
		{
			weatherIV.setImageResource(IconUtils.getWeatherIcon(_weather));
			
			weatherText.setText(IconUtils.getWeatherLabel(_weather));
		}else{
			weatherIV.setImageResource(R.drawable.w3200);
		}
		
		
		temp = (TextView) findViewById(R.id.temp);
		temp.setText(_temp);

		kazu = (TextView) findViewById(R.id.kazu);
		// The text watcher is attached only further down, so the starting count has to be set here
		// by hand.
		kazu.setText(String.valueOf(_content.length()));

		dairyContent = (EditText) findViewById(R.id.dairyContent);
		dairyContent.setText(_content);
		
		today = (TextView) findViewById(R.id.today);
		time = (TextView) findViewById(R.id.time);

		ImageButton update = (ImageButton) findViewById(R.id.add);
		dayOfTheWeek = (TextView) findViewById(R.id.dayOfTheWeek);

		moodIB = (ImageButton) findViewById(R.id.moodIB);

		moodIB.setImageDrawable(IconUtils.getMoodDrawable(D_EditDairy.this,
				_mood));

		today.setText(new StringBuilder(selectedMonth)
				.append(getString(R.string.themonth2)).append(selectedDay)
				.append(getString(R.string.thedate)));

		// The entry keeps the time it was written at, which updateData saves back.
		time.setText(bundle.getString(TIME_D));
		
		dayOfTheWeek.setText(_week);

		moodIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				selectMood();
			}

		});

		twitterIB = (ImageButton) findViewById(R.id.twitter);
		twitterIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Any failure to start the share chooser is swallowed without a message.
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.share_title));
					intent.putExtra(Intent.EXTRA_TEXT, dairyContent.getText()
							.toString());
					Intent intentChooser = Intent.createChooser(intent,
							getString(R.string.share_title));
					startActivity(intentChooser);
				} catch (Exception e) {
				}

			}

		});

		dairyContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				kazu.setText(String.valueOf(s.length()));

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateData();
			}

		});

		LinearLayout todayLayout = (LinearLayout) findViewById(R.id.dateLayout);
		todayLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showDialog(DATE_DIALOG_ID);
			}

		});

		photoLayout = (LinearLayout) findViewById(R.id.photoLayout);

		// The stored list uses the same "-/-" format that addPhotoView writes, so re-adding each
		// piece rebuilds sb in the same order.
		if (!TextUtils.equals(photoUri, "")) {

			String[] uriArray = photoUri.split("-/-");
			for (int i = 0; i < uriArray.length; i++) {
				addPhotoView(uriArray[i]);
			}
		}

	}

	/**
	 * Takes a View so it can serve as a click handler, and opens the camera/gallery chooser.
	 */
	public void getPicture(View v) {
		showDialog();
	}

	private void showDialog() {
		ArrayList<String> rows = new ArrayList<String>();

		rows.add(getString(R.string.camera));
		rows.add(getString(R.string.gallery));

		ListView lv = new ListView(this);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setBackgroundColor(Color.WHITE);
		lv.setAdapter(new ArrayAdapter(this,
				android.R.layout.select_dialog_singlechoice, rows));
		// Row 0 is the camera and row 1 the gallery.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (position == 0) {
					goCamera();
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, REQUEST_GALLERY);
				}
				d.dismiss();
			}
		});
		d = new AlertDialog.Builder(this).setPositiveButton("Cancel", null)
				.setView(lv).create();
		d.show();

	}

	/**
	 * The file name uses the current milliseconds, for example diary_1400000000000.jpg under
	 * path/3Q/Diary/Photo. The camera writes there, and imageUri remembers the file for
	 * onActivityResult.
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
			Toast.makeText(D_EditDairy.this, getString(R.string.try_again),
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
		String photoUri;

		// For a camera capture the code reads nothing from data and uses the remembered imageUri
		// instead.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (imageUri != null) {
					photoUri = imageUri.toString();
					addPhotoView(photoUri);
				} else {
					Toast.makeText(D_EditDairy.this,
							getString(R.string.try_again), Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		// Gallery pick, where the chosen content URI arrives in data.
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {

				photoUri = data.getData().toString();
				addPhotoView(photoUri);

			}
			break;
		// ViewPhotos returns the whole remaining list, so sb and the thumbnails are cleared first.
		// Without that, addPhotoView would append duplicates.
		case RESULT_CODE:
			if (resultCode == RESULT_OK) {

				String uriStr = data.getExtras().getString(PICTURE_D);
				sb.delete(0, sb.length());
				photoLayout.removeAllViews();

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
	 * Skips null or empty URIs. Otherwise it appends the URI plus "-/-" to sb (for example
	 * "uriA-/-uriB-/-"; splitting drops the trailing empty piece) and adds a thumbnail tagged with
	 * the URI. A cached bitmap is shown at once; if there is none, D_ImageGetTask decodes one.
	 * With photoHeight 200 the view is 300 px tall and the decode width is 400.
	 */
	public void addPhotoView(String photoUri) {

		if (photoUri != null && !photoUri.equals("")) {
			sb.append(photoUri);
			sb.append("-/-");

			ImageView imageView = new ImageView(D_EditDairy.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(4, 4, 4, 4);
			imageView.setTag(photoUri);

			bitmap = D_ImageCache.getImage(photoUri);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				D_ImageGetTask task =  new D_ImageGetTask(D_EditDairy.this,imageView,photoHeight*2);
				task.execute(photoUri);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Passes the tapped URI and the current full list so ViewPhotos can open on
					// the tapped photo and hand back the list that remains.
					String photoUri = (String) view.getTag();

					Intent intent = new Intent();
					intent.putExtra(SELECTED_URI, photoUri);
					intent.putExtra(PICTURE_D, sb.toString());
					intent.setClass(D_EditDairy.this, ViewPhotosActivity.class);
					startActivityForResult(intent, RESULT_CODE);
				}
			});

			photoLayout.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (photoHeight * 1.5));
		}
	}

	public void goDelete(View v) {
		confirmDelete();
	}

	/**
	 * Asks for confirmation, and only OK deletes the row with this entry's id.
	 */
	public void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.confirmation))
				.setMessage(getString(R.string.sure_delete))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								deleteData(_id);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	private void deleteData(String id)

	{

		// Opens a helper just for this delete and closes it again. finish then returns to whatever
		// screen is below, whereas updateData starts D_Main explicitly.
		D_DBHelper db_new = new D_DBHelper(D_EditDairy.this);
		db_new.delete_dairy(id);
		db_new.close();

		finish();
	}

	public void closeProgressDialog() {
		myDialog.dismiss();
	}

	/**
	 * Back never reaches the default handling: it opens D_Main and finishes without saving edits.
	 * Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Intent intent = new Intent();
			intent.setClass(D_EditDairy.this, D_Main.class);
			startActivity(intent);
			finish();

			ret = true;
		}

		if (ret) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shows the icons from mood_array in a five-column grid. Tapping one stores its 1-based number
	 * (position 2 becomes "3") and puts that icon on the mood button.
	 */
	private void selectMood() {
		// 準備 GridView 作為 Dialog 內容的View
		GridView gridView = (GridView)getLayoutInflater().inflate(R.layout.d_mood_select2,null);
		gridView.setNumColumns(5); // 表格的欄數
		
		//帶入圖片
		final TypedArray moodArray = getResources().obtainTypedArray(R.array.mood_array);
		gridView.setAdapter(new ImageAdapter(moodArray, this));

		// 建立 Dialog.Builder
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.myfeeling));
		ab.setView(gridView);
		// 建立取消按鈕文字與事件
		ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// 透過 Builder 建立 Dialog
		final AlertDialog dialog = ab.create();

		// 圖示的監聽事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedMood = String.valueOf(position+1);
				moodIB.setImageDrawable(null);
				moodIB.setImageDrawable(moodArray.getDrawable(position)); 
				dialog.cancel();
			}
		});

		// 顯示Dialog
		dialog.show();
	}
	
	/**
	 * Supplies mood drawables to the grid. Item and id are both the position, which the click
	 * handler turns into the mood number.
	 */
	public class ImageAdapter extends BaseAdapter { 
		TypedArray moodArray;
		Context context;
		public ImageAdapter(TypedArray moodArray, Context context) {  
			super();
			this.moodArray = moodArray;
			this.context = context;
		}
		@Override
		public int getCount() {                                         
		    	//返回圖片數組的長度
			return moodArray.length();
		}
		@Override
		public Object getItem(int position) {
		    	//返回指定索引對應的數據項
			return position;
		}
		@Override
		public long getItemId(int position) { 
		    //返回指定索引對應的數據項的ＩＤ
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    //返回一個用於顯示給定的位置的視圖對象
			ViewHolder holder;
			// Reuses the ViewHolder of a recycled cell, so findViewById runs only when a cell is
			// first inflated.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.image_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageDrawable(moodArray.getDrawable(position)); 
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView imageView;
		}
	}
	
	/**
	 * Gathers the shown values and sb into one row, updates it by _id, then goes to D_Main.
	 * Weather is empty when both codes are empty; otherwise it is a segment of weather_url_2 if
	 * that is set, else the original code.
	 */
	private void updateData() {
		
		String mToday = selectedDate;
		String mWeek = dayOfTheWeek.getText().toString();
		String mMood = selectedMood;
		String mTemp = temp.getText().toString();
		String mTime = time.getText().toString();
		String mdairyContent = dairyContent.getText().toString();
	
		String weather;
		
		if(weather_url_1.equals("")&&weather_url_2.equals("")){
			weather = "";
		}else{
			if(!weather_url_2.equals("")){
				// Index 4 is the fifth "/"-separated piece, so "a/b/c/d/e/f" gives "e".
				weather = weather_url_2.split("/")[4];
			}else{
				weather = weather_url_1;
			}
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

		db = new D_DBHelper(D_EditDairy.this);
		db.update_dairy(_id, cv);
		db.close();

		Intent intent = new Intent();
		intent.setClass(D_EditDairy.this, D_Main.class);
		startActivity(intent);
		finish();

		Toast.makeText(D_EditDairy.this, getString(R.string.had_update),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pads month and day to two digits and refreshes the date label and weekday; March 7 arrives
	 * as monthOfYear 2 and becomes "03" and "07". selectedYear, selectedMonth and selectedDay are
	 * not changed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {

			String strYear = String.valueOf(year);
			String strMonthOfYear = String.valueOf(monthOfYear + 1);
			String strDayOfMonth = String.valueOf(dayOfMonth);

			if (strMonthOfYear.length() == 1) {
				strMonthOfYear = "0" + strMonthOfYear;
			}
			if (strDayOfMonth.length() == 1) {
				strDayOfMonth = "0" + strDayOfMonth;
			}

			selectedDate = IconUtils.buildDateString(strYear, strMonthOfYear, strDayOfMonth);

			today.setText(new StringBuilder(strMonthOfYear).append(getString(R.string.themonth)).append(strDayOfMonth)
					.append(getString(R.string.thedate)));

			/* 實行星期幾UI的變化 */
			Calendar calendar_da = Calendar.getInstance();
			calendar_da.set(Integer.parseInt(strYear), Integer.parseInt(strMonthOfYear)-1,
					Integer.parseInt(strDayOfMonth));

			int yobi = calendar_da.get(Calendar.DAY_OF_WEEK);
			dayOfTheWeek.setText(getString(IconUtils.weekdayNameRes(yobi)));
		}
	};

	public void showInfo(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.message))
				.setMessage(message)
				.setNegativeButton(android.R.string.ok, null).show();
	}
	
	/**
	 * showDialog(DATE_DIALOG_ID) calls this only once and the activity keeps the dialog it
	 * returns. So the picker opens at the incoming date the first time and afterwards keeps its
	 * own state.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:

			dialog = new DatePickerDialog(this, mDateSetListener,

					Integer.valueOf(selectedYear), Integer
							.valueOf(selectedMonth) - 1, Integer
							.valueOf(selectedDay));

			break;
		}
		return dialog;
	}

	public void showError(String str) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.error))
				.setMessage(str)
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	// 紀錄 GA
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	// 紀錄 GA
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
		// Sends queued analytics hits as the screen stops.
		GAServiceManager.getInstance().dispatch();
	}

}
