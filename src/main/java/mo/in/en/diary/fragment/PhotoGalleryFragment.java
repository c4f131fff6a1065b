/*
 * Shows every picture referenced by diary entries in a three-column grid and opens a full-screen
 * viewer on tap. loadPictures runs inside onCreateView before the adapter is built, filling the
 * pictures list that both the adapter and the click handler share. It reads the picture field of
 * each diary row, splits it on "-/-" and resolves each piece to a path. When more paths are
 * referenced than files exist in the photo directory, it asks the application to import them.
 */
package mo.in.en.diary.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import mo.in.en.diary.AFApplication;
import mo.in.en.diary.MainActivity;
import mo.in.en.diary.R;
import mo.in.en.diary.Utils.DatabaseHelper;
import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.Utils.ImageAdapter;
import mo.in.en.diary.ViewPhotosActivity;

public class PhotoGalleryFragment extends Fragment {

	ImageAdapter photoAdapter;
	ArrayList<String> pictures = new ArrayList<String>();

	public RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_gridview,
				parent, false);
		// Must run before the ImageAdapter is created, because the adapter receives this same
		// list.
		loadPictures();
		recyclerView = (RecyclerView)rootView.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
		recyclerView.setLayoutManager(gridLayoutManager);
		photoAdapter = new ImageAdapter(getActivity(), pictures);
		photoAdapter.setListener(new ImageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// The viewer gets the whole list plus the tapped index, opened with isEdit false.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("pictureList", pictures);
				bundle.putInt("SelectedPosition", position);
				
				intent.putExtra("isEdit", false);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ViewPhotosActivity.class);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(photoAdapter);
		
		return rootView;
	}

	public void loadPictures() {
		// Cleared first so that a repeated call does not duplicate entries.
		pictures.clear();
		((AFApplication)getActivity().getApplication()).createStorageDirs();
		
		String sdCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		
		File fileDir = new File(sdCardRoot+"/3Q/Diary/.Photo");
		// listFiles returns null when the directory is missing or unreadable; that counts as no files.
		File[] photoFiles = fileDir.listFiles();
		int photoCount = photoFiles == null ? 0 : photoFiles.length;
		Log.v("moumou", "----filesdir: "+photoCount);
		
		DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
		Cursor cursor = null;
		// Only rows whose picture field is not empty are read.
		cursor = databaseHelper.queryDiary("picture != ''");
		String[] imagePaths = null;
		// 获取图片
		String picturesStr = "";
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				picturesStr = cursor
						.getString(cursor
								.getColumnIndex("picture"));
				if (picturesStr != null
						&& !picturesStr.equals("")) {
					// 获得每一张图片的地址
					imagePaths = picturesStr.split("-/-");
					String imageUrl = "";
					
					// A field holding "a-/-b" yields two entries, each resolved through IconUtils.
					for (int i = 0; i < imagePaths.length; i++) {
						imageUrl = imagePaths[i];
						Log.v("lulu", "1----"+imageUrl);
						imageUrl = IconUtils.resolvePicturePath(imageUrl, getActivity());
						Log.v("lulu", "2----"+imageUrl);
						
						pictures.add(imageUrl);
					}
					
				}
			}
			
			Log.v("moumou", "----list.size(): "+pictures.size());
			// Paths are counted with repeats, e.g. 5 referenced paths against 3 files on disk
			// triggers an import of all 5.
			if(pictures.size() > photoCount)
				((AFApplication)getActivity().getApplication()).importPhotos(pictures.toArray(new String[pictures.size()]));
			
			
		}
		// The cursor and the helper are closed only when a cursor was returned.
		if (cursor != null) {
			cursor.close();
			databaseHelper.close();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActionBar ab = ((MainActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(null);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.view_gallery));
		ab.setDisplayHomeAsUpEnabled(true);

	}
}
