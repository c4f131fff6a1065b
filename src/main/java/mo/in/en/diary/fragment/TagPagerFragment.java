/*
 * Shows one pager page per row of tag_tb, each a DiaryListFragment given TYPE 1 and the tag's id,
 * with tab titles tinted in the tag's color. onCreateView loads the tags first, so tagCount and
 * the adapter's titles exist before the pager is attached. The tab views are then matched to the
 * tags list by index.
 */
package mo.in.en.diary.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.in.en.diary.MainActivity;
import mo.in.en.diary.R;
import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.IconUtils;

public class TagPagerFragment extends Fragment {
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	/**
	 * Remembered by the page listener, so a rebuilt view reopens on the last selected page while
	 * this instance lives.
	 */
	int currentPage = 0;
	private int tagCount = 0;
	private List<Map<String, String>> tags;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadTags();
		tagCount = tags.size();

		// With no tags the pager is still built, just with zero pages and no tabs to tint.
		if (tagCount == 0) {
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.dairy_tag));
			Toast.makeText(getActivity(), getResources().getString(R.string.no_tag), Toast.LENGTH_SHORT).show();

		}

		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_tab, container, false);
		pager = (ViewPager) viewGroup.findViewById(R.id.pager_detail);
		// Keeps up to three pages on each side of the current page alive.
		pager.setOffscreenPageLimit(3);
		pagerAdapter = new TagPagerAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPage);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});

		TabPageIndicator mTabPageIndicator = (TabPageIndicator) viewGroup.findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(pager);

		// tint each tab title with its tag color
		LinearLayout titleContainer = (LinearLayout) mTabPageIndicator .getChildAt(0);
		for (int i = 0; i < titleContainer.getChildCount(); i++) {

			String color = tags.get(i).get("color");
			Drawable d =  IconUtils.getTintedDrawable(getActivity(), R.drawable.tag, color);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			((TextView) titleContainer.getChildAt(i)).setCompoundDrawables(d,
					null, null, null);
			((TextView) titleContainer.getChildAt(i)).setGravity(Gravity.LEFT);
		}

		return viewGroup;
	}

	/**
	 * Columns are read by position: 0 as id, 1 as name, 2 as color. The tags list is replaced on
	 * each call.
	 */
	public void loadTags(){
		DatabaseHelper dbh = new DatabaseHelper(getActivity());
		SQLiteDatabase db =  dbh.getWritableDatabase();
		//get all tags
		Cursor cursor = db.query("tag_tb", new String[]{"*"},null,null,null,null,null);
		tags = new ArrayList<Map<String,String>>();
		while(cursor.moveToNext()){
			Map<String,String> tag = new HashMap<String,String>();
			tag.put("id", cursor.getString(0));
			tag.put("tag", cursor.getString(1));
			tag.put("color", cursor.getString(2));
			tags.add(tag);
		}
		cursor.close();
		dbh.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private class TagPagerAdapter extends FragmentStatePagerAdapter {
		public TagPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are recreated when the data changes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DiaryListFragment();
			Bundle args = new Bundle();
			args.putInt("TYPE", 1);
			args.putString("TAG", tags.get(position).get("id"));
			fragment.setArguments(args);
			return fragment;

		}

		@Override
		public int getCount() {
			// Returns the count captured in onCreateView, not the live list size.
			return tagCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tags.get(position).get("tag");
		}
	}
}
