/*
 * Shows a month grid of day numbers stacked over a second grid of mood icons, with a list of diary
 * entries below for either the selected day or the whole month, depending on the stored view type.
 * onCreateView runs one-time database upgrades, builds both grids from the shared `calendar`, and
 * fills the list. Swipes move `calendar` by a month and rebuild everything. The grid builder adds
 * rows to two TableLayouts in step and records how many in rowCount, and refreshCalendar must
 * remove exactly that many from each before building again. The lifecycle methods reload the list,
 * apply the theme color and count visits in the default preferences to decide when prompts appear.
 */
package mo.in.en.diary.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.diary.MainActivity;
import mo.in.en.diary.NewDairyActivity;
import mo.in.en.diary.R;
import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.DiaryListAdapter;
import mo.in.en.diary.Utils.DividerItemDecoration;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.MyRelativeLayout;
import mo.in.en.diary.Utils.ThemeColors;
import mo.in.en.diary.Utils.TypefaceUtils;

public class CalendarFragment extends Fragment {

    /**
     * year and month (1-based) describe the month last drawn by buildCalendarGrid. daysInMonth is
     * that month's length.
     */
    private int year, month, daysInMonth;
    private Calendar calendar;
    /**
     * selectedYear and selectedMonth are 1-based, and selectedDay is an unpadded day string.
     * loadEntries pads these to build the date key it queries.
     */
    private Integer selectedYear, selectedMonth;
    private String selectedDay;
    private View selectedView, rootView;
    private int screenWidth, screenHeight;
    private int cellSize;
    /**
     * Holds calendar's DAY_OF_MONTH at the last updateTitle. After a swipe it is that day number
     * in the new month, so it need not match the device's current date.
     */
    private Integer today;
    /**
     * Static, so every instance draws day numbers at the same sp size.
     */
    private static float textSize=12;
    private SharedPreferences viewPrefs;
    private String viewType;
    private String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private SharedPreferences defaultPrefs;
    /**
     * Set on the first onPause and never cleared, so every resume after the first one rebuilds the
     * grid.
     */
    private Boolean paused = false;
    private int photoHeight = 200;
    /**
     * Rows added to each table by the last build. It is also the 1-based row number tagged onto
     * each day cell while that row is being filled.
     */
    private int rowCount;
    private DiaryListAdapter entryAdapter;
    private RecyclerView recyclerView;
    private MyRelativeLayout calendarFrame;

    public CalendarFragment() {
    }

    /**
     * measureScreen must run first because the label styling and grid building both size cells
     * from cellSize. updateTitle also sets the selected fields that loadEntries reads later.
     */
    private void initViews() {
        measureScreen();
        updateTitle();
        styleWeekdayLabels();
        buildCalendarGrid();
    }

    /**
     * Rows are removed using the rowCount from the previous build, before buildCalendarGrid resets
     * it. updateTitle also moves selectedDay back to calendar's day, so the list reloads for that
     * day or month.
     */
    private void refreshCalendar() {
        TableLayout table = (TableLayout) rootView.findViewById(R.id.calendar_table_2);
        TableLayout table2 = (TableLayout) rootView.findViewById(R.id.calendar_table_3);

        table.removeViews(0, rowCount);
        table2.removeViews(0, rowCount);

        updateTitle();
        buildCalendarGrid();

        entryAdapter.setEntries(loadEntries());
        entryAdapter.notifyDataSetChanged();
    }

