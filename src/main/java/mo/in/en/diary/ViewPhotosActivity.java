/*
 * Full-screen pager of diary photos with pinch zoom, which can also let the user delete photos and
 * hand the shorter list back to the caller. Photos arrive in one of two forms: a single string
 * joined with "-/-" plus a selected entry, or a string list plus a start index. Either way they
 * end up in the pictures array that the pager adapter reads. currentPosition follows the visible
 * page and is the entry deletePhoto removes. Results go back under the picture extra as the
 * remaining paths joined with "-/-".
 */
package mo.in.en.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ViewPhotosActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Paths shown by the pager; each delete replaces it with a shorter array.
     */
    private String[] pictures;
    private int currentPosition = 0;
    /**
     * Count when the activity opens; onBackPressed compares it with the current length to tell
     * whether anything was deleted.
     */
    private int pictureCount = 0;
    private String selectedUri;
    /**
     * Set from the isEdit extra; it turns on the delete menu and the result reporting on back.
     */
    Boolean isEdit = false;

    /**
     * Builds a copy without the entry at currentPosition, then steps back one page unless already
     * on the first. For example, [a,b,c] at position 1 becomes [a,c] and shows a at position 0,
     * while at position 0 it becomes [b,c] and shows b. With a single picture it returns an empty
     * picture string with RESULT_OK and finishes.
     */
    public void deletePhoto() {

        if (pictures.length != 0) {
            if (pictures.length == 1) {
                Intent intent = new Intent();
                intent.putExtra("picture", "");
                setResult(RESULT_OK, intent);
                finish();
            }
            String[] newFileNames = new String[pictures.length - 1];
            int i = 0, j = 0;
            for (; i < pictures.length; i++) {
                if (currentPosition != i) {
                    newFileNames[j] = pictures[i];
                    j++;
                }
            }

            if (currentPosition > 0)
                currentPosition--;

            pictures = null;
            pictures = newFileNames;

            // Setting the same adapter again makes the pager rebuild its pages from the new array.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            viewPager.invalidate();



        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode an unchanged count returns RESULT_CANCELED with an empty picture. Otherwise
        // every remaining path is joined with a trailing "-/-", so [a,c] gives "a-/-c-/-". Outside
        // edit mode no result is set here.
        if (isEdit) {
            if (pictures.length == pictureCount) {
                Intent intent = new Intent();
                intent.putExtra("picture", "");
                setResult(RESULT_CANCELED, intent);
            } else {
                StringBuilder pictureSB = new StringBuilder();
                for (int i = 0; i < pictures.length; i++) {
                    pictureSB.append(pictures[i]);
                    pictureSB.append("-/-");
                }
                Intent intent = new Intent();
                intent.putExtra("picture", pictureSB.toString());
                setResult(RESULT_OK, intent);
            }
        }


        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_photos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true); //show back button

        String picture = (String) getIntent().getExtras().get("picture");
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("isEdit") != null) {
                isEdit = (Boolean) getIntent().getExtras().get("isEdit");
            }
        }

        if (picture != null) {
            selectedUri = (String) getIntent().getExtras().get("selectedUri");
            // A selectedUri that matches an entry opens the pager on it, so "a-/-b-/-c" with b
            // selected starts at 1. If nothing matches, currentPosition keeps its default of 0.
            pictures = picture.split("-/-");
            if(!selectedUri.equals("")) {
                for(int i = 0; i < pictures.length; i++) {
                    if(TextUtils.equals(selectedUri, pictures[i])) {
                        currentPosition = i;
                        break;
                    }
                }
            } else {
                currentPosition = 0;
            }

        } else {
            Bundle extras = getIntent().getExtras();
            // Second form of input: a string list plus SelectedPosition, which reads as 0 when
            // absent.
            ArrayList<String> pictureList = extras.getStringArrayList("pictureList");
            pictures = pictureList.toArray(new String[pictureList.size()]);
            currentPosition = extras.getInt("SelectedPosition");
        }

        pictureCount = pictures.length;

        viewPager = (ViewPager) findViewById(R.id.viewPlipper);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                // Follows the visible page so that delete removes the photo on screen.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The delete item appears only in edit mode.
        if (isEdit != null) {
            if (isEdit) {
                inflater.inflate(R.menu.menu_delete, menu);
            }
        }

        return true;
    }
    @Override
    public void onDestroy() {


        // On destruction the remaining paths are also joined with "-/-" and set as a RESULT_OK
        // result.
        StringBuilder pictureSB = new StringBuilder();
        for (int i = 0; i < pictures.length; i++) {
            pictureSB.append(pictures[i]);
            pictureSB.append("-/-");
        }
        Intent intent = new Intent();
        intent.putExtra("picture", pictureSB.toString());
        setResult(RESULT_OK, intent);

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow uses the same result logic as back.
                onBackPressed();
                break;

            case R.id.item_delete:
                deletePhoto();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Builds one zoomable PhotoView page for each path in pictures.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        DisplayImageOptions thumbnailOptions;
        String currentPath;


        PhotoPagerAdapter() {
            // Casts the application to AFApplication, which supplies the shared image options.
            thumbnailOptions = ((AFApplication) getApplication()).getThumbnailOptions();
        }

        @Override
        public Object instantiateItem(final ViewGroup view, int position) {
            View imageLayout = LayoutInflater.from(ViewPhotosActivity.this).inflate(R.layout.viewpicture, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

            // Zoom is limited to between 0.2x and 5x, with 1x as the middle step.
            imageView.setMinimumScale(0.2f);
            imageView.setMaximumScale(5.0f);
            imageView.setMediumScale(1.0f);

            currentPath = pictures[position];

            // An empty path, such as one from a leading "-/-" in the joined string, adds no view.
            if(TextUtils.equals(currentPath, "")) {
                return null;
            }
            ImageLoader.getInstance().displayImage(currentPath, imageView, thumbnailOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    Uri imgUri= Uri.parse(imageUri);
                    if (imgUri.getScheme().equals("file")) {
                        File file = new File(imgUri.getPath());
                        String noImgPath = "file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                + "3Q" + File.separator
                                + "Diary" + File.separator
                                + ".Photo" + File.separator
                                + file.getName();
                        DisplayImageOptions options = ((AFApplication) getApplication()).getDisplayOptions();
                        ImageLoader.getInstance().displayImage(noImgPath, (ImageView) view, options);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Only images narrower than the view are enlarged, by the smaller of the
                        // width and height ratios so the whole image still fits. A 400x600 bitmap
                        // in a 1080x1920 view gives ratios of 2.7 and 3.2, so it is scaled by 2.7
                        // to 1080x1620.
                        if (loadedImage.getWidth() < view.getWidth()) {
                            float scale = (float) view.getWidth() / loadedImage.getWidth();
                            float scaleH = (float) view.getHeight() / loadedImage.getHeight();

                            // use the smaller of the two scale factors
                            if (!(scale < scaleH))
                                scale = scaleH;

                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            // If memory runs out while making the larger copy, the original bitmap
                            // stays on display.
                            try {
                                Bitmap bmp = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                                PhotoView imgView = ((PhotoView) view);
                                imgView.setImageBitmap(bmp);
                            } catch (OutOfMemoryError e) {

                            }
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
            view.addView(imageLayout);
            return imageLayout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads pictures directly, so the count drops once a delete sets the adapter again.
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched by the inflated layout that instantiateItem returns.
            return view == object;
        }

    }

}
