/*
 * Shows diary entries either for one calendar month or for one tag, chosen by the "TYPE" argument
 * (0 month, 1 tag, with the tag id in the "TAG" argument). onCreateView reads the type, wires a
 * RecyclerView to a DiaryListAdapter and sets up two buttons that step a shared Calendar back or
 * forward by one month. Each step calls refresh(), which recomputes the year and month fields and
 * the title, then reloads rows. queryEntries loads every tag into memory, queries diaries with a
 * WHERE fragment and attaches each entry's tag name and colour. updateDate must run before
 * queryEntries because the month filter reads the fields it sets.
 */
package mo.in.en.diary.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mo.in.en.diary.MainActivity;
import mo.in.en.diary.R;
import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.DiaryListAdapter;
import mo.in.en.diary.Utils.DividerItemDecoration;
import mo.in.en.diary.Utils.ThemeColors;

public class DiaryListFragment extends Fragment {
	private View rootView;
	private RecyclerView recyclerView;
	DiaryListAdapter diaryAdapter;
	private DatabaseHelper databaseHelper;

	private Calendar calendar;
	private Integer year;
	private Integer month;
	private Integer day;
	private String dayText;
	/**
	 * Set once from the arguments in onCreateView; every later branch on list mode reads this
	 * value.
	 */
	private int listType; // type: 0 month list, 1 tag list

	private SharedPreferences preferences;
	private RelativeLayout mainLayout;

	/**
	 * Copies the calendar into the fields; Calendar.MONTH is zero-based, so an index of 2 gives
	 * month 3 and a title of "<year>.3" with no zero padding.
	 */
	private void updateDate() {

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		dayText = String.valueOf(day);
		
		String sYear = year + ".";
		
		// A tag list keeps a fixed title whatever month the calendar holds.
		if (listType == 0) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(
					sYear + month);
		} else {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(
					getString(R.string.dairy_tag));
		}

	}

	// list local diaries
	private ArrayList<Map<String, String>> queryEntries() {
		// Tag rows are read by position, so column 0 must be the id, 1 the name and 2 the colour.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String[] cols = { "*" };
		Cursor cursor = db.query("tag_tb", cols, null, null, null, null, null);
		ArrayList<Map<String, String>> listTag = new ArrayList<Map<String, String>>();
		Map<String, String> mapTag;
		String id = "", tag = "", color = "";
		while (cursor.moveToNext()) {
			mapTag = new HashMap<String, String>();
			id = cursor.getString(0);
			tag = cursor.getString(1);
			color = cursor.getString(2);
			
			mapTag.put("id", id);
			mapTag.put("tag", tag);
			mapTag.put("color", color);
			
			listTag.add(mapTag);
		}
		cursor.close();
		
		ArrayList<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		Map<String, String> mapItem;
		String sMonth = "";
		String sDay = "";
		try {

			String content = "";
			String mood = "";
			String weather_url = "";
			String temp = "";
			String date = "";
			String _date = "";
			String week = "";
			String time = "";
			String location = "";
			String pictures = "";
			String tag_id = "";
			// Month mode pads the month to two digits and matches dates by prefix, e.g. month 4
			// gives "04" and the filter "date like '<year>04%'".
			if (listType == 0) {
				sMonth = month+"";
				if(sMonth.length() == 1){
					sMonth = "0" + sMonth;
				}
				sDay = dayText;
				if(sDay.length() == 1){
					sDay = "0" + sDay;
				}
				_date = year+sMonth;
				date = "date like '"+_date+"%'";
			}else{
				// Tag mode compares tag_id, as quoted text, with the "TAG" argument.
				tag_id = "tag_id = '"+getArguments().getString("TAG")+"'";
			}
			// Only one of the two filters was filled above; the other is still empty and is not
			// used.
			cursor = databaseHelper.queryDiary(listType == 0 ? date : tag_id);
			while (cursor.moveToNext()) {
				
				mapItem = new HashMap<String, String>();
				id = cursor.getString(cursor.getColumnIndex("id"));
				mapItem.put("id", id);

				content = cursor.getString(cursor
						.getColumnIndex("content"));
				mapItem.put("content", content);
				
				mood = cursor.getString(cursor
						.getColumnIndex("mood"));
				mapItem.put("mood", mood);

				weather_url = cursor.getString(cursor.getColumnIndex("weather_url"));
				mapItem.put("weather_url",
						weather_url);

				temp = cursor.getString(cursor.getColumnIndex("temp"));
				mapItem.put("temp", temp);

				date = cursor.getString(cursor.getColumnIndex("date"));
				mapItem.put("date", date);
				
				week = cursor.getString(cursor.getColumnIndex("week"));
				mapItem.put("week", week);
				
				time = cursor.getString(cursor.getColumnIndex("time"));
				mapItem.put("time", time);
				
				pictures = cursor.getString(cursor.getColumnIndex("picture"));
				mapItem.put("picture", pictures);
				
				tag_id = cursor.getString(cursor.getColumnIndex("tag_id"));
				mapItem.put("tag_id", tag_id);
				
				location = cursor.getString(cursor
						.getColumnIndex("location"));
				mapItem.put("location", location);
				
				// Linear search of the tag list where the first id match wins; entries with no
				// tag, or a tag id not in the list, get no "tag" or "tag_color" keys.
				tag_id = cursor.getString(cursor
						.getColumnIndex("tag_id"));
				if(tag_id != null && !tag_id.equals("")){
					for(int index=0; index<listTag.size(); index++){
						mapTag = listTag.get(index);
						if(mapTag.get("id").equals(tag_id)){
							mapItem.put("tag", mapTag.get("tag"));
							mapItem.put("tag_color", mapTag.get("color"));
							break;
						}
					}
				}

				listItem.add(mapItem);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return listItem;
	}

	/**
	 * Order matters: the date fields must be updated before the query that filters on them.
	 */
	private void refresh() {
		updateDate();
		diaryAdapter.setEntries(queryEntries());
		diaryAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// The fragment needs an arguments bundle holding "TYPE" before any view is built.
		listType = getArguments().getInt("TYPE");
		rootView = inflater.inflate(R.layout.fragment_dairy_list, parent, false);
		LinearLayout adLayout = (LinearLayout)rootView.findViewById(R.id.ad_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mainLayout = (RelativeLayout)rootView.findViewById(R.id.rlMain);
		
		databaseHelper = new DatabaseHelper(getActivity());
		calendar = Calendar.getInstance();
		// Sets the first title for the current month, or the tag title.
		updateDate();
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_view);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		diaryAdapter = new DiaryListAdapter(getActivity(),listType);
		recyclerView.setAdapter(diaryAdapter);
		
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

		ImageButton btnPre = (ImageButton) rootView.findViewById(R.id.goPre);
		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add carries across years, so stepping back from January lands on
				// December of the year before.
				calendar.add(Calendar.MONTH, -1);
				refresh();
			}
		});

		ImageButton btnNext = (ImageButton) rootView.findViewById(R.id.goNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.MONTH, 1);
				refresh();
			}
		});

		// A tag list has no months to step through, so both buttons are hidden.
		if (listType == 1) {
			btnPre.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		} else {
			btnPre.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(null);
		ab.setDisplayHomeAsUpEnabled(true);
		// Entries are reloaded on every resume, so changes made in other screens show up on
		// return.
		diaryAdapter.setEntries(queryEntries());
		diaryAdapter.notifyDataSetChanged();
		// The "THEME" preference (default 0) picks a row of ThemeColors.COLORS, and that row's
		// second string is parsed as the background colour.
		mainLayout.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[preferences.getInt("THEME", 0)][1]));
	}

}