    /**
     * The display width is split into seven equal integer columns, e.g. 1080 / 7 = 154 px, with
     * the 2 px remainder unused.
     */
    private void measureScreen() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        cellSize = screenWidth / 7;
    }

    private void updateTitle() {
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        today = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = String.valueOf(today);
        String title = selectedYear+ "."+ selectedMonth;
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Each label gets the same width as a day cell so the headers line up with the grid columns.
     * Saturday is blue, Sunday red, and the rest black.
     */
    private void styleWeekdayLabels() {
        TextView monday = (TextView) rootView.findViewById(R.id.monday_label);
        monday.setWidth(cellSize);
        monday.setTextColor(Color.BLACK);
        TextView tuesday = (TextView) rootView.findViewById(R.id.tuesday_label);
        tuesday.setWidth(cellSize);
        tuesday.setTextColor(Color.BLACK);
        TextView wednesday = (TextView) rootView.findViewById(R.id.wednesday_label);
        wednesday.setWidth(cellSize);
        wednesday.setTextColor(Color.BLACK);
        TextView thursday = (TextView) rootView.findViewById(R.id.thursday_label);
        thursday.setWidth(cellSize);
        thursday.setTextColor(Color.BLACK);
        TextView friday = (TextView) rootView.findViewById(R.id.friday_label);
        friday.setWidth(cellSize);
        friday.setTextColor(Color.BLACK);
        TextView saturday = (TextView) rootView.findViewById(R.id.saturday_label);
        saturday.setWidth(cellSize);
        saturday.setTextColor(Color.BLUE);
        TextView sunday = (TextView) rootView.findViewById(R.id.sunday_label);
        sunday.setWidth(cellSize);
        sunday.setTextColor(Color.RED);
    }

    /**
     * Builds 42 slots (six weeks of seven) as parallel lists of day labels and mood strings. It
     * then walks them, starting a new row in both tables every seven slots.
     */
    private void buildCalendarGrid() {
        rowCount = 0;
        TableLayout table = (TableLayout) rootView.findViewById(R.id.calendar_table_2);
        TableLayout table2 = (TableLayout) rootView.findViewById(R.id.calendar_table_3);
        // Works on a clone so setting the day to 1 leaves the shared calendar, and the selected
        // day it carries, unchanged.
        Calendar temp = (Calendar) calendar.clone();
        temp.set(Calendar.DAY_OF_MONTH, 1);
        year=temp.get(Calendar.YEAR);
        month=temp.get(Calendar.MONTH)+1;

        // DAY_OF_WEEK counts Sunday as 1, so startPad - 1 blank slots come before day 1. For
        // example, a month starting on Wednesday gives 4 and three blanks.
        int startPad = temp.get(Calendar.DAY_OF_WEEK);
        daysInMonth = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> inputList = new ArrayList<String>(42);
        ArrayList<String> moodList = new ArrayList<String>(42);
        for (int i = 1; i < startPad; i++) {
            inputList.add("");
            moodList.add("");
        }

        DatabaseHelper dbh = new DatabaseHelper((getActivity()));
        SQLiteDatabase db =  dbh.getWritableDatabase();

        // Zero-pads the month so the date key matches the eight-digit stored form, e.g. 3 becomes
        // "03".
        String monthStr =String.valueOf(month);
        if(monthStr.length()==1) monthStr="0"+monthStr;
        String yearStr =String.valueOf(year);

        // Each day adds its label plus one mood string joined with trailing commas, e.g. "3,105,"
        // for two entries, or "" for none. The two lists therefore stay index-aligned.
        for (int i = 1; i <= daysInMonth; i++) {
            String s = String.valueOf(i);
            inputList.add(s);
            if(s.length()==1) s="0"+s;
            // dates are stored as yyyyMMdd
            String where="date="+yearStr+monthStr+s;
            Cursor dcursor = null;
            try {
                dcursor = db.query("dairy_tb", new String[]{"mood"}, where, null, null, null, null, null);
            }catch(Exception e){
            }
            StringBuffer moodStr = new StringBuffer();
            while (dcursor.moveToNext()) {
                moodStr.append(dcursor.getString(0)+",");
            }
            moodList.add(moodStr.toString());
            dcursor.close();
        }
        dbh.close();
        // At most 6 blanks plus 31 days is 37, so this padding always runs. Both lists end at 42
        // entries, which gives six rows.
        if (inputList.size() < 42) {
            for (int x = inputList.size(); x < 42; x++) {
                inputList.add("");
                moodList.add("");
            }
        }

        // The icon font and icon array are loaded once and shared by all 42 cells. The array is
        // recycled after the loop.
        Typeface font = TypefaceUtils.loadTypeface(getActivity().getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        TypedArray imgs = getActivity().getResources().obtainTypedArray(R.array.icon_array);

        TableRow row = null;
        TableRow row2 = null;

        int mcount =0;
        int imgSize=0, iconTextSize=0;

        // mcount indexes both lists together. A new row pair is created at slots 0, 7, 14 and so
        // on, and rowCount is bumped before the cells of that row are tagged.
        for (String data : inputList) {
            if (mcount % 7 == 0) {
                row = new TableRow(getActivity());
                row2 = new TableRow(getActivity());
                table.addView(row);
                table2.addView(row2);
                rowCount++;
            }

            // Mood icons for the slot go into this container, gravitating bottom-right inside a
            // cellSize square in the second table.
            LinearLayout dateCellLayout = new LinearLayout(getActivity());
            dateCellLayout.setLayoutParams(new ViewGroup.LayoutParams(cellSize,cellSize));
            dateCellLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
            dateCellLayout.setPadding(0,0,0,1);

            TextView dataTv = new TextView(getActivity());
            dataTv.setWidth(cellSize);
            dataTv.setHeight(cellSize);
            dataTv.setGravity(Gravity.LEFT|Gravity.TOP);
            dataTv.setTextSize(textSize);
            dataTv.setText(data);
            dataTv.setOnLongClickListener(new DayLongClickListener());
            // DayClickListener reads this 1-based row number back to decide how far to lift the
            // sitabar.
            dataTv.setTag(String.valueOf(rowCount));
            dataTv.setOnClickListener(new DayClickListener());
            dataTv.setTextColor(Color.BLACK);

            // Blank slots are skipped before parseInt, so only real days are checked against the
            // current date.
            if(!data.equals("") && IconUtils.isToday(year, month, Integer.parseInt(data))) {
                dataTv.setBackgroundResource(R.drawable.shape_waku_today);
            }else{
                dataTv.setBackgroundResource(R.drawable.waku);
            }

            // "".split(",") yields one empty element, so an empty day takes the one-mood size but
            // adds nothing. Trailing empties are dropped, so "3,105," gives two moods, and with
            // cellSize 154 each icon is (154 - 20) / 2 = 67 px at 20 sp. Five moods use the same
            // quarter size as four.
            if(moodList.get(mcount)!=null){
                String[] moods = moodList.get(mcount).split(",");
                if(moods.length==1){
                    imgSize=cellSize-20;
                    iconTextSize=24;
                }else if(moods.length==2){
                    imgSize=(cellSize-20)/2;
                    iconTextSize=20;
                }else if(moods.length==3){
                    imgSize=(cellSize-20)/3;
                    iconTextSize=14;
                }else if(moods.length==4){
                    imgSize=(cellSize-20)/4;
                    iconTextSize=10;
                }else if(moods.length==5){
                    imgSize=(cellSize-20)/4;
                    iconTextSize=10;
                }else{
                    imgSize=(cellSize-20)/5;
                    iconTextSize=10;
                }
                for(int i=0; i<moods.length; i++ ){
                    String mood = moods[i];
                    if(mood.isEmpty())continue;
                    // Values under 100 become drawables through IconUtils. Others index icon_array
                    // at mood - 100, e.g. 105 reads entry 5, and are drawn as font glyphs.
                    if(Integer.parseInt(mood)<100) {
                        ImageView icon = new ImageView(getActivity());
                        // The id is the mood's position within the day, so it is unique only
                        // inside one cell.
                        icon.setId(i);
                        icon.setLayoutParams(new ViewGroup.LayoutParams(imgSize, imgSize));
                        icon.setImageDrawable(IconUtils.getMoodDrawable(getActivity(), mood));
                        dateCellLayout.addView(icon);
                    }else{
                        // values from 100 on are icon font glyphs
                        TextView icon = new TextView(getActivity());
                        icon.setId(i);
                        icon.setLayoutParams(new ViewGroup.LayoutParams(imgSize, imgSize));
                        icon.setGravity(Gravity.CENTER);
                        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, iconTextSize);
                        icon.setText(imgs.getString(Integer.parseInt(mood)-100));
                        TypefaceUtils.applyTypeface(icon, font, "#ff9966");
                        dateCellLayout.addView(icon);
                    }
                }
            }

            // Both views go into the same row index and column order of their tables, so each mood
            // cell corresponds to its day cell.
            row.addView(dataTv);
            row2.addView(dateCellLayout, cellSize,cellSize);
            mcount++;
        }
        imgs.recycle();
    }

    /**
     * Loads every tag, then queries entries for the selected day (view type "1") or for every date
     * starting with the selected year and month. Each row becomes a map, with the tag's name and
     * color copied in when its id matches. Any exception is printed, and whatever was collected so
     * far is returned.
     */
    private ArrayList<Map<String,String>> loadEntries() {

        DatabaseHelper dbh = new DatabaseHelper((getActivity()));
        SQLiteDatabase db =  dbh.getWritableDatabase();

        //get all tags
        Cursor cursor = db.query("tag_tb", new String[]{"*"},null,null,null,null,null);
        List<Map<String,String>> tags = new ArrayList<Map<String,String>>();
        // Reused later as the index of the tag search loop.
        int i=0;

        while(cursor.moveToNext()){
            Map<String,String> tag = new HashMap<String,String>();
            tag.put("id", cursor.getString(0));
            tag.put("tag", cursor.getString(1));
            tag.put("color", cursor.getString(2));
            tags.add(tag);
        }
        cursor.close();

        ArrayList<Map<String,String>> results = new ArrayList<Map<String,String>>();
        Cursor ic = null;
        String where;

        try {

            // Pads month and day to two digits, e.g. month 3 and day "7" give "03" and "07",
            // matching the eight-digit date column.
            String monthStr = String.valueOf(selectedMonth);
            if (monthStr.length() == 1) monthStr = "0" + monthStr;
            String selectedDayStr = selectedDay;
            if (selectedDayStr.length() == 1) selectedDayStr = "0" + selectedDayStr;

            // Any view type other than "1" falls through to the month-wide prefix match.
            if (viewType.equals("1")) {
                String madate = selectedYear + monthStr + selectedDayStr;
                where = "date = " + madate;
            } else {
                String madate = selectedYear + monthStr;
                where = "date like '" + madate + "%'";
            }

            ic = dbh.queryDiary(where);
            while (ic.moveToNext()) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("id",    ic.getString(ic.getColumnIndex("id")));
                result.put("content",  ic.getString(ic.getColumnIndex("content")));
                result.put("mood", ic.getString(ic.getColumnIndex("mood")));
                result.put("weather_url", ic.getString(ic.getColumnIndex("weather_url")));
                result.put("temp", ic.getString(ic.getColumnIndex("temp")));
                result.put("date", ic.getString(ic.getColumnIndex("date")));
                result.put("week", ic.getString(ic.getColumnIndex("week")));
                result.put("time", ic.getString(ic.getColumnIndex("time")));
                result.put("picture", ic.getString(ic.getColumnIndex("picture")));
                result.put("tag_id", ic.getString(ic.getColumnIndex("tag_id")));
                result.put("location", ic.getString(ic.getColumnIndex("location")));

                //add tag to result
                String tag_id = ic.getString(ic.getColumnIndex("tag_id"));

                // Linear search; the first tag with an equal id wins. With no match, the "tag" and
                // "tag_color" keys are simply absent from the map.
                if(tag_id!=null && !tag_id.equals("")){
                    for(i=0; i<tags.size();i++){
                        Map<String,String> tag = tags.get(i);
                        if(tag.get("id").equals(tag_id)) {
                            result.put("tag", tag.get("tag"));
                            result.put("tag_color", tag.get("color"));
                            break;
                        }
                    }
                }

                results.add(result);
            }
            ic.close();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public void onResume() {
        // onCreateView already built the grid, so the first resume skips the rebuild. Later
        // resumes, for example after returning from NewDairyActivity, redraw the grid so new moods
        // appear. Every resume also advances the visit counter.
        super.onResume();
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if(paused)
            refreshCalendar();
        countCommentView();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Marks that the view has been shown once, enabling rebuilds on every later resume.
        paused=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Prefs are read before the grid is built because loadEntries depends on viewType.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        photoHeight = getResources().getDimensionPixelSize(R.dimen.photo_height);

        viewPrefs = getActivity().getSharedPreferences("view_setting", Context.MODE_PRIVATE);
        viewType = viewPrefs.getString("type", "1");

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // one-time database upgrades
        boolean checkColumns = defaultPrefs.getBoolean("ADDED_COLUMNS",false);
        // Each flag is written only after its upgrade calls return without throwing. A failure
        // leaves the flag false, so the upgrade is tried again the next time the view is created.
        if(!checkColumns){
            try{
                DatabaseHelper dbh = new DatabaseHelper(getActivity());
                dbh.addPictureColumn();
                dbh.close();
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putBoolean("ADDED_COLUMNS", true);
                editor.commit();
            }catch(Exception e) {}
        }

        boolean checkColumns2 = defaultPrefs.getBoolean("ADDED_COLUMNS2",false);
        if(!checkColumns2){
            try{
                DatabaseHelper dbh = new DatabaseHelper(getActivity());
                dbh.migrateTagSchema();
                dbh.insertDefaultTags(getActivity());
                dbh.close();
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putBoolean("ADDED_COLUMNS2", true);
                editor.commit();
            }catch(Exception e) {}
        }

        // Set up the calendar
        calendar = Calendar.getInstance();
        calendarFrame=(MyRelativeLayout)rootView.findViewById(R.id.calendar_frame);
        // Direction 0 moves to the next month, 1 to the previous one, and 3 drops the sitabar back
        // to its resting place; other values are ignored. Calendar.add clamps the day, e.g. day 31
        // moved into a 30-day month becomes 30.
        calendarFrame.setSwipeListener(new MyRelativeLayout.SwipeListener() {
            @Override
            public void onSwipe(int direction) {
                if(direction==0) {
                    calendar.add(Calendar.MONTH, 1);
                    refreshCalendar();
                }else if(direction==1){
                    calendar.add(Calendar.MONTH, -1);
                    refreshCalendar();
                }else if(direction==3){
                    setSitabarOffset(false, 0);
                }
            }
        });
        // calendar must be assigned before this, since both updateTitle and buildCalendarGrid read
        // it.
        initViews();

        //set up detail list
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManage = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManage);

        // The adapter must exist before loadEntries feeds it and before any refreshCalendar call
        // uses entryAdapter.
        entryAdapter = new DiaryListAdapter(getActivity(), 0);
        recyclerView.setAdapter(entryAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        entryAdapter.setEntries(loadEntries());
        entryAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * The parameter shadows the rowCount field. Showing sets a negative top margin of that many
     * cells, e.g. 3 rows with cellSize 154 gives -462 px. Hiding restores 0.
     */
    public void setSitabarOffset(Boolean show, int rowCount){
        View sitabar = rootView.findViewById(R.id.sitabar);
        if(show){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sitabar.getLayoutParams();
            int currentRow = -rowCount*cellSize;
            params.topMargin=currentRow;
            sitabar.setLayoutParams(params);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sitabar.getLayoutParams();
            params.topMargin= 0;
            sitabar.setLayoutParams(params);
        }
        sitabar.invalidate();

    }

    public class DayClickListener implements View.OnClickListener {

        /**
         * Acts only in single-day view. A non-blank day becomes selectedDay, gets the select
         * background unless it equals today, and reloads the list.
         */
        public void onClick(View v) {
            if (viewType.equals("1")) {
                TextView dayView = (TextView) v;
                String currentDay = dayView.getText().toString();

                if (!currentDay.equals("")) {
                    selectedDay = currentDay ;
                    if(!selectedDay.equals(String.valueOf(today)))
                        dayView.setBackgroundResource(R.drawable.shape_waku_select_today);
                    ArrayList<Map<String,String>> list = loadEntries();
                    entryAdapter.setEntries(list);
                    entryAdapter.notifyDataSetChanged();
                    if(list.size()!=0){
                        int row =  Integer.parseInt((String) dayView.getTag());
                        Log.v("diary", "-------row " + row);
                        // Rows 1–3 lift 3 cells, row 4 lifts 2, row 5 lifts 1, and row 6 keeps 0,
                        // so the sitabar margin stays 0 there.
                        int liftRows=0;
                        if(row<=3) liftRows = 3;
                        else if(row==4) liftRows = 2;
                        else if(row==5) liftRows = 1;
                        Log.v("diary", "=======row " + liftRows);
                        setSitabarOffset(true, liftRows);
                    }else{
                        setSitabarOffset(false, 0);
                    }
                }

                // Repaints the previously remembered cell with the plain background when another
                // cell is tapped.
                if (selectedView != null && selectedView != dayView) {
                    selectedView.setBackgroundResource(R.drawable.waku);
                }

                // A cell matching today is never remembered, so its special background is not
                // overwritten on the next tap.
                if (!selectedDay.equals(String.valueOf(today)))
                    selectedView = dayView;
            }
        }
    }

    private class DayLongClickListener implements View.OnLongClickListener {

        /**
         * Blank slots return false, leaving the event unconsumed. A real day opens
         * NewDairyActivity with the unpadded year and month, the zero-padded day and an empty
         * picture, and returns true to consume the long press.
         */
        public boolean onLongClick(View v) {
            boolean showNewDairyActivity;
            TextView dayView = (TextView) v;
            String selectedDayStr = dayView.getText().toString();
            if (selectedDayStr.equals("")) {
                showNewDairyActivity = false;
            } else {
                if (selectedDayStr.length() == 1) selectedDayStr = "0" + selectedDayStr;
                Intent intent = new Intent();
                intent.putExtra("selectedYear", String.valueOf(selectedYear));
                intent.putExtra("selectedMonth", String.valueOf(selectedMonth));
                intent.putExtra("selectedDay", String.valueOf(selectedDayStr));
                intent.putExtra("picture", "");
                intent.setClass(getActivity(), NewDairyActivity.class);
                startActivity(intent);
                showNewDairyActivity = true;
            }
            return showNewDairyActivity;
        }

    }

    /**
     * The negative button stores IS_SHOW_HINT1 as false, which stops onStart from showing this
     * again. OK only dismisses it.
     */
    public void showHintDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.hint));
        alertDialogBuilder
                .setMessage(getString(R.string.hint1))
                .setNegativeButton(getString(R.string.noshow_nexttime), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        editor.putBoolean("IS_SHOW_HINT1", false);
                        editor.commit();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Inflates a custom layout as the dialog body. The positive button hands off to IconUtils with
     * argument 2, and the negative one only dismisses.
     */
    public void showReviewDialog(){

        View parent  = getActivity().getLayoutInflater().inflate(R.layout.layout_review, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.review_title);
        alertDialogBuilder.setView(parent)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        IconUtils.openReviewPage(getActivity(), 2);
                    }
                }).show();
    }

    /**
     * Reads the counter before incrementing, so the prompt appears when the stored value is 20,
     * 100 or 300. Because onResume calls this once per resume, that means the 21st, 101st and
     * 301st resumes.
     */
    public void countCommentView(){
        int commentView = defaultPrefs.getInt("COMMENT_VIEW", 0);
        if(commentView==20 || commentView==100 || commentView==300){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.my_comment))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            IconUtils.openReviewPage(getActivity(), 2);
                        }
                    }).show();
        }

        SharedPreferences.Editor editor = defaultPrefs.edit();
        commentView++;
        editor.putInt("COMMENT_VIEW", commentView);
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        viewType = viewPrefs.getString("type", "1");
        entryAdapter.setEntries(loadEntries());
        entryAdapter.notifyDataSetChanged();

        calendarFrame.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[defaultPrefs.getInt("THEME", 0)][1]));
        recyclerView.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[defaultPrefs.getInt("THEME", 0)][1]));

        //show 5 star
        boolean isShow5star = defaultPrefs.getBoolean("isShow5Star",false);
        // onStart runs before onResume, so this reads the count without the increment for the
        // coming resume.
        int commentView = defaultPrefs.getInt("COMMENT_VIEW", 0);
        // The five-star flag is saved as soon as the dialog is shown, whatever button is pressed,
        // so it appears at most once.
        if(!isShow5star && commentView>50){
            showReviewDialog();
            SharedPreferences.Editor editor= defaultPrefs.edit();
            editor.putBoolean("isShow5Star", true);
            editor.commit();
        }

        boolean isShowHint1 = defaultPrefs.getBoolean("IS_SHOW_HINT1",true);
        // Shown on every start once the count passes 10, until the user picks the no-show button.
        if(commentView>10 && isShowHint1) showHintDialog();

    }
}
