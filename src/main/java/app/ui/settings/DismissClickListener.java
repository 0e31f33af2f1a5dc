package app.ui.settings;

import a.b.c.f;

import android.view.View;

/**
 * Closes the dialog on click and touches no other state.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final f dialog;

    public DismissClickListener(f dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
