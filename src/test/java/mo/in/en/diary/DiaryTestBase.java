package mo.in.en.diary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.InAppBillingService;
import com.bumptech.glide.request.target.ViewTarget;
import com.yahoo.yql.WeatherServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-ins the app needs as its start does: the weather server (diary.yql.url), a fresh
 * Dropbox folder (diary.dropbox.dir) and the billing service bound by BillingActivity; grants the
 * storage permission and gives helpers to let the main looper and background work run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DiaryTestBase {
    static WeatherServer weather;
    protected Application app;
    protected File dropbox;
    protected String storage;

    @Before
    public void startStandIns() throws Exception {
        if (weather == null) {
            weather = WeatherServer.start();
        }
        System.setProperty("diary.yql.url", weather.url());
        dropbox = new File(System.getProperty("java.io.tmpdir"), "dropbox-" + System.nanoTime());
        dropbox.mkdirs();
        System.setProperty("diary.dropbox.dir", dropbox.getAbsolutePath());
        app = RuntimeEnvironment.getApplication();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService().onBind(billing));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        storage = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * AFApplication.onCreate sets Glide's view tag id, which Glide allows once per process, and
     * FileProvider caches the external storage root of its first use; under Robolectric every test
     * makes a new Application and storage folder in the same classes, so both are cleared.
     */
    @After
    public void clearProcessState() throws Exception {
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : false);
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @AfterClass
    public static void stopWeather() {
        if (weather != null) {
            weather.stop();
            weather = null;
        }
    }

    /** Runs what the main looper has due within the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets background threads (Volley, AsyncTask) and the main looper run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long wallEnd = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < wallEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
