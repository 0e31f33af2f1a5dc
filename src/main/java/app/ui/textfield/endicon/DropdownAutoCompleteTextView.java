package app.ui.textfield.endicon;

import a.b.h.m0;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.ixviria.programmerskeyboard.R;

import java.util.Locale;

/**
 * Auto-complete field for use inside a TextInputLayout. It runs its own popup next to the
 * superclass dropdown, and both are fed the same adapter.
 */
public class DropdownAutoCompleteTextView extends a.b.h.d {
    public final Rect backgroundPadding = new Rect();
    public final AccessibilityManager accessibilityManager;
    public final m0 popup;

    public DropdownAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(b.b.a.a.a0.a.a_2.a(context, attrs, R.attr.autoCompleteTextViewStyle, 0), attrs, R.attr.autoCompleteTextViewStyle);
        Context context2 = getContext();
        TypedArray a = b.b.a.a.r.k.d(context2, attrs, b.b.a.a.b_2.k, R.attr.autoCompleteTextViewStyle,
                R.style.Widget_AppCompat_AutoCompleteTextView);
        // When style attribute 0 is present and equals 0, the key listener is removed, so the text
        // can't be typed and only dropdown picks change it.
        if (a.hasValue(0) && a.getInt(0, 0) == 0) {
            setKeyListener(null);
        }

        accessibilityManager = (AccessibilityManager) context2.getSystemService(Context.ACCESSIBILITY_SERVICE);
        popup = new m0(context2, null,  R.attr.listPopupWindowStyle,  0);
        popup.s(true);
        popup.s = this;
        popup.C.setInputMethodMode(2);
        // The popup takes the adapter here and again in setAdapter, which keeps it in step with
        // the superclass.
        popup.o(getAdapter());
        popup.t = new DropdownItemClickListener(this);
        a.recycle();
    }

    @Override
    public CharSequence getHint() {
        TextInputLayout textInputLayout = getTextInputLayout();
        // When the enclosing layout has D set, the layout's hint is reported instead of this
        // view's own.
        if (textInputLayout != null && textInputLayout.D) {
            return textInputLayout.getHint();
        }
        return super.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextInputLayout textInputLayout = getTextInputLayout();
        // Applies only to one manufacturer's devices, and only when the view has no hint of its
        // own. Locale.ENGLISH keeps the lowercasing independent of the device locale.
        if (textInputLayout != null && textInputLayout.D && super.getHint() == null
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu")) {
            setHint("");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Widening happens only under AT_MOST. EXACTLY and UNSPECIFIED keep the width computed by
        // super.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int measuredWidth = getMeasuredWidth();

            ListAdapter adapter = getAdapter();
            TextInputLayout textInputLayout = getTextInputLayout();
            int width = 0;
            if (adapter != null && textInputLayout != null) {
                int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                // At most 15 items are measured, in a window that starts at the selection and is
                // pulled back at the end. Example: selection 20 of 25 items gives end 25 and start
                // 10, so items 10..24. With 8 items the window is 0..7. With none the loop is
                // skipped.
                int start = Math.max(0, popup.a() ? popup.f.getSelectedItemPosition() : -1);
                int end = Math.min(adapter.getCount(), start + 15);
                start = Math.max(0, end - 15);
                View itemView = null;
                int itemType = 0;
                for (int i = start; i < end; i++) {
                    int positionType = adapter.getItemViewType(i);
                    // A view is reused as convertView only for the same view type and is dropped
                    // when the type changes.
                    if (positionType != itemType) {
                        itemType = positionType;
                        itemView = null;
                    }

                    itemView = adapter.getView(i, itemView, textInputLayout);
                    // Items without layout params get WRAP_CONTENT ones before they are measured.
                    if (itemView.getLayoutParams() == null) {
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    itemView.measure(widthSpec, heightSpec);
                    width = Math.max(width, itemView.getMeasuredWidth());
                }

                Drawable popupBackground = popup.n();
                if (popupBackground != null) {
                    popupBackground.getPadding(backgroundPadding);
                    width += backgroundPadding.left + backgroundPadding.right;
                }

                // The end icon's width is added, which leaves room for both the widest item and
                // the icon.
                width += textInputLayout.getEndIconView().getMeasuredWidth();
            }

            // The result is never below super's width and never above the spec size. Example:
            // measured 300, items 420, spec 400 gives 400.
            setMeasuredDimension(Math.min(Math.max(measuredWidth, width), MeasureSpec.getSize(widthMeasureSpec)),
                    getMeasuredHeight());
        }
    }

    /**
     * Returns the nearest TextInputLayout ancestor at any depth, not only the direct parent, or
     * null if there is none.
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
        popup.o(getAdapter());
    }

    @Override
    public void showDropDown() {
        // A null manager counts as touch exploration off. With it on, the call goes to popup.i()
        // instead of the superclass dropdown.
        if (accessibilityManager == null || !accessibilityManager.isTouchExplorationEnabled()) {
            super.showDropDown();
        } else {
            popup.i();
        }
    }

    /**
     * Passing false to setText keeps a chosen item from starting a new filter pass.
     */
    public static void applySelection(DropdownAutoCompleteTextView autoCompleteTextView, Object selectedItem) {
        autoCompleteTextView.setText(autoCompleteTextView.convertSelectionToString(selectedItem), false);
    }
}
