/*
 * Drives the main screen through Robolectric. It covers drawer and action-bar items that swap the
 * page fragment in content_frame or start other activities, and the camera capture with its
 * result. It also covers the page and picture kept across stop and recreation, back navigation,
 * the drawer header profile, the ad banner controlled by AD_VIEW, and the storage permission that
 * creates the photo folder. Helpers read the current page's tag and take the next started
 * activity, and slide draws frames until the drawer animation ends.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends MainScreenTest {

    private static String page(MainActivity main) {
        // A page is known by the tag its fragment was added with, such as "mainFragment" or
        // "DiaryListFragment".
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag();
    }

    private static String startedClass(Activity activity) {
        // Takes the intent off the shadow's queue, so each call returns the next activity started
        // since the last one read.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Draws frames so the drawer's slide (run from computeScroll while drawing) comes to rest. */
    private static void slide(View drawer) {
        View root = drawer.getRootView();
        // One pixel is enough because only the draw pass matters, not what it paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about a second of frames, which lets the slide finish before
        // isDrawerOpen is read.
        for (int i = 0; i < 60; i++) {
            idle(16);
            root.draw(canvas);
        }
    }

    @Test
    public void drawerItemsOpenPagesAndScreens() {
        MainActivity main = startMain().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // On this page the home button opens the drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu items = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        items.performIdentifierAction(R.id.view_list, 0);
        slide(drawer);
        // Picking an item both closes the drawer and switches the page.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("DiaryListFragment", page(main));
        items.performIdentifierAction(R.id.view_tag, 0);
        idle(300);
        assertEquals("TabMenuFragment", page(main));
        items.performIdentifierAction(R.id.view_gallery, 0);
        idle(300);
        assertEquals("GridViewFragment", page(main));
        // Settings and others start separate activities and leave the page alone, so the gallery
        // page is still shown at the end.
        items.performIdentifierAction(R.id.setting, 0);
        idle(300);
        assertEquals(SettingActivity.class.getName(), startedClass(main));
        items.performIdentifierAction(R.id.others, 0);
        idle(300);
        assertEquals(OthersActivity.class.getName(), startedClass(main));
        assertEquals("GridViewFragment", page(main));
    }

    @Test
    public void actionBarAddsEntriesAndCyclesPages() {
        MainActivity main = startMain().get();
        Calendar today = Calendar.getInstance();
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDairyActivity.class.getName(), add.getComponent().getClassName());
        // The date extras are strings with a one-based month, e.g. March gives "3", not "2".
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), add.getStringExtra("selectedYear"));
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), add.getStringExtra("selectedMonth"));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), add.getStringExtra("selectedDay"));
        assertEquals("", add.getStringExtra("picture"));

        shadowOf(main).clickMenuItem(R.id.action_camera);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        // A capture started for result also sits in the plain started queue; clearing that queue
        // keeps the later checks from seeing it.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("mo.in.en.diary.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith(".jpg"));
        // A cancelled capture starts nothing; only RESULT_OK opens the new entry, with the output
        // URI as its picture.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent withPicture = shadowOf(main).getNextStartedActivity();
        assertEquals(NewDairyActivity.class.getName(), withPicture.getComponent().getClassName());
        assertEquals(output.toString(), withPicture.getStringExtra("picture"));

        // The change-view item alternates between the list page and the tag page; home returns to
        // the calendar page, titled with the current month.
        shadowOf(main).clickMenuItem(R.id.action_change);
        idle(300);
        assertEquals("DiaryListFragment", page(main));
        shadowOf(main).clickMenuItem(R.id.action_change);
        idle(300);
        assertEquals("TabMenuFragment", page(main));
        shadowOf(main).clickMenuItem(R.id.action_change);
        idle(300);
        assertEquals("DiaryListFragment", page(main));
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle(300);
        assertEquals("mainFragment", page(main));
        assertEquals(title(0), main.getSupportActionBar().getTitle());
    }

    @Test
    public void cameraPictureSurvivesRecreationWhileTheCameraIsOpen() {
        ActivityController<MainActivity> controller = startMain();
        shadowOf(controller.get()).clickMenuItem(R.id.action_camera);
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The result arrives at the new activity instance, so the output URI must outlive the
        // recreation to be passed on as the picture.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                shadowOf(controller.get()).getNextStartedActivity().getStringExtra("picture"));
    }

    @Test
    public void pageChosenRightBeforeLeavingShowsOnReturn() {
        ActivityController<MainActivity> controller = startMain();
        ((NavigationView) controller.get().findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.view_list, 0);
        // Stopping before idle leaves the page switch pending when the screen goes away; after
        // restart the chosen list page must still show.
        controller.pause().stop();
        idle(300);
        controller.restart().start().resume();
        assertEquals("DiaryListFragment", page(controller.get()));
    }

    @Test
    public void galleryHidesChangeViewAndBackReturnsToCalendarThenCloses() {
        MainActivity main = startMain().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.view_gallery, 0);
        idle(300);
        // optionsMenu is read straight from the activity; the change-view item is hidden on the
        // gallery page and shown again on the calendar page.
        assertFalse(main.optionsMenu.findItem(R.id.action_change).isVisible());

        // The first back returns to the calendar page with an empty back stack; only the second
        // back finishes the activity.
        main.onBackPressed();
        idle(300);
        assertEquals("mainFragment", page(main));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.optionsMenu.findItem(R.id.action_change).isVisible());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerHeaderShowsProfileAndPencilOpensProfile() throws Exception {
        // Committed before the start so the header picks up the nickname during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MY_NICKNAME", "Mika").commit();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Mika", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        final ImageView photo = (ImageView) header.findViewById(R.id.my_photo);
        // With no MY_PHOTO set, the header shows the drawable top.
        assertEquals(R.drawable.top, shadowOf(photo.getDrawable()).getCreatedFromResId());

        header.findViewById(R.id.edit_my_photo).performClick();
        assertEquals(ProfileActivity.class.getName(), startedClass(main));

        File picture = new File(storage, "me.png");
        // An 8 by 8 PNG in storage gives the header a real image file to load.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MY_NICKNAME", "Kai")
                .putString("MY_PHOTO", picture.getAbsolutePath()).commit();
        // The same header view is kept, so the stop-and-restart cycle has to refresh it from the
        // changed preferences. The name changes at once, but the photo appears later, hence
        // waitFor.
        controller.pause().stop().restart().start().resume();
        assertEquals("Kai", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.top);
    }

    @Test
    public void bannerWithCloseButtonWhileAdViewIsTrue() {
        MainActivity main = startMain().get();
        LinearLayout ads = (LinearLayout) main.findViewById(R.id.ad_layout);
        View close = main.findViewById(R.id.closeAdBtn);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, close.getVisibility());
        // With AD_VIEW at its default of true, the banner, its close button and the interstitial
        // ad are all set up.
        assertNotNull(main.interstitialAd);

        close.performClick();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        // A second activity started with AD_VIEW false builds no banner: the layout is gone and
        // empty, the close button is gone and no interstitial is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AD_VIEW", false).commit();
        MainActivity paid = startMain().get();
        assertEquals(View.GONE, paid.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(0, ((LinearLayout) paid.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(View.GONE, paid.findViewById(R.id.closeAdBtn).getVisibility());
        assertNull(paid.interstitialAd);
    }

    @Test
    public void storagePermissionGrantedCreatesPhotoFolder() {
        // Permissions are granted here unless denied, so starting the screen alone creates the
        // folder and sets mkfile.
        startMain();
        assertTrue(new File(storage, "3Q/Diary/.Photo").isDirectory());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mkfile", false));
    }

    @Test
    public void storagePermissionRefusedShowsRationale() {
        // Only the write permission is denied, and that alone keeps the folder from being made.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // reading alone can't make folders
        MainActivity main = startMain().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(new File(storage, "3Q/Diary/.Photo").exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mkfile", false));

        // The test delivers the refusal itself by calling the callback with the recorded request
        // code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(main.getString(R.string.need_access_permission),
                shadowOf(rationale).getTitle().toString());
        assertFalse(new File(storage, "3Q/Diary/.Photo").exists());

        // The positive button asks again; a request object different from the first shows that a
        // second request was made.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertTrue(again != request);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the callback creates the folder without the screen being
        // restarted.
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(storage, "3Q/Diary/.Photo").isDirectory());
    }
}
