/*
 * Shows one month of diary entries as a scrolling list, with a header that steps the month back
 * and forward. The calendar field holds the month; yearmonth copies its year, month and day into
 * fields, and getData uses them to pick rows whose date starts with that year and zero-padded
 * month. ListAdapter turns each row map into a view with weather, mood, text and photo thumbnails,
 * plus a popup to view photos, share, edit or delete. The list is reloaded in onStart, after a
 * delete and on each resume that follows a pause. New entries come from the add button or the
 * camera, and both hand the displayed date to D_NewDairy.
 */
package mo.in.en.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.diary.Utils.IconUtils;

public class D_DiaryList extends AppCompatActivity {

	private RelativeLayout rlMain;
	private D_DBHelper db_new;
	/**
	 * The month being shown; goPre and goNext move it, and every reload reads it through
	 * yearmonth.
	 */
	private Calendar calendar;
	private ListView viewAll;
	private static final String CONTENT = "content";
	private static final String MOOD = "mood";
	private static final String WEEK = "week";
	private static final String TIME = "time";
	private static final String TEMP = "temp";
	private static final String DATE = "date";
	private static final String ID = "id";
	private static final String WEATHER = "weather_url";
	private static final String PICTURE_D = "picture";

	static final String FORTUNE = "fortune";

	private SharedPreferences sp;
	
	private Boolean paused = false;

	private int setBackground;
	private SharedPreferences backgroundPrefs;

	private ListAdapter adapter;
	/**
	 * Static and shared with ListAdapter.getList; each reload replaces it.
	 */
	private static List<Map<String, String>> list;
	private String selectedDay,photoName="";
	/**
	 * Root of external storage; photos from goCamera go under it in 3Q/Diary/Photo.
	 */
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private Integer year, month, date;
	private Uri imageUri;
	private LinearLayout adLayout;

	public static final String SER_KEY = "mo.in.en";

	private static final int register_id = Menu.FIRST;
	private static final int set_id = Menu.FIRST + 1;
	private static final int help_id = Menu.FIRST + 2;
	
	private static final int TAKE_PICTURE = 0;

	/**
	 * Overwritten in onCreate from the photo_height dimension; it sets the thumbnail height and,
	 * doubled, the size handed to the image loading task.
	 */
	int photoHeight=200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		Resources res = getResources();
		photoHeight = res
				.getDimensionPixelSize(R.dimen.photo_height);
		setContentView(R.layout.d_dairy_list);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		
		D_Common.addAdView(this, adLayout, sp); 

		rlMain = (RelativeLayout) findViewById(R.id.rlMain);

