/*
 * Start screen that shows a cover image and then moves the user on to MainActivity after a short
 * delay. On first launch it makes the user pick a theme. Once a theme is stored, an enabled lock
 * makes the user pass a password dialog first. The theme index saved in preferences drives both
 * the list row colours and the root background through ThemeColors.COLORS. Each path that opens
 * MainActivity also finishes this activity.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import mo.in.en.diary.Utils.ThemeColors;

public class TopActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Delay before moving on; onStart raises it to 1000 ms when a custom cover image is loaded.
     */
    private int delayMillis = 800;
    ImageView topImage;
    /**
     * Colours each row with column 0 of the COLORS row at the same position, so the theme string
     * array and COLORS must line up by index.
     */
    class ThemeListAdapter extends ArrayAdapter<String> {

        public ThemeListAdapter(Context context, int resource,
                                int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView)view.findViewById(R.id.textview);
            String color = ThemeColors.COLORS[position][0];
            textView.setBackgroundColor(Color.parseColor(color));

            return view;

        }
    }

    /**
     * subMessage appears in the dialog's msg view and is empty on the first display. A wrong
     * password reopens the dialog with the invalid-password message, so it repeats until the
     * password is right or the user cancels. Cancel finishes the activity, and back cannot dismiss
     * the dialog.
     */
    private void showPasswordDialog(String subMessage)
    {
        // set the view for the dialog using our passwordview layout
        final View view = getLayoutInflater().inflate(R.layout.layout_put_pass, null);
        final EditText passwordInput = (EditText) view.findViewById(R.id.mypass);
        TextView sub = (TextView) view.findViewById(R.id.msg);
        sub.setText(subMessage);

        // build the alertdialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.put_puss);

        // set our custom view
        builder.setView(view);

        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the toast and the delayed switch to MainActivity.
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

                // 取出 使用者密碼
                String pass = preferences.getString("pass", "1234");

                // The entry is compared with the stored pass preference, which falls back to a
                // built-in default when no password is set.
                if (pass.equals(passwordInput.getText().toString())) {
                    dialog.cancel();

                    // show a toast
                    Toast.makeText(TopActivity.this, getString(R.string.passok), Toast.LENGTH_SHORT).show();
                    // After delayMillis the main screen opens with the fade animations, and this
                    // activity finishes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // make the call with the class names.
                            intent.setClass(TopActivity.this, MainActivity.class);

                            startActivity(intent);
                            overridePendingTransition(R.anim.alpha_in_top, R.anim.alpha_out_top);
                            finish();
                        }
                    }, delayMillis);



                } else {
                    // show the error

                    showPasswordDialog(getString(R.string.invalid_pass));


                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Tints the root background only after a theme has been chosen; column 1 of the COLORS row
     * holds the background colour.
     */
    public void applyTheme() {
        // apply theme

        if(preferences.getBoolean("isSelsectedTheme",false)) {
            int themeID = preferences.getInt("THEME",0);
            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
            rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.COLORS[themeID][1]));
        }
    }

    public void showThemeDialog() {
        ThemeListAdapter adapter = new ThemeListAdapter(
                this,
                R.layout.theme_select_list_item,
                R.id.textview,
                getResources().getStringArray(R.array.theme));

        AlertDialog.Builder themeDialogBuilder = new AlertDialog.Builder(this);
        themeDialogBuilder.setTitle(getString(R.string.theme_select));
        // Item 0 starts checked, and the activity's own onClick receives the chosen index. The
        // dialog cannot be cancelled, so the user must choose a theme to go on.
        themeDialogBuilder.setSingleChoiceItems(adapter, 0, this);

        final AlertDialog themeDialog = themeDialogBuilder.create();
        themeDialog.setCancelable(false);

        themeDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both values are committed before applyTheme reads them, so the new background shows at
        // once. For example, choosing row 2 stores THEME=2, and BaseActivity.onStart then colours
        // the action bar from COLORS[2][0].
        preferences.edit().putInt("THEME",which).commit();
        preferences.edit().putBoolean("isSelsectedTheme",true).commit();
        dialog.cancel();
        applyTheme();

        // topImage is used only to post the delayed switch to MainActivity.
        topImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(TopActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in_top, R.anim.alpha_out_top);
                finish();
            }
        }, delayMillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top);

        topImage = (ImageView) findViewById(R.id.topIV);


    }

    @Override
    public void onStart() {
        super.onStart();

        // TOPBACK holds the path of a user-chosen cover image; an empty value means the bundled
        // cover is used.
        String strPath = preferences.getString("TOPBACK", "");
        if (!strPath.equals("")) {
            // 取本機的圖片來顯示
            delayMillis = 1000;
            Glide.with(this).load(strPath).into(topImage);

        } else {
            topImage.setImageResource(R.drawable.top);
        }



        // The theme dialog comes before the lock check, and the delayed move to MainActivity runs
        // only when neither applies.
        Boolean isSelectedTheme = preferences.getBoolean("isSelsectedTheme", false);
        if(!isSelectedTheme) {
            showThemeDialog();
        } else if (preferences.getBoolean("lock", false)) {
            showPasswordDialog("");
        } else {
            topImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TopActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.alpha_in_top, R.anim.alpha_out_top);
                    finish();
                }
            }, delayMillis);
        }
        applyTheme();
    }

}
