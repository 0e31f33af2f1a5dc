/*
 * Autocomplete text field meant to sit inside a TextInputLayout. It reports the layout's hint,
 * widens itself to fit its dropdown items plus the layout's end icon, and under touch exploration
 * shows a modal ListPopupWindow in place of the built-in dropdown. The popup is created in the
 * constructor and kept on the same adapter through setAdapter, and several methods look up the
 * enclosing layout with getTextInputLayout.
 */
package app.ui.textfield.endicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.ixviria.programmerskeyboard.R;

import java.util.Locale;

public class DropdownAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Scratch rect reused by onMeasure to read the popup background's padding.
     */
    public final Rect backgroundPadding = new Rect();
    public final AccessibilityManager accessibilityManager;
    public final ListPopupWindow popup;

    public DropdownAutoCompleteTextView(Context context, AttributeSet attrs) {
        // The context is wrapped with the Material theme overlay before the superclass sees it,
        // and getContext() then returns the wrapped one used below.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.autoCompleteTextViewStyle, 0), attrs, R.attr.autoCompleteTextViewStyle);
        Context context2 = getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialAutoCompleteTextView, R.attr.autoCompleteTextViewStyle,
                R.style.Widget_AppCompat_AutoCompleteTextView);
        // An inputType attribute that is present and equals TYPE_NULL removes the key listener, so
        // the text cannot be typed into, only chosen from the list.
        if (a.hasValue(R.styleable.MaterialAutoCompleteTextView_android_inputType)
                && a.getInt(R.styleable.MaterialAutoCompleteTextView_android_inputType, InputType.TYPE_NULL) == InputType.TYPE_NULL) {
            setKeyListener(null);
        }

        accessibilityManager = (AccessibilityManager) context2.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Modal popup anchored to this view, which does not ask for the soft keyboard; it is only
        // shown by showDropDown when touch exploration is on.
        popup = new ListPopupWindow(context2, null,  R.attr.listPopupWindowStyle,  0);
        popup.setModal(true);
        popup.setAnchorView(this);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        // At this point the adapter is usually still unset; setAdapter below copies the real one
        // into the popup.
        popup.setAdapter(getAdapter());
        popup.setOnItemClickListener(new DropdownItemClickListener(this));
        a.recycle();
    }

    @Override
    public CharSequence getHint() {
        TextInputLayout textInputLayout = getTextInputLayout();
        // When the enclosing layout has its hint enabled, the layout's hint is reported instead of
        // this view's own.
        if (textInputLayout != null && textInputLayout.isHintEnabled()) {
            return textInputLayout.getHint();
        }
        return super.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextInputLayout textInputLayout = getTextInputLayout();
        // Applies only inside a hint-enabled layout with no hint of this view's own, and only on
        // devices whose lower-cased manufacturer matches one value; there the null hint is
        // replaced.
        if (textInputLayout != null && textInputLayout.isHintEnabled() && super.getHint() == null
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu")) {
            setHint("");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an AT_MOST width is widened; with EXACTLY or UNSPECIFIED the superclass measurement
        // stands.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int measuredWidth = getMeasuredWidth();

            ListAdapter adapter = getAdapter();
            TextInputLayout textInputLayout = getTextInputLayout();
            int width = 0;
            if (adapter != null && textInputLayout != null) {
                int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                // Items are measured in a window of at most 15, starting at the popup's selection
                // when it is showing. With 40 items and selection 30: start 30, end min(40, 45) =
                // 40, start pulled back to 25, so items 25 to 39 are measured. When the popup is
                // hidden the window starts at 0.
                int start = Math.max(0, popup.isShowing() ? popup.getSelectedItemPosition() : -1);
                int end = Math.min(adapter.getCount(), start + 15);
                start = Math.max(0, end - 15);
                View itemView = null;
                int itemType = 0;
                for (int i = start; i < end; i++) {
                    int positionType = adapter.getItemViewType(i);
                    // A recycled view is reused only while the view type stays the same; a type
                    // change drops it so getView builds a fresh view of the new type.
                    if (positionType != itemType) {
                        itemType = positionType;
                        itemView = null;
                    }

                    itemView = adapter.getView(i, itemView, textInputLayout);
                    // Views without layout params get wrap_content params, so measuring does not
                    // fail.
                    if (itemView.getLayoutParams() == null) {
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    itemView.measure(widthSpec, heightSpec);
                    width = Math.max(width, itemView.getMeasuredWidth());
                }

                Drawable popupBackground = popup.getBackground();
                if (popupBackground != null) {
                    popupBackground.getPadding(backgroundPadding);
                    // The popup background's left and right padding are added, since the list is
                    // drawn inside it.
                    width += backgroundPadding.left + backgroundPadding.right;
                }

                // The end icon's width is added so the widest item still fits beside the icon.
                width += textInputLayout.findViewById(R.id.text_input_end_icon).getMeasuredWidth();
            }

            // The result is the larger of the normal and content widths, capped at the spec size;
            // measured 200, content 300 and a limit of 250 give 250.
            setMeasuredDimension(Math.min(Math.max(measuredWidth, width), MeasureSpec.getSize(widthMeasureSpec)),
                    getMeasuredHeight());
        }
    }

    /**
     * Walks up the parent chain and returns the nearest TextInputLayout ancestor, or null if there
     * is none.
     */
    public final TextInputLayout getTextInputLayout() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
        }

        return null;
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        // Reads back getAdapter() so the popup shows the same adapter the superclass now holds.
        popup.setAdapter(getAdapter());
    }

    @Override
    public void showDropDown() {
        // A null manager counts as touch exploration off. With it on, the call goes to popup.show()
        // instead of the superclass dropdown.
        if (accessibilityManager == null || !accessibilityManager.isTouchExplorationEnabled()) {
            super.showDropDown();
        } else {
            popup.show();
        }
    }

    /**
     * Puts the selected item's text into the field with filtering turned off, so setting the text
     * does not start a new filter pass or reopen the list.
     */
    public static void applySelection(DropdownAutoCompleteTextView autoCompleteTextView, Object selectedItem) {
        autoCompleteTextView.setText(autoCompleteTextView.convertSelectionToString(selectedItem), false);
    }
}
