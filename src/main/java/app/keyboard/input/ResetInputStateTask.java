/*
 * Undoes the changes a space-key swipe makes to the service: restores vibrateOnTap from
 * KeyboardSettings.vibrateOnPress and clears swipeInProgress, so taps give feedback again and
 * ShowInputPickerTask is no longer blocked.
 */
package app.keyboard.input;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import app.keyboard.core.KeyboardSettings;

import java.util.Objects;

public final class ResetInputStateTask implements Runnable {
    public final KeyboardInputService service;

    public ResetInputStateTask(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        KeyboardInputService service = this.service;
        Objects.requireNonNull(service);
        service.vibrateOnTap = KeyboardSettings.vibrateOnPress;
        service.swipeInProgress = false;
    }
}
