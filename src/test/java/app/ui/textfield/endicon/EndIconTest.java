/*
 * Robolectric tests for the end icon code. One test picks an item from the dropdown field's popup,
 * one toggles masking with the password delegate, and one clears the icon with the empty delegate.
 * Each test attaches its views to a fresh layout inside a started activity before checking
 * results.
 */
package app.ui.textfield.endicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixviria.programmerskeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndIconTest {
    /**
     * JUnit builds a new test object for each test, so every test gets its own activity and
     * layout.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final TextInputLayout layout = new TextInputLayout(activity);

    @Test
    public void dropdownPickSetsTextAndClosesPopup() {
        DropdownAutoCompleteTextView field = new DropdownAutoCompleteTextView(activity, null);
        layout.addView(field);
        activity.setContentView(layout);
        // Two entries, so index 1 in the click below is "long".
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"int", "long"}));
        field.popup.show();
        assertTrue(field.popup.isShowing());

        // Goes through the popup's item click path, which must write the item's text and dismiss
        // both the custom popup and the view's own.
        field.popup.performItemClick(1);
        assertEquals("long", field.getText().toString());
        assertFalse(field.popup.isShowing());
        assertFalse(field.isPopupShowing());
    }

    @Test
    public void passwordToggleUnmasksAndMasksKeepingCursor() {
        EditText editText = new TextInputEditText(layout.getContext());
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(editText);
        activity.setContentView(layout);
        editText.setText("secret");
        // initialize() must mask the text at once, as the next assertion checks.
        new PasswordToggleEndIconDelegate(layout).initialize();
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Cursor at 3 of "secret", so the test can see whether the toggles move it.
        editText.setSelection(3);

        // The first click removes the transformation and the second restores it, and the cursor
        // stays at 3 both times.
        layout.findViewById(R.id.text_input_end_icon).performClick();
        assertNull(editText.getTransformationMethod());
        assertEquals(3, editText.getSelectionEnd());

        layout.findViewById(R.id.text_input_end_icon).performClick();
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, editText.getSelectionEnd());
    }

    @Test
    public void noEndIconClearsTheIcon() {
        // A password toggle is set first so that clearing the icon can be seen.
        layout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        new NoEndIconDelegate(layout).initialize();
        assertNull(layout.getEndIconDrawable());
    }
}
