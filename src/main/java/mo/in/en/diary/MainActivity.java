/*
 * Hosts the main screen: a toolbar, a navigation drawer, and a content frame whose page is chosen
 * by showPage, along with ads and photo capture. currentMode records the page on show: 0 calendar,
 * 1 diary list, 2 tags, 5 gallery. Pages 3 and 4 open separate activities and leave it unchanged.
 * onPrepareOptionsMenu, onOptionsItemSelected and onBackPressed all branch on that value, so they
 * must be changed together when a mode is added. New entries start in NewDairyActivity with
 * today's date, either blank or carrying a picture taken through takePhoto.
 */
package mo.in.en.diary;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;

import mo.in.en.diary.Utils.IconUtils;
import mo.in.en.diary.fragment.CalendarFragment;
import mo.in.en.diary.fragment.DiaryListFragment;
import mo.in.en.diary.fragment.PhotoGalleryFragment;
import mo.in.en.diary.fragment.TagPagerFragment;

public class MainActivity extends BaseActivity {

  /**
   * Takes the page numbers used by showPage: 0, 1, 2 or 5, never 3 or 4.
   */
  private int currentMode = 0;//Calendar
  /**
   * Stays null until the first onPrepareOptionsMenu call; showPage checks for null before
   * redrawing through it.
   */
  Menu optionsMenu;
  private DrawerLayout drawerLayout;
  private TextView userNameView;
  private ImageView editPhotoView;
  private ImageView photoView;
  private String pictureName = "";
  /**
   * Set by takePhoto and read back in onActivityResult, because the camera writes to this URI
   * instead of returning the image.
   */
  private Uri pictureUri;
  /**
   * Root of external storage, under which takePhoto builds the photo folder.
   */
  private String photoDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();


