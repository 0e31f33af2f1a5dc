/*
 * Base for objects that set up the end icon of a TextInputLayout. The constructor caches the
 * layout, its context and the end icon button found by id, and each subclass does its setup in
 * initialize().
 */
package app.ui.textfield.endicon;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixviria.programmerskeyboard.R;

/**
 * Sets up the end icon of a TextInputLayout.
 */
public abstract class EndIconDelegate {
    public final TextInputLayout textInputLayout;
    public final Context context;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        this.context = textInputLayout.getContext();
        this.endIconView = textInputLayout.findViewById(R.id.text_input_end_icon);
    }

    /**
     * Called after construction, once the layout holds its field, as the tests do.
     */
    public abstract void initialize();
}
