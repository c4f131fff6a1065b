/*
 * Shows a month calendar of diary entries, with each day cell showing one mood icon per entry for
 * that date, and below it a list of entries for either the touched day or the whole month.
 * onCreate builds the grid through draw(). A horizontal swipe on the calendar frame moves the
 * shared calendar by one month and calls redraw(), which rebuilds the grid and the list. Touching
 * a day cell in day mode changes selectedDay and reloads the list through getData(). The fields
 * calendar, yyyy/mm/dd, selectedDay, segment and the static list are shared by all of these paths.
 * segment is read in onStart and must be set before getData can build its query.
 */
package mo.in.en.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class D_Main extends AppCompatActivity
{
	public static final String SER_KEY = "mo.in.en";
	static final String FORTUNE = "fortune";
    
    private ListView viewAll;
    /**
     * sp is the default preferences and holds the one-time flags and the resume counter;
     * viewPrefs holds the list mode under "type" and backgroundPrefs holds the chosen background
     * resource under "seted".
     */
    private SharedPreferences sp,viewPrefs,backgroundPrefs;
    private static float DATE_FONT_SIZE = 12;
    /**
     * cellWidth is one seventh of the screen width and sizes every calendar cell and weekday
     * label; setBackground is a drawable resource id applied to the calendar frame.
     */
    private int width,height,cellWidth,setBackground;
    /**
     * year and month are taken from the first day of the displayed month in dateOfMonth; month is
     * 1-based and is used for the today check.
     */
    private int year, month;
    /**
     * Counts the TableRows that dateOfMonth added to each table, so redraw can remove exactly that
     * many. The grid is always padded to 42 cells, so this ends at 6.
     */
    private int rowCount;
    private int endDay;
    
    /**
     * Static, and read by ListAdapter.getList; it is replaced on every reload rather than changed
     * in place.
     */
    private static List<Map<String,String>> list;
    
    private Calendar calendar;
    /**
     * Set by yearmonth from calendar: yyyy is the year, mm is the 1-based month and dd is the
     * calendar's day of month. They feed both the database keys and the new-diary extras.
     */
    private Integer yyyy,mm,dd;    
    /**
     * "1" means day mode, where the list shows one date and day cells react to touches; any other
     * value lists the whole month.
     */
    private String segment;
    
    private FlickListenerImpl flickListenerImpl;
    private SelectListenerImpl selectListenerImpl;
    /**
     * isSlided allows only one month change per touch-down; touchDownX is the x position where
     * that touch began.
     */
    private boolean isSlided;
    private float touchDownX;
    /**
     * The day cell that currently has the selected background, kept so its plain frame can be
     * restored when another day is touched.
     */
    private View currentSelectedView;
    private RelativeLayout calendarFrame;
    
    private final static String BLANK = "";
    private final static String ID = "id";
	private final static String CONTENT = "content";
	private final static String MOOD = "mood";
	private final static String WEATHER = "weather_url";
	private final static String TEMP = "temp";
	private final static String DATE = "date";
	private final static String WEEK = "week";
	private final static String TIME = "time";
	private final static String TABLE_NAME = "dairy_tb";
	private final static int set_id = 2;
	private final static String PICTURE_D = "picture";
	
	private String selectedDay;
	/**
	 * Root of external storage; photos are written under /3Q/Diary/Photo, which checkFile creates.
	 */
	private String path=Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static int TAKE_PICTURE = 0;
	/**
	 * Kept in a field because the camera writes to this URI and onActivityResult needs it
	 * afterwards.
	 */
	private Uri imageUri;
	/**
	 * Becomes true at the first onPause, so onResume redraws only when the activity comes back
	 * rather than on its first start.
	 */
	private Boolean paused = false;
	private String photoName = "";
	private ListAdapter adapter;
	/**
	 * Fallback value only; onCreate replaces it with the photo_height dimension.
	 */
	private int photoHeight = 200;
	private final static int register_id = 1;
	LinearLayout adLayout;
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.d_main);
		
		photoHeight = getResources().getDimensionPixelSize(R.dimen.photo_height);
		sp = PreferenceManager.getDefaultSharedPreferences(D_Main.this);
		 
		 // One-time schema step guarded by a preference. The flag is written even when addColumns
		 // throws, so the step is attempted only once per install.
		 Boolean isAdded = sp.getBoolean("ADDED_COLUMNS", false);
		 if(!isAdded)
		 {
			 try{
			 D_DBHelper dbHelper = new D_DBHelper(D_Main.this);
			 dbHelper.addColumns();
			 dbHelper.close();
			 }catch(Exception e){}
			 Editor editor = sp.edit();
			 editor.putBoolean("ADDED_COLUMNS", true);
			 editor.commit();
		 }
		 
		// Starts at the current date and is the single source for the month shown; swipes move it
		// with Calendar.add.
		calendar = Calendar.getInstance();
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			calendar.setTimeInMillis(savedInstanceState.getLong("calendar"));
		}
		flickListenerImpl = new FlickListenerImpl();
		selectListenerImpl = new SelectListenerImpl();
		adLayout = (LinearLayout)findViewById(R.id.ad_layout);
		D_Common.addAdView(D_Main.this,adLayout,sp);
		calendarFrame = (RelativeLayout) findViewById(R.id.calendar_frame);
		calendarFrame.setOnTouchListener(flickListenerImpl);
		// draw must run before getData because it sets yyyy, mm and selectedDay, which the query
		// is built from.
		draw();
		viewAll = (ListView) findViewById(R.id.data_list);
		list = getData();
		
		if(list != null)
		{
			adapter = new ListAdapter(this, list);
			viewAll.setAdapter(adapter);
		}
		
		ImageButton add = (ImageButton)findViewById(R.id.write_dariy);		
		add.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				goNewDairy();			
		  
			}
		});
		
		// The photo folders are created only on the first run; after that the mkfile flag skips
		// the check.
		Boolean ismkfile = sp.getBoolean("mkfile", false);
        if(!ismkfile)
        {
        	checkFile();
        }
    }
    
    /**
     * mkdirs also creates missing parents, so each level is checked and created in turn before the
     * flag is stored.
     */
    public void checkFile()
   	 {
   		 File file3Q = new File(path+"/3Q");
   	     if(!file3Q.exists()) { 
   	      file3Q.mkdirs(); 
   	     }

   	     File fileDiary = new File(path+"/3Q/Diary");
   	     if(!fileDiary.exists()) { 
   	      fileDiary.mkdirs(); 
   	     }
   	     
   	     File filePhoto = new File(path+"/3Q/Diary/Photo");
   	     if(!filePhoto.exists()) { 
   	    	filePhoto.mkdirs(); 
   	     }
   	     
   	     
   	     Editor editor = sp.edit();
         editor.putBoolean("mkfile", true);
         editor.commit();
   	 }
    
    /**
     * Takes a View, which fits the signature of a layout onClick handler.
     */
    public void goList(View v){  	
 		Intent intent = new Intent();
 		intent.setClass(D_Main.this,D_DiaryList.class);
         startActivity(intent); 
      }
    
