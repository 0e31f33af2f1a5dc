package app.ui.textfield.endicon;

import android.view.View;
import android.widget.AdapterView;

/**
 * Puts the item picked in the popup into the field and closes the popup.
 */
public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final DropdownAutoCompleteTextView view;

    public DropdownItemClickListener(DropdownAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Takes the adapter's item at the picked position, so the text comes from the data rather
        // than the row view.
        DropdownAutoCompleteTextView.applySelection(view, parent.getItemAtPosition(position));
        view.popup.dismiss();
    }
}
