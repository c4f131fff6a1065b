/*
 * Opens the location screen with the location and the edit flag as intent extras and checks both
 * modes. In edit mode it returns the trimmed text as an OK result and finishes. In view mode it
 * shows the text in a field that takes no input and hides the OK button.
 */
package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationActivityTest extends DiaryTestBase {

    /**
     * Builds the screen through setup, so the field is already filled from the extras when the
     * test reads it.
     */
    MyLocationActivity open(String location, boolean edit) {
        Intent intent = new Intent(app, MyLocationActivity.class)
                .putExtra("location", location).putExtra("isEditLocation", edit);
        return Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
    }

    @Test
    public void editModeReturnsTheLocation() {
        MyLocationActivity a = open("Old town", true);
        EditText field = (EditText) a.findViewById(R.id.locationET);
        assertEquals("Old town", field.getText().toString());
        // The spaces show that the result is trimmed: "  Harbour  " comes back as "Harbour".
        field.setText("  Harbour  ");
        a.findViewById(R.id.locationOkBtn).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Harbour", shadowOf(a).getResultIntent().getStringExtra("location"));
    }

    @Test
    public void viewModeShowsTheLocationReadOnly() {
        MyLocationActivity a = open("Harbour", false);
        EditText field = (EditText) a.findViewById(R.id.locationET);
        assertEquals("Harbour", field.getText().toString());
        // A null key listener and no focus make the field read-only; with nothing to confirm, the
        // screen stays open.
        assertNull(field.getKeyListener());
        assertFalse(field.isFocusable());
        assertEquals(View.GONE, a.findViewById(R.id.locationOkBtn).getVisibility());
        assertFalse(a.isFinishing());
    }
}
