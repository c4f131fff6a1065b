/*
 * Lets the user set the drawer header's nickname and photo, both kept in the inherited
 * preferences. onCreate fills the nickname field and calls showPhoto. Tapping the photo opens the
 * gallery picker, and onActivityResult stores the chosen photo at once and shows it again. The
 * nickname is stored only when the save button is pressed, which also closes the screen, so
 * leaving by Back keeps a new photo but drops an edited nickname.
 */
package mo.in.en.diary;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

/**
 * Nickname and photo of the drawer header, saved as MY_NICKNAME and MY_PHOTO.
 */
public class ProfileActivity extends BaseActivity {
    /**
     * Request code of the gallery pick; onActivityResult ignores answers that carry any other
     * code.
     */
    private static final int PICK_PHOTO = 1;
    private EditText nicknameInput;
    private ImageView photoView;

    /**
     * Glide loads the stored URI string; an empty MY_PHOTO means no photo was ever picked, so the
     * default top drawable is shown instead.
     */
    private void showPhoto() {
        String myPhoto = preferences.getString("MY_PHOTO", "");
        if (!myPhoto.equals("")) {
            Glide.with(this).load(myPhoto).into(photoView);
        } else {
            photoView.setImageResource(R.drawable.top);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nicknameInput = (EditText) findViewById(R.id.nicknameET);
        nicknameInput.setText(preferences.getString("MY_NICKNAME", ""));

        photoView = (ImageView) findViewById(R.id.profilePhotoIV);
        showPhoto();
        // Picking a photo does not touch the nickname field; the two are saved by different paths.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_PHOTO);
            }
        });

        findViewById(R.id.profileSaveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the trimmed nickname is stored before finish
                // closes the screen.
                preferences.edit().putString("MY_NICKNAME", nicknameInput.getText().toString().trim()).commit();
                Toast.makeText(ProfileActivity.this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an answer without a URI leaves MY_PHOTO unchanged.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The URI is kept as its string form, which showPhoto hands straight to Glide.
            preferences.edit().putString("MY_PHOTO", data.getData().toString()).commit();
            showPhoto();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
