/*
 * Copies the sound-on-press setting from KeyboardSettings into the service's playSoundOnTap flag
 * when run; the service must be non-null or requireNonNull throws.
 */
package app.keyboard.input;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import app.keyboard.core.KeyboardSettings;

import java.util.Objects;

public final class SetKeyFlagTask implements Runnable {
    public final KeyboardInputService service;

    public SetKeyFlagTask(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        KeyboardInputService service = this.service;
        Objects.requireNonNull(service);
        service.playSoundOnTap = KeyboardSettings.soundOnPress;
    }
}
