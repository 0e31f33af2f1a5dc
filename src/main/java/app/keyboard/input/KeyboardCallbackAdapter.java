/*
 * Wraps a KeyboardInputService as a SettingsLoader.SettingsCallback, keeping it in a final field;
 * no callback behaviour is added here.
 */
package app.keyboard.input;

import app.keyboard.model.SettingsLoader;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

public final class KeyboardCallbackAdapter implements SettingsLoader.SettingsCallback {
    public final KeyboardInputService service;

    public KeyboardCallbackAdapter(KeyboardInputService service) {
        this.service = service;
    }
}
