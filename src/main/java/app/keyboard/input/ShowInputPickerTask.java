/*
 * Shows the system input-method picker when run, unless the service reports a space-key swipe in
 * progress.
 */
package app.keyboard.input;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

public final class ShowInputPickerTask implements Runnable {
    public final KeyboardInputService service;

    public ShowInputPickerTask(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        KeyboardInputService service = this.service;
        // swipeInProgress stays set until ResetInputStateTask runs after the space key is
        // released.
        if (!service.swipeInProgress) {
            InputMethodManager inputMethodManager = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, in which case nothing is shown.
            if (inputMethodManager != null) {
                inputMethodManager.showInputMethodPicker();
            }
        }
    }
}