		db_new = new D_DBHelper(this);
		calendar = Calendar.getInstance();
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
		}

		// Must run before getData, because the query is built from the year and month fields that
		// yearmonth fills in.
		draw();

		viewAll = (ListView) this.findViewById(R.id.data_list);

		View v = LayoutInflater.from(this).inflate(R.layout.list_head, null);

		// The header is added before setAdapter, which older ListView versions require.
		viewAll.addHeaderView(v);

		list = getData();
		adapter = new ListAdapter(this, list);

		viewAll.setAdapter(adapter);
		
		ImageButton add = (ImageButton) findViewById(R.id.write_dariy);

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNewDairy();
			}
		});

	}

	/**
	 * Calendar carries across year boundaries, so stepping back from month 1 gives month 12 of the
	 * previous year.
	 */
	public void goPre(View v) {

		calendar.add(Calendar.MONTH, -1);
		redraw();

	}

	public void goNext(View v) {
		calendar.add(Calendar.MONTH, 1);
		redraw();

	}

	public void goCalendar(View v) {

		Intent intent =new Intent();
		intent.setClass(D_DiaryList.this,D_Main.class);
		startActivity(intent);

	}

	public void goSetting(View v) {
		Intent intent = new Intent(D_DiaryList.this, SettingActivity.class);
		startActivity(intent);

	}

	/**
	 * Hands over the displayed year, month and day as strings, with an empty picture to mark an
	 * entry that has no photo.
	 */
	public void goNewDairy() {

		Intent intent = new Intent();
		intent.putExtra("selectedYear", String.valueOf(year));
		intent.putExtra("selectedMonth", String.valueOf(month));
		intent.putExtra("selectedDay", String.valueOf(date));
		intent.putExtra("picture", "");
		intent.setClass(D_DiaryList.this, D_NewDairy.class);
		startActivity(intent);
	}

	/**
	 * The current time in milliseconds names the file, so each capture gets its own file; imageUri
	 * is kept in a field because onActivityResult reads it later.
	 */
	public void goCamera(View v) {
        long d=System.currentTimeMillis();
		photoName="diary_"+d+".jpg";
		File photo = new File(path+"/3Q/Diary/Photo",photoName);
		imageUri=Uri.fromFile(photo);

		if(imageUri!=null){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri); 
		startActivityForResult(intent, TAKE_PICTURE);
		}else{
			Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its file and the shown month are needed when the
		// result comes back.
		outState.putParcelable("imageUri", imageUri);
		outState.putLong("calendar", calendar.getTimeInMillis());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if(resultCode==Activity.RESULT_OK) {
				if(imageUri!=null){
					// the camera writes to imageUri; data carries no Uri
					Intent intent = new Intent();
					intent.putExtra("selectedYear", String.valueOf(year));
					intent.putExtra("selectedMonth", String.valueOf(month));
					intent.putExtra("selectedDay", String.valueOf(date));
					intent.putExtra("picture", imageUri.toString());
					intent.setClass(D_DiaryList.this, D_NewDairy.class);
					startActivity(intent);

				}else{
					Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void draw() {

		yearmonth();
	}

	/**
	 * Builds a new adapter from a fresh query instead of changing the old list in place.
	 */
	private void redraw() {

		yearmonth();

		list = getData();
		viewAll = (ListView) this.findViewById(R.id.data_list);
		adapter = new ListAdapter(this, list);
		viewAll.setAdapter(adapter);

	}

	/**
	 * Calendar months run from 0, so adding 1 gives 1 to 12; the header shows year and month
	 * joined by a dot, with the month unpadded.
	 */
	private void yearmonth() {

		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.date = calendar.get(Calendar.DATE);

		selectedDay = String.valueOf(date);

		TextView calendarDateText = (TextView) findViewById(R.id.year_month);

		calendarDateText.setTextColor(Color.BLACK);
		String strDate=year+"."+month;
		calendarDateText.setText(strDate);

	}

	/**
	 * Selects the entries of the shown month and turns each cursor row into a map keyed by column
	 * name; any exception is printed and the rows collected so far are returned.
	 */
	private ArrayList<Map<String, String>> getData() {

		ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		Cursor cur;
		try {
			String month1 = String.valueOf(month);
			// Pads one-digit months, so month 3 becomes "03"; without this the prefix for month 1
			// would be the year followed by "1", which matches months 10 to 12.
			if (month1.length() == 1) {
				month1 = "0" + month1;
			}
			String day1 = selectedDay;
			if (day1.length() == 1) {
				day1 = "0" + day1;
			}

			String conditions = String.valueOf(year) + month1;
			// The year and month are written straight into the SQL text as a prefix for LIKE, so
			// the stored date string must begin with the four-digit year and the two-digit month.
			String where = "date like '" + conditions + "%'";

			cur = db_new.getData(where);
			while (cur.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// The indexes follow the create order in D_DBHelper; index 8 (twitter) is skipped,
				// and index 9 needs the picture column added by addColumns.
				map.put(ID, cur.getString(0));
				map.put(CONTENT, cur.getString(1));
				map.put(MOOD, cur.getString(2));
				map.put(WEATHER, cur.getString(3));
				map.put(TEMP, cur.getString(4));
				map.put(DATE, cur.getString(5));
				map.put(WEEK, cur.getString(6));
				map.put(TIME, cur.getString(7));
				map.put(PICTURE_D, cur.getString(9));
				
				dataList.add(map);

			}
			// Reached only when no exception occurred.
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout.
	 */
	public class ListAdapter extends ArrayAdapter<Map<String, String>> {

		Bitmap bitmap;
		
		public ListAdapter(Context context, List<Map<String, String>> objects) {
			super(context, 0, objects);

		}

		/**
		 * Returns the activity's static list field rather than asking the adapter for its items.
		 */
		public List<Map<String, String>> getList() {
			return list;
		}

		@Override
		public boolean isEnabled(int position) {

			return super.isEnabled(position);
		}

		/**
		 * Inflates a new row on every call, without reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final Map<String, String> map = getItem(position);

			String _date = map.get(DATE);
			String _weather = map.get(WEATHER);
			String _temp = map.get(TEMP);
			String _mood = map.get(MOOD);
			String _content = map.get(CONTENT);
			String _id = map.get(ID);
			String _time = map.get(TIME);
			String _picture = map.get(PICTURE_D);
			

			View v = LayoutInflater.from(getContext()).inflate(R.layout.d_list_dairy, null);

			TextView _dt = (TextView) v.findViewById(R.id.date);
			// Characters 6 and 7 follow the yyyyMM prefix that the query matches, so the row shows
			// only the day.
			_dt.setText(_date.substring(6, 8));

			ImageView img = (ImageView) v.findViewById(R.id.weather);
			// An empty weather value leaves the image as it is in the layout.
			if (!_weather.equals("")) {
				img.setImageResource(IconUtils
						.getWeatherIcon(_weather));
			}
			
			TextView _tp = (TextView) v.findViewById(R.id.temp);
			_tp.setText(_temp);

			TextView dairy_id = (TextView) v.findViewById(R.id.dairy_id);
			dairy_id.setText(_id);

			ImageView mood = (ImageView) v.findViewById(R.id.mood);
			mood.setImageDrawable(IconUtils.getMoodDrawable(getContext(), _mood));


			TextView content = (TextView) v.findViewById(R.id.content);
			content.setText(_content);

			TextView writeTime = (TextView) v.findViewById(R.id.writetime);
			writeTime.setText(_time);

			LinearLayout photoLayout=(LinearLayout) v.findViewById(R.id.photoLayout);
			// A picture value can hold several uris joined by "-/-"; each one gets its own
			// thumbnail.
			if(_picture !=null  && !_picture.equals("")){
				String[] uriArray=_picture.split("-/-");
				for(int i=0;i<uriArray.length;i++){
					addPhotoView(uriArray[i],photoLayout);
				}
			}
			
			ImageButton popmenu = (ImageButton) v.findViewById(R.id.popmenu);
			popmenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The final map is captured, so every menu action works on this row's entry.
					PopupMenu popup = new PopupMenu(D_DiaryList.this, v);
					popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
					// The shared menu's location item has no branch here, so it would fall into delete.
					popup.getMenu().removeItem(R.id.item05);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {

							if (item.getItemId() == R.id.item01) {
								// Opens ViewPhotos only when the entry has at least one picture;
								// otherwise the item does nothing.
								if(map.get(PICTURE_D) != null && !map.get(PICTURE_D).equals("")){
									Intent intent = new Intent();
									intent.putExtra("selectedUri", "");
									intent.putExtra("picture", map.get(PICTURE_D));
									intent.setClass(D_DiaryList.this,ViewPhotosActivity.class);
									D_DiaryList.this.startActivity(intent);
								}
							}
								else if (item.getItemId() == R.id.item02) {
									try {
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_title));
									sendIntent.putExtra(Intent.EXTRA_TEXT,
											map.get(CONTENT));
									Intent intentChooser = Intent.createChooser(sendIntent,getString(R.string.share_title));
									D_DiaryList.this.startActivity(intentChooser);
									} catch (Exception e) {
									}
								}
								else if (item.getItemId() == R.id.item03) {
									
									// The bundle keys repeat the column names, so the edit screen
									// gets every field of the row.
									Bundle budle = new Bundle();
									budle.putString("id",map.get(ID));
									budle.putString("content",map.get(CONTENT));
									budle.putString("mood",map.get(MOOD));
									budle.putString("weather_url",map.get(WEATHER));
									budle.putString("temp",map.get(TEMP));
									budle.putString("date",map.get(DATE));
									budle.putString("week",map.get(WEEK));
									budle.putString("time",map.get(TIME));
									budle.putString("picture", map.get(PICTURE_D));

									
						
									Intent intent = new Intent();
									intent.putExtras(budle);
									intent.setClass(D_DiaryList.this, D_EditDairy.class);
									D_DiaryList.this.startActivity(intent);
								}else{
									
									// Any other item is delete, and it asks for confirmation
									// before anything is removed.
									confirmDelete(map.get(ID));
									
								}
							
							return true;
						}
					});

					popup.show();

				}
			});
			
			return v;

		}
		 /**
		  * A cached bitmap is shown at once; on a cache miss, D_ImageGetTask loads the image into
		  * the view at twice the thumbnail height. In both cases the view is added with wrapped
		  * width and photoHeight as its height.
		  */
		 public void addPhotoView(String photoUri,LinearLayout photoLayout){

			if (photoUri != null && !photoUri.equals("")) {
				ImageView imageView = new ImageView(D_DiaryList.this);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(4, 4, 4, 4);
				imageView.setTag(photoUri);

				// Shared field reused by every call, so it only holds the most recent lookup.
				bitmap = D_ImageCache.getImage(photoUri);
				if (bitmap!=null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setTag(photoUri);
					D_ImageGetTask task = new D_ImageGetTask(
							D_DiaryList.this, imageView, 2 * photoHeight);

					task.execute(photoUri);
				}

				photoLayout.addView(imageView, LinearLayout.LayoutParams.WRAP_CONTENT,
						photoHeight);
			}
		
		}


	}

	/**
	 * Removes the row and then queries the month again, so the list no longer shows the deleted
	 * entry.
	 */
	private void deleteData(String id) {

		db_new.delete_dairy(id);

		redraw();

	}

    /**
     * The delete runs only from the OK button; cancel only closes the dialog.
     */
    public void confirmDelete(final String id) {

    	new AlertDialog.Builder(D_DiaryList.this)

		.setTitle(getString(R.string.confirmation))
		.setMessage(getString(R.string.sure_delete))
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {

						dialog.cancel();
						D_DiaryList.this.deleteData(id);

					}
				})

		.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				}).show();
	}


	public void showAddressDialog() {
		final EditText et = new EditText(this);
		et.setHint(getString(R.string.sample));

		AlertDialog.Builder ab = new AlertDialog.Builder(D_DiaryList.this);
		ab.setView(et);

		ab.setTitle(getString(R.string.location));

		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String address = et.getText().toString().trim();

						// An address that is empty after trimming shows an error and inserts
						// nothing.
						if (address.equals("")) {

							showError(getString(R.string.input_address));

						}
					
						else {

							ContentValues cv = new ContentValues();
							cv.put("address", address);
							// Adds a new row each time, while getAddress reads only the row with
							// id 1.
							db_new.insert_address(cv);
							Toast toast = Toast.makeText(D_DiaryList.this, getString(R.string.seted), Toast.LENGTH_SHORT);
							toast.show();
							
						}

					}
				});

		ab.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();

	}

	public void showError(String str) {
		new AlertDialog.Builder(D_DiaryList.this)
				.setTitle(getString(R.string.error)).setMessage(str)
				.setNegativeButton(getString(R.string.ok), new
				DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				int id) { dialog.cancel(); } }).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// paused is false until the first onPause, so the first resume after onCreate skips this
		// reload, since onStart has just loaded the list.
		if (paused) {
			redraw();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	/**
	 * Runs each time the screen becomes visible: it applies the saved background resource (rbg15
	 * if none is stored), reloads the list and starts analytics tracking, which onStop pairs with
	 * activityStop.
	 */
	protected void onStart() {
		super.onStart();

		backgroundPrefs=getSharedPreferences("setbackground",MODE_PRIVATE);
		setBackground=backgroundPrefs.getInt("seted", R.drawable.rbg15);

		rlMain.setBackgroundResource(setBackground);

		list = getData();
		viewAll = (ListView) this.findViewById(R.id.data_list);

		adapter = new ListAdapter(this, list);

		viewAll.setAdapter(adapter);
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Sends any analytics hits still queued when the screen stops.
		GAServiceManager.getInstance().dispatch();
	}

}
