package mo.in.en.diary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The place of an entry as text. With isEditLocation it is edited and returned as "location"
 * with RESULT_OK (the editors ask with request code 2); without it, it is only shown.
 */
public class MyLocationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.location);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText locationInput = (EditText) findViewById(R.id.locationET);
        Button okButton = (Button) findViewById(R.id.locationOkBtn);
        locationInput.setText(getIntent().getStringExtra("location"));

        if (getIntent().getBooleanExtra("isEditLocation", false)) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("location", locationInput.getText().toString().trim());
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        } else {
            locationInput.setKeyListener(null);
            locationInput.setFocusable(false);
            okButton.setVisibility(View.GONE);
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
