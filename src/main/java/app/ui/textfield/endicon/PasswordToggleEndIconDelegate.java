/*
 * Drives a checkable eye end icon that switches a TextInputLayout's EditText between masked and
 * plain text. initialize sets the icon, its description and a click toggle and registers two
 * listeners; attaching an EditText shows the icon and installs a text watcher. The icon is checked
 * exactly when the text is not masked, and the watcher keeps it so as text changes. When the
 * layout leaves this mode, masking is restored and the watcher is removed.
 */
package app.ui.textfield.endicon;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;
import com.ixviria.programmerskeyboard.R;

public class PasswordToggleEndIconDelegate extends EndIconDelegate {
    /**
     * Shared test for the masked state; it is false when the layout has no EditText yet.
     */
    public static boolean hasPasswordTransformation(PasswordToggleEndIconDelegate delegate) {
        EditText editText = delegate.textInputLayout.getEditText();
        return editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public PasswordToggleEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Before each edit the checked state is recomputed, so the icon stays in step even if
            // the transformation was changed elsewhere.
            endIconView.setChecked(!hasPasswordTransformation(PasswordToggleEndIconDelegate.this));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public final TextInputLayout.OnEditTextAttachedListener onEditTextAttachedListener = new TextInputLayout.OnEditTextAttachedListener() {
        @Override
        public void onEditTextAttached(TextInputLayout textInputLayout) {
            final EditText editText = textInputLayout.getEditText();

            textInputLayout.setEndIconVisible(true);
            textInputLayout.setEndIconCheckable(true);
            endIconView.setChecked(!hasPasswordTransformation(PasswordToggleEndIconDelegate.this));
            // Removing before adding leaves exactly one watcher registration, even when an
            // EditText is attached more than once.
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);
        }
    };

    public final TextInputLayout.OnEndIconChangedListener onEndIconChangedListener = new TextInputLayout.OnEndIconChangedListener() {
        @Override
        public void onEndIconChanged(
                TextInputLayout textInputLayout, int previousIcon) {
            final EditText editText = textInputLayout.getEditText();

            if (editText == null) {
                return;
            }

            // Runs only when the mode being left is the password toggle, which masks the text
            // again.
            if (previousIcon == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // The watcher removal is posted to the EditText's message queue rather than done
                // inline.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.removeTextChangedListener(textWatcher);
                    }
                });
            }
        }
    };

    @Override
    public void initialize() {
        textInputLayout.setEndIconDrawable(AppCompatResources.getDrawable(context, R.drawable.design_password_eye));
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(R.string.password_toggle_content_description));

        textInputLayout.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                EditText editText = textInputLayout.getEditText();
                        if (editText == null) {
                            return;
                        }

                        // The caret position is captured before the transformation changes and set
                        // back afterwards; -1 (no selection) is not restored.
                        int cursorPosition = editText.getSelectionEnd();

                        // Toggles the transformation: masked text becomes plain (null), plain text
                        // becomes masked.
                        editText.setTransformationMethod(
                                hasPasswordTransformation(PasswordToggleEndIconDelegate.this)
                                        ? null
                                        : PasswordTransformationMethod.getInstance());

                        if (cursorPosition >= 0) {
                            editText.setSelection(cursorPosition);
                        }

                        // Refreshes the icon's drawable state after the text's masking has
                        // changed.
                        endIconView.refreshDrawableState();
                    }
                });

        // Each call to initialize() registers both listeners once more.
        textInputLayout.addOnEditTextAttachedListener(onEditTextAttachedListener);
        textInputLayout.addOnEndIconChangedListener(onEndIconChangedListener);

        EditText editText = textInputLayout.getEditText();

        // Password input types start out masked
        if (editText != null && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
