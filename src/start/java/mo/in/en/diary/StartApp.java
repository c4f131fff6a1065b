/*
 * The test sets the weather URL and Dropbox folder as system properties and answers the billing
 * bind, all before any activity is built. It then drives TopActivity, picks the first theme from
 * its first-run dialog, and builds MainActivity from the intent TopActivity started. idle lets
 * posted work run between steps, and save draws a view into a PNG file. The weather server is
 * stopped in a finally block even if a step fails.
 */
package mo.in.en.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.yahoo.yql.WeatherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: boots TopActivity as a user does (the first-run
 * theme choice, then the main screen) with the weather server, the Dropbox folder and the billing
 * service stand-ins in place, and saves a picture of each screen it passes under target/screens.
 * Run: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both properties are set before any activity exists, so app code that reads them at
        // startup sees them.
        WeatherServer weather = WeatherServer.start();
        System.setProperty("diary.yql.url", weather.url());
        // A folder given on the command line is kept; otherwise target/dropbox is used.
        if (System.getProperty("diary.dropbox.dir") == null) {
            System.setProperty("diary.dropbox.dir", new File("target/dropbox").getAbsolutePath());
        }
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // Any bindService call with this intent gets the binder of InAppBillingService, so the
        // app's billing connection succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService().onBind(billing));
        try {
            // setup runs create, start and resume, so the first-run theme dialog is already
            // showing.
            Activity top = Robolectric.buildActivity(TopActivity.class).setup().get();
            idle();
            Dialog themes = ShadowDialog.getLatestDialog();
            save(top.getWindow().getDecorView(), "1-top");
            save(themes.getWindow().getDecorView(), "2-theme-choice");
            // Clicks the first theme in the list.
            shadowOf(((AlertDialog) themes).getListView()).performItemClick(0);
            idle();
            save(top.getWindow().getDecorView(), "3-top-themed");
            // Robolectric only records the started intent, so MainActivity is built by hand from
            // that same intent.
            Intent next = shadowOf(top).getNextStartedActivity();
            System.out.println("TopActivity started: " + next.getComponent().getClassName());
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            idle();
            save(main.getWindow().getDecorView(), "4-main-calendar");
            System.out.println("Main screen: " + main.getClass().getName() + "; pictures in target/screens");
        } finally {
            weather.stop();
        }
    }

    private static void idle() {
        // Runs tasks posted to the main looper within two seconds of simulated time, letting
        // dialogs and layouts settle.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private static void save(View view, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The view must be laid out; createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
