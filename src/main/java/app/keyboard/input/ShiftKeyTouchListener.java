/*
 * Tells a short tap on the shift key from a long press using a 400 ms window. Press records the
 * time and posts the service's touchRunnable for 400 ms later. Release or cancel removes it, and a
 * release inside the window toggles case, may set caps lock and gives tap feedback.
 */
package app.keyboard.input;

import android.view.MotionEvent;
import android.view.View;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import java.util.Objects;

public final class ShiftKeyTouchListener implements View.OnTouchListener {
    public final KeyboardInputService service;

    public ShiftKeyTouchListener(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        KeyboardInputService service = this.service;
        Objects.requireNonNull(service);
        int action = event.getAction();
        boolean handled = true;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                handled = false;
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: a press at 1000 ms and a release at 1250 ms give 250 < 400, a tap; a
                // release at 1500 ms does not count as a tap.
                if (currentTimeMillis - service.lastKeyTime < 400L) {
                    // A second short tap within 400 ms while shift is on turns on caps lock
                    service.capsLock = service.uppercaseMode && currentTimeMillis - service.startTime < 400L;
                    service.toggleCase();
                    // startTime keeps the last tap's release time so the next tap can measure its
                    // gap from it.
                    service.startTime = currentTimeMillis;
                    if (service.vibrateOnTap) {
                        service.vibrate2();
                    }
                    if (service.playSoundOnTap) {
                        service.playTapSound();
                    }
                }
                service.handler.removeCallbacks(service.touchRunnable);
            }
        } else {
            service.lastKeyTime = System.currentTimeMillis();
            service.handler.postDelayed(service.touchRunnable, 400L);
        }
        return handled;
    }
}