  /**
   * Switches the visible page or launches a side activity by number. Page 0 runs at once, while
   * every other page is posted on a Handler to run 250 ms later.
   */
  private void showPage(final int i) {

    // Settings (3) and Others (4) open their own activities, so the current mode and menu stay as
    // they were.
    if (i != 3 && i != 4) {
      this.currentMode = i;
      if (this.optionsMenu != null) {
        this.onPrepareOptionsMenu(optionsMenu);
      }
    }

    if (i == 0) {

      // The calendar fragment is looked up by the tag "mainFragment" and reused if it exists, so
      // returning to page 0 does not create a second one.
      FragmentManager fm = this.getSupportFragmentManager();
      Fragment mainFragment = fm.findFragmentByTag("mainFragment");
      if (mainFragment == null) {
        mainFragment = new CalendarFragment();
      }

      fm.beginTransaction()
          .replace(R.id.content_frame, mainFragment, "mainFragment")
          .commit();

    } else if (i == 1) {

      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          DiaryListFragment diaryListFragment = new DiaryListFragment();
          Bundle args = new Bundle();
          // The list page is given TYPE 0 in its arguments.
          args.putInt("TYPE", 0);
          diaryListFragment.setArguments(args);

          FragmentTransaction ft = MainActivity.this.getSupportFragmentManager().beginTransaction();
          ft.addToBackStack(null);
          ft.replace(R.id.content_frame, diaryListFragment, "DiaryListFragment").commitAllowingStateLoss();
        }
      }, 250);
    } else if (i == 2) {

      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          TagPagerFragment tagPagerFragment = new TagPagerFragment();

          FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
          transaction.addToBackStack(null);
          transaction.replace(R.id.content_frame, tagPagerFragment, "TabMenuFragment").commitAllowingStateLoss();
          // The tag page's switch button follows the back stack, which changes only now.
          getSupportFragmentManager().executePendingTransactions();
          if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
          }
        }
      }, 250);
    } else if (i == 3) {
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          Intent settingActivity = new Intent(MainActivity.this, SettingActivity.class);
          MainActivity.this.startActivity(settingActivity);
        }
      }, 250);
    } else if (i == 4) {
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          Intent otherActivity = new Intent(MainActivity.this, OthersActivity.class);
          MainActivity.this.startActivity(otherActivity);
        }
      }, 250);
    } else if (i == 5) {
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          PhotoGalleryFragment diaryGridViewFragment = new PhotoGalleryFragment();
          FragmentTransaction transaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
          transaction.addToBackStack(null);
          transaction.replace(R.id.content_frame, diaryGridViewFragment, "GridViewFragment").commitAllowingStateLoss();
        }
      }, 250);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only request code 0, issued by takePhoto, is handled; any other code and any non-OK result
    // are ignored.
    switch (requestCode) {
      case 0:
        if (resultCode != Activity.RESULT_OK) return;

        // The returned data intent is not read. The picture is the file at pictureUri, and a null
        // URI just asks the user to try again.
        Uri uri = this.pictureUri;
        if (uri == null) {
          Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
          return;
        }

        Calendar cal = Calendar.getInstance();
        int selectedYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; the third month arrives as "3".
        int selectedMonth = cal.get(Calendar.MONTH) + 1;
        int selectedDay = cal.get(Calendar.DAY_OF_MONTH);

        Intent newDairyActivity = new Intent();
        newDairyActivity.putExtra("selectedYear", String.valueOf(selectedYear));
        newDairyActivity.putExtra("selectedMonth", String.valueOf(selectedMonth));
        newDairyActivity.putExtra("selectedDay", String.valueOf(selectedDay));
        // The photo goes to NewDairyActivity as a URI string, whereas newDiary sends an empty
        // string.
        newDairyActivity.putExtra("picture", uri.toString());
        newDairyActivity.setClass(this, NewDairyActivity.class);
        this.startActivity(newDairyActivity);
        break;

    }
  }

  @Override
  public void onBackPressed() {
    // Modes 1 and 5 fall back to 0. Mode 2 falls back to 1 when the back stack holds 2 entries, and to 0
    // otherwise. In every non-zero mode, popBackStack() and executePendingTransactions() are then called.
    if (this.currentMode != 0) {
      if (currentMode == 2) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
          currentMode = 1;
          onPrepareOptionsMenu(this.optionsMenu);
        } else {
          currentMode = 0;
          onPrepareOptionsMenu(this.optionsMenu);
        }
      } else if (currentMode == 1) {
        currentMode = 0;
        onPrepareOptionsMenu(this.optionsMenu);
      } else if (currentMode == 5) {
        currentMode = 0;
        onPrepareOptionsMenu(this.optionsMenu);
      }
      getSupportFragmentManager().popBackStack();
      getSupportFragmentManager().executePendingTransactions();
    } else {
      // Only the calendar page lets back reach the default behaviour.
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_drawer);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("hello");
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));

    // 3. Toolbar を ActionBar としてセットする
    setSupportActionBar(toolbar);


    NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

    // 5. Navigation Item のクリックイベントを捉え、NavigationView を閉じる
    navigationView.setNavigationItemSelectedListener(
        new NavigationView.OnNavigationItemSelectedListener() {
          @Override
          public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The item is checked and drawerLayout.closeDrawers() is called before the page change. Unmatched
            // ids change nothing but still report the item as handled.
            menuItem.setChecked(true);

            drawerLayout.closeDrawers();
            if (menuItem.getItemId() == R.id.view_list) {
              showPage(1);
            } else if (menuItem.getItemId() == R.id.view_tag) {
              showPage(2);
            } else if (menuItem.getItemId() == R.id.setting) {
              showPage(3);
            } else if (menuItem.getItemId() == R.id.others) {
              showPage(4);
            } else if (menuItem.getItemId() == R.id.view_gallery) {
              showPage(5);
            }
            return true;
          }
        }
    );

    LayoutInflater inflater = LayoutInflater.from(this);
    // The header is inflated with no parent, handed to navigationView.addHeaderView, and searched for the name
    // and photo views.
    View view = inflater.inflate(R.layout.drawer_header, null);
    navigationView.addHeaderView(view);

    this.userNameView = (TextView) view.findViewById(R.id.user_name);
    this.editPhotoView = (ImageView) view.findViewById(R.id.edit_my_photo);
    this.photoView = (ImageView) view.findViewById(R.id.my_photo);

    this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    // Shows the calendar first. optionsMenu is still null here, so the menu is not touched. A
    // recreated screen gets its page back from the fragment manager, and its mode and the camera's
    // file from the saved state.
    if (savedInstanceState == null) {
      this.showPage(0);
    } else {
      this.currentMode = savedInstanceState.getInt("currentMode");
      this.pictureUri = savedInstanceState.getParcelable("pictureUri");
    }

    setAdContainer((LinearLayout) this.findViewById(R.id.ad_layout));
    this.showAd();

    ImageButton closeAdBtn = (ImageButton) this.findViewById(R.id.closeAdBtn);
    closeAdBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.v("mou","----click");
        closeAd();
      }
    });

    // AD_VIEW defaults to true. The interstitial is loaded and the close button shown only while
    // it stays true; MyAppInviteActivity is what sets it to false.
    Boolean adView = this.preferences.getBoolean("AD_VIEW", true);
    if (adView) {
      loadInterstitialAd();
      closeAdBtn.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentMode", currentMode);
    outState.putParcelable("pictureUri", pictureUri);
  }

  /**
   * Hides the banner container and its close button.
   */
  public void closeAd() {
    findViewById(R.id.ad_layout).setVisibility(View.GONE);
    findViewById(R.id.closeAdBtn).setVisibility(View.GONE);
  }

  /**
   * Called when out Options Menu is created.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Implement all click logic for your menu items here.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays true for the items handled here, and otherwise takes the superclass's answer.
    boolean result = true;

    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        // In calendar mode, home calls drawerLayout.openDrawer with START; on any other page it acts as
        // back.
        if (this.currentMode == 0) {
          this.drawerLayout.openDrawer(GravityCompat.START);
        } else {
          onBackPressed();
        }
        break;
      case R.id.action_add:
        newDiary();
        break;
      case R.id.action_camera:
        takePhoto();
        break;
      case R.id.action_change:
        // Cycles calendar to list to tags; from any other mode, the button acts as back.
        if (this.currentMode == 0) {
          showPage(1);
        } else if (this.currentMode == 1) {
          showPage(2);
        } else {
          onBackPressed();
        }
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }


  /**
   * Called whenever we call invalidateOptionsMenu()
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // main_menu must contain all three items, since a missing one makes findItem return null and
    // the next call throw.
    MenuItem add = menu.findItem(R.id.action_add);
    add.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_action_edit, "#FFFFFF"));
    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    MenuItem camera = menu.findItem(R.id.action_camera);
    camera.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_action_camera, "#FFFFFF"));
    camera.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    MenuItem changeViewMenu = menu.findItem(R.id.action_change);
    // In mode 2 the switch button shows only while the back stack holds 1 entry. It is hidden in mode 5, and
    // modes with no branch keep their earlier icon and visibility.
    if (currentMode == 0) {
      changeViewMenu.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_view_list, "#FFFFFF"));
      changeViewMenu.setVisible(true);
    } else if (currentMode == 1) {
      changeViewMenu.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_tag, "#FFFFFF"));
      changeViewMenu.setVisible(true);
    } else if (currentMode == 2) {
      changeViewMenu.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_view_list, "#FFFFFF"));
      if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
        changeViewMenu.setVisible(true);
      } else {
        changeViewMenu.setVisible(false);
      }
    } else if (currentMode == 5) {
      changeViewMenu.setIcon(IconUtils.getTintedDrawable(this, R.drawable.ic_tag, "#FFFFFF"));
      changeViewMenu.setVisible(false);
    }
    changeViewMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Keeps the menu so showPage and onBackPressed can re-run this method right after a mode
    // change.
    this.optionsMenu = menu;
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs the storage permission check on every start, because the camera files are kept on
    // external storage.
    this.checkStoragePermission();

    // The header's nickname and photo are reread from preferences on each start, so edits made in
    // ProfileActivity show on return. An empty MY_PHOTO falls back to the top drawable.
    this.userNameView.setText(preferences.getString("MY_NICKNAME", ""));
    String myPhoto = this.preferences.getString("MY_PHOTO", "");
    if (!myPhoto.equals("")) {
      Glide.with(this).load(myPhoto).into(this.photoView);
    } else {
      this.photoView.setImageResource(R.drawable.top);
    }

    Drawable pencil = IconUtils.getTintedDrawable(this, R.drawable.pencil, "#727272");
    this.editPhotoView.setImageDrawable(pencil);

    this.editPhotoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intentProfile = new Intent();
        intentProfile.setClass(MainActivity.this, ProfileActivity.class);
        MainActivity.this.startActivity(intentProfile);

        // refreshHeader runs right after the profile activity is started, not when it returns.
        IconUtils.refreshHeader(MainActivity.this);
      }
    });
  }

  /**
   * Opens a blank entry for today, passing year, month and day as strings with the month counted
   * from 1.
   */
  public void newDiary() {
    Calendar calendar = Calendar.getInstance();
    int selectedYear = calendar.get(Calendar.YEAR);
    int selectedMonth = calendar.get(Calendar.MONTH) + 1;
    int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

    Intent newDairyActivity = new Intent();
    newDairyActivity.putExtra("selectedYear", String.valueOf(selectedYear));
    newDairyActivity.putExtra("selectedMonth", String.valueOf(selectedMonth));
    newDairyActivity.putExtra("selectedDay", String.valueOf(selectedDay));
    newDairyActivity.putExtra("picture", "");
    newDairyActivity.setClass(this, NewDairyActivity.class);
    this.startActivity(newDairyActivity);
  }

  public void takePhoto() {

    // The millisecond timestamp gives each capture its own file name.
    this.pictureName = "diary_" + System.currentTimeMillis() + ".jpg";
    // The authority must match the FileProvider declared for the app. The file goes under
    // /3Q/Diary/.Photo inside external storage.
    this.pictureUri = FileProvider.getUriForFile(this, "mo.in.en.diary.provider",
        new File(this.photoDirectory + "/3Q/Diary/.Photo", this.pictureName));

    if (pictureUri == null) {
      Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
      return;
    }

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
    // On API level 21 and below, the URI is also attached as ClipData with read and write grants,
    // so the camera app gets permission to write the file.
    if (Build.VERSION.SDK_INT <= 21) {
      intent.setClipData(ClipData.newRawUri("", pictureUri));
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // Request code 0 is what onActivityResult checks for.
    this.startActivityForResult(intent, 0);

  }
}
