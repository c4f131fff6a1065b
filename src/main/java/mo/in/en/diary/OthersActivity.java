/*
 * Shows a screen with a toolbar Up button and six menu rows built at runtime, each tagged with its
 * localized title. Row clicks come back to onClick, which picks the action by comparing the tag
 * with menuTitles, so setupMenuList must run first and the titles must differ; if two were equal
 * the earlier branch would win. The actions are a version dialog, a review page, a help page in
 * AFWebView, a mail intent, an ad-removal code dialog and an invite screen. Separate View handlers
 * open share pages, and prefs holds the default SharedPreferences that the code dialog writes.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mo.in.en.diary.Utils.IconUtils;

public class OthersActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Filled by setupMenuList and used by onClick as the lookup table for tags, so the array order
     * decides which action each row triggers.
     */
    private String[] menuTitles;
    /**
     * Default shared preferences, assigned in onCreate before any dialog can use them.
     */
    private SharedPreferences prefs;

    private void showCodeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.put_code, null);
        final EditText codeInput = (EditText) v.findViewById(R.id.codeET);

        AlertDialog.Builder builder = new AlertDialog.Builder(OthersActivity.this);
        builder.setTitle(R.string.use_code);
        builder.setView(v);
        // Not cancelable, so Back or an outside tap cannot close it; it closes through OK or
        // Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden first so it does not stay open after the dialog
                        // is dismissed.
                        InputMethodManager ims = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        ims.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

                        // Surrounding spaces in the typed code are ignored.
                        String inputText = codeInput.getText().toString().trim();

                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // The expected code comes from today's date: year, 1-based month and day,
                        // each multiplied by an integer resource, then summed, so the accepted
                        // value depends on the current date.
                        int testValue = (year * getResources().getInteger(R.integer.c1)
                                + month * getResources().getInteger(R.integer.c2)
                                + day * getResources().getInteger(R.integer.c3));

                        // On a match AD_VIEW is stored as false and a toast confirms it; a wrong
                        // code closes the dialog without any message.
                        if (inputText.equals(String.valueOf(testValue))) {
                            // Set AD remove
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("AD_VIEW", false);
                            edit.commit();

                            Toast.makeText(
                                    OthersActivity.this,
                                    getString(R.string.setted_ads),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    public void setupMenuList() {
        // These six titles fix both the row order and the dispatch in onClick.
        menuTitles = new String[6];
        menuTitles[0] = getString(R.string.new_ver_info_title);
        menuTitles[1] = getString(R.string.comment);
        menuTitles[2] = getString(R.string.help);
        menuTitles[3] = getString(R.string.contect_us);
        menuTitles[4] = getString(R.string.use_code);
        menuTitles[5] = getString(R.string.invite);

        LinearLayout settingsList = (LinearLayout) findViewById(R.id.listLL);

        for (int i = 0; i < menuTitles.length; i++) {
            String text = menuTitles[i];
            // Each row's tag is its own title text, which onClick reads back to choose the action.
            LinearLayout settingItem = (LinearLayout) LinearLayout.inflate(this, R.layout.item_list, null);
            settingItem.setTag(text);
            settingItem.setOnClickListener(this);
            settingsList.addView(settingItem);
            TextView listItemTV = (TextView) settingItem.findViewById(R.id.text1);
            listItemTV.setText(text);
        }
    }

    public void showVersionInfo() {
        //消息提示框的设置
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.new_ver_info, null);

        // Stays empty if the package lookup fails, so the title is then formatted with an empty
        // version.
        String version = "";
        try {
            PackageManager manager = OthersActivity.this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(OthersActivity.this.getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView newVerTitle = (TextView) v.findViewById(R.id.new_ver_title);
        newVerTitle.setText(getString(R.string.new_ver_title, version));

        AlertDialog.Builder builder = new AlertDialog.Builder(OthersActivity.this);
        builder.setView(v);
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(getString(R.string.comment),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the same review page, with the same argument, as the second menu
                        // row.
                        IconUtils.openReviewPage(OthersActivity.this, 2);
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // The cast expects a String tag on every view routed here, which setupMenuList sets on
        // each row.
        String type = (String) v.getTag();

        if (type.equals(menuTitles[0])) {
            showVersionInfo();
        } else if (type.equals(menuTitles[1])) {
            IconUtils.openReviewPage(this, 2);
        } else if (type.equals(menuTitles[2])) {
            Bundle bundle = new Bundle();
            // Help opens the usage page in AFWebView, passing url and title as extras.
            bundle.putString("url", "http://diaryapp.example/useage/");
            bundle.putString("title", getString(R.string.help));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(OthersActivity.this, AFWebView.class);
            startActivity(intent);
        } else if (type.equals(menuTitles[3])) {
            Uri uri = Uri
                    .parse("mailto:support@diaryapp.example");
            // ACTION_SENDTO with a mailto URI targets mail apps, with a fixed subject line.
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, "Photo Diary");
            startActivity(it);
        } else if (type.equals(menuTitles[4])) {
            showCodeDialog();
        } else if (type.equals(menuTitles[5])) {
            startActivity(new Intent(this, MyAppInviteActivity.class));
        }
    }

    /**
     * Each share handler takes the clicked View and opens its page through an ACTION_VIEW intent.
     */
    public void onClickFacebook(View v) {
        Uri uri = Uri.parse("https://www.facebook.com/photodiary.example/");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void onClickPlus(View v) {
        Uri uri = Uri.parse("https://plus.google.com/share?url=https://play.google.com/store/apps/details?id=mo.in.en.diary");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void onClickTwitter(View v) {
        // The app name is appended to the query unencoded as the share text.
        Uri uri = Uri.parse("http://twitter.com/share?url=https://play.google.com/store/apps/details?id=mo.in.en.diary&text=" + getString(R.string.app_name));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_item_others);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Installing the toolbar as the support action bar is what makes getSupportActionBar below
        // usable for the Up button.
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setupMenuList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) acts like Back and returns to the previous screen; any other item
        // goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
