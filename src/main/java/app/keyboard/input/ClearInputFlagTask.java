/*
 * Copies the vibrate-on-press setting from KeyboardSettings into the service's vibrateOnTap flag
 * when run, and throws a NullPointerException if no service was given.
 */
package app.keyboard.input;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import app.keyboard.core.KeyboardSettings;

import java.util.Objects;

public final class ClearInputFlagTask implements Runnable {
    public final KeyboardInputService service;

    public ClearInputFlagTask(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        KeyboardInputService service = this.service;
        Objects.requireNonNull(service);
        service.vibrateOnTap = KeyboardSettings.vibrateOnPress;
    }
}
