/*
 * Shared base for the app's activities, handling banner and interstitial ads, the external-storage
 * permission and app folder creation, analytics reporting and action-bar theming. onCreate must
 * run before the other helpers, because it loads the default preferences that showAd,
 * createAppFolders and onStart read. Storage access starts in checkStoragePermission. It either
 * creates the folders at once or asks the system, and onRequestPermissionsResult then creates the
 * folders or shows the rationale dialog again. The banner view made by showAd is kept in a field
 * so the pause, resume and destroy callbacks can pass those calls on to it.
 */
package mo.in.en.diary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import mo.in.en.diary.Utils.ThemeColors;

public class BaseActivity extends AppCompatActivity {
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Default shared preferences, assigned in onCreate and null until then.
     */
    SharedPreferences preferences;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private final int permissionRequestCode = 100;
    /**
     * Absolute external-storage path, captured at construction; createAppFolders builds its folder
     * paths under it.
     */
    private String storageRoot;
    private FirebaseAnalytics firebaseAnalytics;

    public InterstitialAd interstitialAd;
    /**
     * Set to true each time onBackPressed shows the interstitial.
     */
    public Boolean adShown = true;



    /**
     * Must be called before showAd, which does nothing while the container is null.
     */
    public void setAdContainer(LinearLayout container) {
        adContainer = container;
    }

    public BaseActivity(){

        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    }

    /**
     * Only a permissionState of 0 makes the positive button request storage permission again, and
     * every caller in this class passes 0. Cancel just closes the dialog, and a touch outside it
     * cannot dismiss it.
     */
    public void showPermissionRationale(final int permissionState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.need_access_permission));
        ad.setPositiveButton(getString(R.string.set_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionState == 0) {
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });
        ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = ad.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void showAd() {

        if (adContainer != null) {
            // AD_VIEW defaults to true. BillingActivity sets it to false once the no-ads product
            // is owned, which stops the banner.
            if (preferences.getBoolean("AD_VIEW", true)) {

                RelativeLayout adViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ad_admob, null);

                // Clearing the container first keeps repeated calls from stacking banners.
                adContainer.removeAllViews();
                adContainer.addView(adViewLayout);
                adContainer.setVisibility(View.VISIBLE);

                // The banner is found inside the container after inflation and kept so the
                // lifecycle callbacks can pause, resume and destroy it.
                adView = (AdView) adContainer.findViewById(R.id.adView);

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
        }
    }
    /**
     * Replaces any earlier interstitial and starts loading it; onBackPressed shows it only once
     * isLoaded reports true.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXX/XXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when storage is usable now: either the device is below Android M, or the
     * permission is already held. Otherwise it returns false and either shows the rationale dialog
     * or requests the permission directly, and the folders are created later in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int writeExternalPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionRationale(0);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                }


            } else {
                createAppFolders();
                ret = true;
            }
        } else {
            createAppFolders();
            ret = true;
        }

        return ret;
    }

    public void createAppFolders() {
        // mkdirs also creates missing parent folders, so each level is created even when earlier
        // levels are absent.
        File rootPath = new File(storageRoot + "/3Q");
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }
        rootPath = new File(storageRoot + "/3Q/Diary");
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }
        rootPath = new File(storageRoot + "/3Q/Diary/.Photo");
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }

        // mkfile records whether the innermost .Photo folder now exists; commit writes it
        // synchronously.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("mkfile", rootPath.isDirectory());
        ed.commit();
    }

    @Override
    public void onBackPressed() {

        // When an interstitial has loaded, back shows the ad instead of leaving the activity.
        if(interstitialAd!=null) {
            if (interstitialAd.isLoaded()) {
                adShown= true;
                interstitialAd.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the application to AFApplication; the class name, minus the given prefix, becomes
        // the screen name of the view hit.
        Tracker mTracker = ( (AFApplication) getApplication()).getTracker(AFApplication.TrackerName.APP_TRACKER);
        //Get the class name and set it as the name of the screen.
        mTracker.setScreenName( getClass().getName().replace("mo.in.en.photofolder.", ""));
        //Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Loaded here, so subclasses must call super.onCreate before they use preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {

        switch (requestCode) {
            case permissionRequestCode:
                // An empty grantResults array counts as a denial and brings the rationale dialog
                // back.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createAppFolders();
                } else {
                    showPermissionRationale(0);
                }
                break;

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        if (getSupportActionBar() != null) {
            // The THEME preference (default 0) picks a row of ThemeColors.COLORS, and column 0 of
            // that row is the action-bar colour string. The stored index must therefore stay
            // inside that table.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ThemeColors.COLORS[preferences.getInt("THEME",0)][0])));
        }

    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