public void goSetting(View v){
    	
 		Intent intent = new Intent(D_Main.this,SettingActivity.class);
        startActivity(intent);                
    }
   
    
    /**
     * The date passed is the calendar's yyyy/mm/dd, not the touched selectedDay. The picture extra
     * is empty because no photo comes with the entry.
     */
    public void goNewDairy(){
    	
    	Intent intent = new Intent();
    	intent.putExtra("selectedYear", String.valueOf(yyyy));
    	intent.putExtra("selectedMonth", String.valueOf(mm));
    	intent.putExtra("selectedDay", String.valueOf(dd));
    	intent.putExtra(PICTURE_D, "");
    	intent.setClass(D_Main.this, D_NewDairy.class);
        startActivity(intent);      
    }
    
    /**
     * The file name is "diary_" followed by the current millisecond count, so two shots give
     * different files.
     */
    public void goCamera(View v){
    	
    	long time = System.currentTimeMillis();
    	photoName = "diary_"+ time +".jpg";
    	File photo = new File(path+"/3Q/Diary/Photo", photoName);
        
        imageUri = Uri.fromFile(photo);
        
        if(imageUri != null){                        
	    	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
              // EXTRA_OUTPUT makes the camera write the full image to this file, which is why
              // imageUri is kept in a field instead of being read from the result intent.
              intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
              startActivityForResult(intent, TAKE_PICTURE);   
        }else
        {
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
        
    	// A successful TAKE_PICTURE opens the new-diary screen with the same date extras as
    	// goNewDairy, plus the photo URI as a string. The case then falls through to default,
    	// which only breaks.
    	switch (requestCode) {
        case TAKE_PICTURE:
            if (resultCode == Activity.RESULT_OK) 
            {
            		Uri photoUri = imageUri;              
	                if (photoUri != null) {
	                	Intent intent = new Intent();
	                	intent.putExtra("selectedYear", String.valueOf(yyyy));
	                	intent.putExtra("selectedMonth", String.valueOf(mm));
	                	intent.putExtra("selectedDay", String.valueOf(dd));
	                	intent.putExtra(PICTURE_D, photoUri.toString());
	                	intent.setClass(D_Main.this, D_NewDairy.class);
	                    startActivity(intent);                           
                     }else{
                    	 Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                     }
            }
            default:
                break;  
      }
    
    }
    
    @SuppressWarnings("deprecation")
	private void draw(){    	
        displayInfo();
        yearmonth();
        week();
        dateOfMonth();
    }
    
    /**
     * Resetting touchDownX stops a stale start point from counting toward the next swipe. The old
     * rows must be removed before dateOfMonth adds new ones, or the grids would stack. Widths and
     * weekday labels do not change, so displayInfo and week are not repeated.
     */
    private void redraw() {
    	touchDownX=0;
        TableLayout calendarTable_2 = (TableLayout) findViewById(R.id.calendar_table_2);
        TableLayout calendarTable_3 = (TableLayout) findViewById(R.id.calendar_table_3);
        calendarTable_2.removeViews(0, rowCount);
        calendarTable_3.removeViews(0, rowCount);
        yearmonth();
        dateOfMonth();
        list = getData();
		if(list != null)
		{
			viewAll = (ListView) findViewById(R.id.data_list);
			adapter = new ListAdapter(this, list);		
		    viewAll.setAdapter(adapter);
		}
	}
    
    @SuppressWarnings("deprecation")
	private void displayInfo(){
    	
    	WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // cellWidth uses integer division; for example, a width of 720 gives cells of 102 px, and
        // the 6 px left over stay unused.
        width = display.getWidth();
        height = display.getHeight();
        cellWidth = width / 7;
    }
    
    @SuppressLint("NewApi")
	private void yearmonth(){
    	
    	yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH);
        mm += 1;
        dd = calendar.get(Calendar.DATE);
        selectedDay = String.valueOf(dd);

        TextView calendarDateText = (TextView) findViewById(R.id.year_month);
        calendarDateText.setTextColor(Color.BLACK);
        String strDate = yyyy + "." + mm;
        calendarDateText.setText(strDate);
        calendarDateText.setWidth(width);
    }
    
    /**
     * Every weekday label gets the cell width so the labels line up with the grid columns;
     * Saturday is shown in blue and Sunday in red.
     */
    private void week(){
    	
    	TextView monday_textview = (TextView) findViewById(R.id.monday_label);
        monday_textview.setWidth(cellWidth);
        monday_textview.setTextColor(Color.BLACK);
        TextView tuesday_textview = (TextView) findViewById(R.id.tuesday_label);
        tuesday_textview.setWidth(cellWidth);
        tuesday_textview.setTextColor(Color.BLACK);
        TextView wednesday_textview = (TextView) findViewById(R.id.wednesday_label);
        wednesday_textview.setWidth(cellWidth);
        wednesday_textview.setTextColor(Color.BLACK);
        TextView thursday_textview = (TextView) findViewById(R.id.thursday_label);
        thursday_textview.setWidth(cellWidth);
        thursday_textview.setTextColor(Color.BLACK);
        TextView friday_textview = (TextView) findViewById(R.id.friday_label);
        friday_textview.setWidth(cellWidth);
        friday_textview.setTextColor(Color.BLACK);
        TextView saturday_textview = (TextView) findViewById(R.id.saturday_label);
        saturday_textview.setWidth(cellWidth);
        saturday_textview.setTextColor(Color.BLUE);
        TextView sunday_textview = (TextView) findViewById(R.id.sunday_label);
        sunday_textview.setWidth(cellWidth);
        sunday_textview.setTextColor(Color.RED);
    }
    
    @SuppressLint("NewApi")
	private void dateOfMonth() {
        rowCount = 0;

        TableLayout calendarTable_2 = (TableLayout) findViewById(R.id.calendar_table_2);
        TableLayout calendarTable_3 = (TableLayout) findViewById(R.id.calendar_table_3);
  
       	// The clone lets the first day be set without moving the shared calendar.
       	Calendar firstDayCalendar = (Calendar) calendar.clone();
       	firstDayCalendar.set(Calendar.DATE, 1);

        year = firstDayCalendar.get(Calendar.YEAR);
        month = firstDayCalendar.get(Calendar.MONTH);
        month += 1;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so startWeek minus one blank cells
        // come first; for example, a month starting on Wednesday (4) gets 3 blanks.
        int startWeek = firstDayCalendar.get(Calendar.DAY_OF_WEEK);
        endDay = firstDayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 42 cells are six weeks of seven days, enough for a 31-day month that starts on Saturday
        // (6 blanks plus 31 days).
        ArrayList<String> calendarDayList = new ArrayList<String>(42);
        ArrayList<String> countList = new ArrayList<String>(42);
        int t;
        for (t = 1; t < startWeek; t++) {
            calendarDayList.add(D_Main.BLANK);
            countList.add(D_Main.BLANK);
        }
        
        D_DBHelper db_new = new D_DBHelper(D_Main.this);
        SQLiteDatabase getDB = db_new.getWritableDatabase();
        String putMonth = String.valueOf(month);
        String putYear = String.valueOf(year);
	    // Month and day are zero-padded so the key is eight digits; for example, month 3, day 5
	    // appends "0305" to the year.
	    if (putMonth.length() == 1) {
	    	putMonth = "0" + putMonth;
        }
        
        for (t = 1; t <= endDay; t++) {
            calendarDayList.add(String.valueOf(t));          
            String putDay = String.valueOf(t);         
 	        if (putDay.length() == 1) {
 	        	putDay = "0" + putDay;
 	        }
 	         
 	        // One query per day, reading only the mood column. Several entries on the same day
 	        // give one comma-terminated string, such as "a,b,".
 	        String where = "date=" + putYear + putMonth + putDay;
 	        Cursor cur = null;
		      	 
			try {
				String[] columns = {MOOD};
				cur = getDB.query(TABLE_NAME, columns, where, null, null, null, null, null);				
			} catch (Exception e) {
				
			}
				
			StringBuffer dayMoods = new StringBuffer();
			while (cur.moveToNext()) {
				dayMoods.append(cur.getString(0) + ",");
			}
			
			countList.add(dayMoods.toString());
			cur.close();
        }

        db_new.close();

        // Both lists are padded together so they stay the same length and their indexes keep
        // matching.
        if (calendarDayList.size() < 42) {
        	t = 0;
            while(calendarDayList.size() < 42){
            	calendarDayList.add(D_Main.BLANK);
            	countList.add(D_Main.BLANK);
            	t++;
            }
        }

        TableRow row1 = null;
        TableRow row2 = null;

        int mou = 0;
        
        t = 0;
        for (String dayOfMonth : calendarDayList) {
            // Every seventh cell starts a new row in both tables at once, so the number cells and
            // the icon cells stay in the same positions.
            if (mou%7 == 0) {
                row1 = new TableRow(D_Main.this);
                row2 = new TableRow(D_Main.this);
                calendarTable_2.addView(row1);
                calendarTable_3.addView(row2);
                rowCount++;
            }
            LinearLayout linearLayout = new LinearLayout(D_Main.this);
            linearLayout.setLayoutParams(new LayoutParams(cellWidth, cellWidth));
            linearLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
            linearLayout.setPadding(0, 0, 0, 1);
            
            TextView dayText1 = new TextView(D_Main.this);
            dayText1.setOnTouchListener(selectListenerImpl);
            dayText1.setWidth(cellWidth);
            dayText1.setHeight(cellWidth);
            dayText1.setGravity(Gravity.LEFT|Gravity.TOP);
            dayText1.setTextSize(DATE_FONT_SIZE);
            dayText1.setText(dayOfMonth);
            dayText1.setTextColor(Color.BLACK);
            dayText1.setBackgroundResource(R.drawable.waku);
            
            if( ! dayOfMonth.equals(BLANK)){
            	// Blank cells are skipped before parseInt, which would throw on an empty string.
            	if(IconUtils.isToday(year, month, Integer.parseInt(dayOfMonth))){
            		dayText1.setTextColor(Color.BLUE);
            	}
            }
            
            if(!countList.get(t).equals(BLANK))
            {
            	// split drops trailing empty strings, so "a,b," gives two moods. Cells without an
            	// entry hold the empty string and get no icon.
            	String[] moods = countList.get(t).split(",");
            	int wh;
            	
            	// Icons shrink as the count grows; with cellWidth 154 the sizes are 134 for one,
            	// 67 for two, 44 for three, 33 for four or five and 26 for six or more.
            	if(moods.length == 1){
            		wh = cellWidth-20;
            	}else if(moods.length == 2){
            		wh = (cellWidth-20)/2;
            	}else if(moods.length == 3){
            		wh = (cellWidth-20)/3;
            	}else if(moods.length == 4){
            		wh = (cellWidth-20)/4;
            	}else if(moods.length == 5){
            		wh = (cellWidth-20)/4;
            	}else{
            		wh = (cellWidth-20)/5;
            	}
            	     
            	for(int i = 0; i < moods.length; i++)
            	{
	            	String id_mood=moods[i];	            	 	            	 
	            	
	            	ImageView iv = new ImageView(this);
	        		iv.setId(i); //or any number that you identify the imageview with
	        		iv.setLayoutParams(new LayoutParams(wh, wh));
	        		iv.setImageDrawable(IconUtils.getMoodDrawable(D_Main.this, id_mood));
	        		linearLayout.addView(iv);
            	}
            }
            
            row1.addView(dayText1);
            // The mood layout is added at the cell's full square size, matching the day TextView
            // in the other table.
            row2.addView(linearLayout,cellWidth,cellWidth);
            mou++;
            t++;
        }

    }
    
    /**
     * Loads the entries for the selected day, or for the whole month when segment is not "1". Each
     * row becomes a map keyed by the same constants the adapter and the edit bundle read. On any
     * exception it returns whatever was collected so far, so the result is never null.
     */
    private ArrayList<Map<String,String>> getData(){
    	
    	
    	ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
    	
    	String month,day;

	     try{
	         month = String.valueOf(mm);
	         if(month.length() == 1)
	         {
	        	 month = "0"+month;
	         }
	         day = selectedDay;
	         if(day.length() == 1)
	         {
	        	 day = "0"+day;
	         }
	         
	         String setConditions;
	         String where;
	         
	         if(segment.equals("1"))
	         {
			      // Day mode matches the eight-digit key exactly; month mode matches every date
			      // that begins with the year and padded month through LIKE.
			      setConditions = String.valueOf(yyyy)+month+day;
			      where = "date = "+setConditions;
	      	 }else
	      	 {
	      		 setConditions = String.valueOf(yyyy)+month;
		         where = "date like '"+setConditions+"%'";
	      	 }
			
	         D_DBHelper db_new = new D_DBHelper(D_Main.this);			      
			 Cursor cur = db_new.getData(where);
			 
			 while(cur.moveToNext())
			 {
			      Map<String,String> map = new HashMap<String,String>();
			      // Cursor columns 0 to 7 and 9 are read by position; column 8 is not put into the
			      // map.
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
			 
			 cur.close();
			 db_new.close();
    	} catch(Exception e)
    	{
    		e.printStackTrace();        		
    	}
       
    	return dataList;
    }
	
    /**
     * redraw follows the delete so both the day's mood icons and the list drop the removed entry.
     */
    private void deleteData(String id){
    	
    	D_DBHelper db_new = new D_DBHelper(D_Main.this);
		db_new.delete_dairy(id);	       	
		db_new.close();
		redraw();
	}
    
	/**
	 * Deletion happens only from the OK button; cancel just closes the dialog.
	 */
	public void confirmDelete(final String id) { 
		    new AlertDialog.Builder(D_Main.this)    	       
		    .setTitle(getString(R.string.confirmation))
		    .setMessage(getString(R.string.sure_delete))
		    .setPositiveButton(android.R.string.ok,
		       new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which)
		       {
		    	   dialog.cancel();	
		    	   deleteData(id);           		    	
		       }
		    })
		    .setNegativeButton(android.R.string.cancel,
		       new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id)
		       {
		         dialog.cancel();
		       }
		    }).show();
		}
	 
	/**
	 * The text is trimmed first, so input made only of spaces counts as empty and shows the error
	 * dialog instead of being stored.
	 */
	public void showAddressDialog() {
	   	  
   	   final EditText et = new EditText(D_Main.this);
   	   et.setHint(getString(R.string.sample));
   	   AlertDialog.Builder ab = new AlertDialog.Builder(D_Main.this);  	    
	   ab.setView(et);
	   ab.setTitle(getString(R.string.location));
   	   ab.setPositiveButton(android.R.string.ok,
   			   new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 
				String address=et.getText().toString().trim();
			    if(address.equals(D_Main.BLANK)){
					showError(getString(R.string.input_address));
			    }else{
			    	ContentValues cv = new ContentValues();
			    	cv.put("address", address);
			       	 
			       	D_DBHelper db_new = new D_DBHelper(D_Main.this);	       	     	
			       	db_new.insert_address(cv);	       	
			       	db_new.close();
			       	Toast.makeText(D_Main.this, getString(R.string.seted), Toast.LENGTH_SHORT).show();
			     }
			    }}).setNegativeButton(android.R.string.cancel,
			       new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which)
			       {
			         dialog.cancel();
			       
			       }
			    }).show();
   	 
	}
    
    public void showError(String message) {
    	   
	   new AlertDialog.Builder(D_Main.this)    	       
	    .setTitle(getString(R.string.error))
	    .setMessage(message)
	    .setNegativeButton(android.R.string.ok,
	       new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int id)
	       {
	         dialog.cancel();   
	       }
	    }).show();
	}
    
    
    /**
     * The resource id passed to super is 0 because getView inflates d_list_dairy itself.
     * convertView is never reused, so each call builds a new row view.
     */
    public class ListAdapter extends ArrayAdapter<Map<String,String>>
	{
		Bitmap bitmap;
		public ListAdapter(Context context, List<Map<String, String>> objects) {
			super(context, 0, objects);
			
			
		}
		
		public List<Map<String, String>> getList()
		{
			// Returns the activity's static list, not the objects given to the constructor.
			return list;
		}
		
		@Override
		public boolean isEnabled(int position) {
		   return super.isEnabled(position);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String,String> map = getItem(position);
			  
			String _date = map.get("date");
			String _weather = map.get("weather_url");
			String _temp = map.get("temp");
			String _mood = map.get("mood");
			String _content = map.get("content");
			final String _id = map.get("id");
			String _time = map.get("time");
			final String _picture = map.get("picture");
			
			View view = LayoutInflater.from(getContext()).inflate(R.layout.d_list_dairy, null);
			
			TextView date = (TextView) view.findViewById(R.id.date);
			// The date is stored as eight digits, so characters 6 to 8 are the day; for example,
			// "…0305" shows "05".
			date.setText(_date.substring(6, 8));
			
			ImageView weather = (ImageView) view.findViewById(R.id.weather);
			if(!_weather.equals("")){
				weather.setImageResource(IconUtils.getWeatherIcon(_weather));
			}
			
			TextView temp = (TextView) view.findViewById(R.id.temp);
			temp.setText(_temp);
			
			TextView dairy_id = (TextView) view.findViewById(R.id.dairy_id);
			dairy_id.setText(_id);
			
			ImageView mood = (ImageView) view.findViewById(R.id.mood);
			mood.setImageDrawable(IconUtils.getMoodDrawable(D_Main.this, _mood));
			
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(_content);
			
			TextView writeTime = (TextView) view.findViewById(R.id.writetime);
			writeTime.setText(_time);
			
			LinearLayout photoLayout = (LinearLayout) view.findViewById(R.id.photoLayout);
			
			if(_picture != null && !_picture.equals(""))
			{
				// Several photos are stored in one string joined by "-/-", and each part gets its
				// own image view.
				String[] uriArray = _picture.split("-/-");
				for(int i = 0; i < uriArray.length; i++)
				{
					addPhotoView(uriArray[i],photoLayout);
				}
			}
			
			ImageButton popmenu = (ImageButton) view.findViewById(R.id.popmenu);
			popmenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(D_Main.this, v);				
					popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
					// The shared menu's location item has no branch here, so it would fall into delete.
					popup.getMenu().removeItem(R.id.item05);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							
							// item01 opens the photo viewer only when the entry has pictures,
							// item02 shares the text through a chooser, item03 opens the editor
							// with every field, and any other item asks to confirm deletion.
							if(item.getItemId() == R.id.item01)
			                {
			                	if(!map.get(PICTURE_D).equals(""))
			                	{
			                	Intent intent = new Intent();
						    	intent.putExtra("selectedUri", "");
						    	intent.putExtra(PICTURE_D, map.get(PICTURE_D));
						    	intent.setClass(D_Main.this, ViewPhotosActivity.class);
						        startActivity(intent); 	
			                	}
			                }else if(item.getItemId() == R.id.item02)
			                {
			                	try{
								    Intent intent = new android.content.Intent(
								    		android.content.Intent.ACTION_SEND);
											intent.setType("text/plain");		
											intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
											intent.putExtra(android.content.Intent.EXTRA_TEXT, map.get(CONTENT));	
											Intent intentChooser = Intent.createChooser(intent, getString(R.string.share_title));
											startActivity(intentChooser);
								}catch(Exception e)
								{
									
								}
			                }else if(item.getItemId() == R.id.item03)
			                {
			                	Bundle budle = new Bundle();
						    	budle.putString(ID,map.get(ID));
						    	budle.putString(CONTENT,map.get(CONTENT));
						    	budle.putString(MOOD,map.get(MOOD));
						    	budle.putString(WEATHER,map.get(WEATHER));
						    	budle.putString(TEMP, map.get(TEMP));
						    	budle.putString(DATE, map.get(DATE));
						    	budle.putString(WEEK, map.get(WEEK));
						    	budle.putString(TIME, map.get(TIME));
						    	budle.putString(PICTURE_D,map.get(PICTURE_D));
						    	Intent intent = new Intent();
						    	intent.putExtras(budle);
							    intent.setClass(D_Main.this, D_EditDairy.class);
							    startActivity(intent);
			                }else
			                {
			                	confirmDelete(map.get(ID));
			                }
							return true;
						}
					});
					popup.show();
				}
			});

			return view;
		}	
		
		/**
		 * On a cache hit the bitmap is set at once. Otherwise D_ImageGetTask loads it in the
		 * background, requested at twice photoHeight. Each view has a fixed height of photoHeight
		 * and a width that wraps its content. Empty or null URIs add nothing.
		 */
		public void addPhotoView(String photoUri, LinearLayout v)
		{
			ImageView imageView;	
			if(photoUri != null && !photoUri.equals(""))
			{
				imageView = new ImageView(D_Main.this);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(4, 4, 4, 4);
								
				imageView.setTag(photoUri);
				bitmap = D_ImageCache.getImage(photoUri);
				if(bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
				}else
				{
					imageView.setTag(photoUri);
					D_ImageGetTask task = new D_ImageGetTask(D_Main.this, imageView, photoHeight*2);
			        task.execute(photoUri);
				}
				
				v.addView(imageView, LayoutParams.WRAP_CONTENT, photoHeight);	
			}
		}
}
    
    /**
     * COMMENT_VIEW goes up by one on every onResume and is checked before it is increased. The
     * value read starts at 0, so the dialog appears on the 21st and 101st resume only.
     */
    public void setComment()
    {
		final int ShowComment = sp.getInt("COMMENT_VIEW", 0);
		if(ShowComment == 20 || ShowComment == 100)
		{
		  	AlertDialog.Builder alert = new AlertDialog.Builder(D_Main.this);
		  	alert.setMessage(getString(R.string.my_comment));
		  	alert.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        	}
		     });
		     
		     alert.setPositiveButton(android.R.string.ok,
		    	       new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int id)
		    	        {
		    	        	// OK opens the parsed market URI with ACTION_VIEW; cancel only closes
		    	        	// the dialog.
		    	        	Uri uri = Uri.parse("market://details?id=mo.in.en.diary");
		  	    			Intent i = new Intent(Intent.ACTION_VIEW,uri);
		  	    			startActivity(i);
		    	        }
		     	});
		     alert.show();
		}
		Editor editor = sp.edit();
		editor.putInt("COMMENT_VIEW",ShowComment+1);
		editor.commit();
    }
    
    /**
     * Uses the new_ver_info layout as the dialog body; the positive button opens the same market
     * URI as setComment.
     */
    public void showNewVerInfo()
    { 
    	View view = getLayoutInflater().inflate(R.layout.new_ver_info, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(D_Main.this);
    	builder.setView(view);
    	builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	
    	builder.setPositiveButton(getString(R.string.comment), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new android.content.Intent(
			    		android.content.Intent.ACTION_VIEW,
					    Uri.parse("market://details?id=mo.in.en."+ "diary"));
				startActivity(intent);
				
			}
		});
    	builder.show();
    }
    
    /**
     * Acts only in day mode. A non-blank cell becomes selectedDay and the list is reloaded. The
     * previous cell gets its plain frame back. The calendar's own day dd is never given the
     * selected background and never kept as currentSelectedView. Returning false leaves the event
     * unconsumed.
     */
    private class SelectListenerImpl implements View.OnTouchListener
    {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(segment.equals("1"))
			{
			TextView tv = (TextView)v; 
			
			String day = tv.getText().toString();
			
			if( ! day.equals(""))
			{   			
			   selectedDay = day;
			   
		       if( ! selectedDay.equals(String.valueOf(dd))){
		    	   
		    	// selected day background
		    		tv.setBackgroundResource(R.drawable.shape_waku3);
		       }
		       
		       list = getData();
				
				if(list != null)
				{
					adapter = new ListAdapter(D_Main.this, list);
					viewAll.setAdapter(adapter);
				}
			}
			
			if((currentSelectedView != null)&&(currentSelectedView != tv)){
				// restore currentSelectedView's background
            	currentSelectedView.setBackgroundResource(R.drawable.waku);
           }
           
           // remember selected View so that we can restore background later
           if( ! selectedDay.equals(String.valueOf(dd))){
           currentSelectedView = tv;
           }
			}
			return false;
		}
    	
    }
    
    /**
     * Compares each move with the touch-down x. A leftward drag of more than 150 px moves to the
     * next month, and a rightward drag moves to the previous one. Calendar.add clamps the day, so
     * the 31st moved into a 30-day month becomes the 30th. Returning true consumes the down event
     * so that move events keep arriving.
     */
    private class FlickListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			switch (action) {

			case MotionEvent.ACTION_MOVE:

				// isSlided stops further month changes until the next ACTION_DOWN, so one long
				// drag moves only a single month.
				if (!isSlided) {
					
						float x = event.getX();

						if (touchDownX - x > 150) {
							calendar.add(Calendar.MONTH, +1);
							redraw();
							isSlided = true;

						} else if (x - touchDownX > 150) {
							calendar.add(Calendar.MONTH, -1);
							redraw();
							isSlided = true;
						}

				}
				break;

			case MotionEvent.ACTION_DOWN:

				isSlided = false;

				touchDownX = event.getX();
				break;

			default:
				break;
			}

			return true;

		}

	}
    
     
    @Override
    protected void onResume() {
       super.onResume();
       // Rebuilding only after a pause picks up entries that were added, edited or deleted in
       // other screens.
       if(paused)
       {
    	   redraw();
       }
       setComment();
    }

    @Override
    protected void onPause()
    {
      super.onPause();
      paused = true;
    }
    
    @Override
    protected void onStart() {

         super.onStart();

         // The mode and background are read on every start, so changes made in the settings screen
         // apply on return. getData runs after segment is set here.
         viewPrefs = getSharedPreferences("view_setting", MODE_PRIVATE);
  		 segment = viewPrefs.getString("type", "1");
  		 backgroundPrefs = getSharedPreferences("setbackground", MODE_PRIVATE);
		 setBackground = backgroundPrefs.getInt("seted", R.drawable.rbg15);
		 calendarFrame.setBackgroundResource(setBackground);
		 
		 list = getData();
			
			if(list != null)
			{
				viewAll = (ListView) findViewById(R.id.data_list);
				adapter = new ListAdapter(D_Main.this, list);
				viewAll.setAdapter(adapter);
			}
         EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
 	protected void onRestart()
 	{			  
 		 super.onRestart();
 		 // The version dialog is considered only on the first restart while the flag is true, and
 		 // only once COMMENT_VIEW is above 10. The flag is cleared either way, so it is never
 		 // offered again.
 		 if(sp.getBoolean("IS_NEW_VER_FIRST_OPEN", true))
 		 {
 			 if(sp.getInt("COMMENT_VIEW", 0) > 10 ) showNewVerInfo();
  		  Editor editor = sp.edit();
  		  editor.putBoolean("IS_NEW_VER_FIRST_OPEN", false);
  		  editor.commit();
  	  }
 		 // The ad container is emptied before D_Common adds a new ad view, so restarts do not
 		 // stack ads.
 		 adLayout.removeAllViews();
 		 D_Common.addAdView(D_Main.this,adLayout,sp);
 	}
    
    @Override
    public void onStop() {
      super.onStop();
      // Pairs with activityStart in onStart; dispatch sends queued tracking data when the activity
      // stops.
      EasyTracker.getInstance().activityStop(this);
      GAServiceManager.getInstance().dispatch();
    }

}
