/*
 * Initialises shared services at process start and holds helpers used across screens: the
 * Universal Image Loader singleton with two lazily built option sets, a per-name cache of
 * analytics trackers, and photo import into a hidden folder on external storage. An import starts
 * in importPhotos, which creates the folder tree and then starts a background thread. That thread
 * passes each non-empty path to copyPhoto, which skips any name that photoExists already finds.
 */
package mo.in.en.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import mo.in.en.diary.Utils.ThumbnailConfig;

public class AFApplication extends MultiDexApplication {

    /**
     * Uses 3 threads at priority 3, an LRU memory cache of 50 * 1024 * 1024 = 52,428,800 bytes,
     * and a disk cache of the same size capped at 13 files. LIFO order makes the newest request
     * load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(50 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(13)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public DisplayImageOptions displayOptions;

    /**
     * Built once on the first call and reused after that; images are scaled to exactly fit the
     * view and decoded as RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    public DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .build();
        }
        return displayOptions;
    }

    public DisplayImageOptions thumbnailOptions;

    /**
     * Differs from the display options only in subsampling by powers of two, so decoding is
     * cheaper but the decoded image may be larger than the view.
     */
    public DisplayImageOptions getThumbnailOptions() {
        if (thumbnailOptions == null) {
            thumbnailOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).
                            imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
        }
        return thumbnailOptions;
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that concurrent callers cannot build two trackers for one name; the first
     * call for a name creates and stores its tracker, and later calls return the stored one.
     */
    synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;

            if (trackerName == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerName == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            trackers.put(trackerName, t);

        }
        return trackers.get(trackerName);
    }

    public String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public void copyPhoto(String path) {
        File sdfile = new File(path);
        String name = sdfile.getName();
        if (!photoExists(name)) {
            File file = new File(storageDir + "/3Q/Diary/.Photo/" + name);
            try (InputStream in = getApplicationContext().getContentResolver().openInputStream(Uri.parse(path));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[127];
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException ex) {
                Log.v("mou", "-------e" + ex);
                ex.printStackTrace();
                // A part copy would count as present and never be copied again.
                file.delete();
            }
        }
    }

    /**
     * Returns as soon as the thread starts; copies then run in order on that thread with no
     * completion signal. The folders are created first so that each copy finds its target.
     */
    public void importPhotos(final String[] paths) {
        createStorageDirs();
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                int len = paths.length;
                for (int i = 0; i < len; i++) {
                    String path = paths[i];
                    if (path != null) {
                        if (!path.equals("")) {
                            copyPhoto(path);
                        }
                    }
                }
            }
        });
        th.start();
    }

    /**
     * listFiles yields null when the folder is missing or unreadable, and that counts as not
     * present.
     */
    public Boolean photoExists(String name) {
        File file = new File(storageDir + "/3Q/Diary/.Photo");
        File[] f_temp = file.listFiles();
        if (f_temp == null) {
            return false;
        }
        for (File f : f_temp) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void createStorageDirs() {
        File f = new File(storageDir + "/3Q");
        if (!f.exists()) {
             f.mkdirs();
        }

        f = new File(storageDir + "/3Q/Diary");
        if (!f.exists()) {
            f.mkdirs();
        }

        f = new File(storageDir + "/3Q/Diary/.Photo");
        if (!f.exists()) {
            f.mkdirs();
        }

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Runs before any activity can request an image from the loader singleton.
        initImageLoader(getApplicationContext());
        ThumbnailConfig.loadFromResources(this);
        // Lets Glide keep its request under this id, which leaves each view's own setTag free.
        ViewTarget.setTagId(R.id.glide_tag);
    }

}
