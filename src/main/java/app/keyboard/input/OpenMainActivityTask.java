/*
 * Opens the app's MainActivity from the keyboard service when run, using the application context.
 */
package app.keyboard.input;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;

import com.ixviria.programmerskeyboard.MainActivity;
import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import java.util.Objects;

public final class OpenMainActivityTask implements Runnable {
    public final KeyboardInputService service;

    public OpenMainActivityTask(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        InputMethodService service = this.service;
        Objects.requireNonNull(service);
        Intent intent = new Intent(service.getApplicationContext(), MainActivity.class);
        // Starting an activity from a non-activity context such as a service requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
