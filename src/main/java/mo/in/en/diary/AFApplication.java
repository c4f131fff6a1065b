package mo.in.en.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.a.a.g.a.i;
import com.c.a.b.a.g;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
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

    public static void initImageLoader(Context context) {
        e_2 config = new e_2.a_2(context).b(3).a()
                .a(3).a()
                .a(new com.c.a.a.b.a.b_2(50 * 1024 * 1024))
                .c(50 * 1024 * 1024).d(13)
                .a(g.LIFO).b();

        d_2.a().a(config);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public c_2 displayOptions;

    public c_2 getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new c_2.a_2().a(true)
                    .b(false)
                    .a(com.c.a.b.a.d.EXACTLY)
                    .a(Bitmap.Config.RGB_565).c(true)
                    .a();
        }
        return displayOptions;
    }

    public c_2 thumbnailOptions;

    public c_2 getThumbnailOptions() {
        if (thumbnailOptions == null) {
            thumbnailOptions = new c_2.a_2().a(true)
                    .b(false)
                    .a(Bitmap.Config.RGB_565).c(true).
                            a(com.c.a.b.a.d.IN_SAMPLE_POWER_OF_2)
                    .a();
        }
        return thumbnailOptions;
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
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
            try {
                InputStream in = getApplicationContext().getContentResolver().openInputStream(Uri.parse(path));
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[127];
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException ex) {
                Log.v("mou", "-------e" + ex);
                ex.printStackTrace();
            }
        }
    }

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

    public Boolean photoExists(String name) {
        File file = new File(storageDir + "/3Q/Diary/.Photo");
        File[] f_temp = file.listFiles();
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
        initImageLoader(getApplicationContext());
        ThumbnailConfig.loadFromResources(this);
        i.a(R.id.glide_tag);
    }

}
