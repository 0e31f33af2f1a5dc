/*
 * Click listener that dismisses the AlertDialog handed to its constructor, whichever view was
 * clicked.
 */
package app.ui.settings;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

public final class CloseDialogListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public CloseDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
