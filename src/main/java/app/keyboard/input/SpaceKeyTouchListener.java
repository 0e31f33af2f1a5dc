/*
 * Handles touches on the space key: a quick tap types a space, a hold past 400 ms leaves the
 * service's longPressRunnable to fire, and a horizontal drag moves the cursor repeatedly. Press
 * stores the time and x position and posts longPressRunnable. Move, if cursor moving is enabled,
 * marks a swipe and starts a repeater on the service's InputSelectionHelper. Release or cancel
 * types the space for a short press without a swipe, cancels the long press and the repeater, and
 * schedules ResetInputStateTask.
 */
package app.keyboard.input;

import android.view.MotionEvent;
import android.view.View;

import app.keyboard.model.InputSelectionHelper;

import app.keyboard.core.KeyboardSettings;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SpaceKeyTouchListener implements View.OnTouchListener {
    public final KeyboardInputService service;

    public SpaceKeyTouchListener(KeyboardInputService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        KeyboardInputService service = this.service;
        Objects.requireNonNull(service);
        int action = event.getAction();
        boolean handled = true;
        float posX;
        // Breaking out of l1 stores posX as lastTouchX, so each drag step is compared with the
        // previous event's x; paths that return early leave it unchanged.
        l1: {
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Swiping on the space key keeps moving the cursor towards the swipe direction
                    if (KeyboardSettings.cursorMovingEnabled) {
                        service.swipeInProgress = true;
                        // Feedback is switched off for the drag; ResetInputStateTask restores it
                        // after release.
                        service.vibrateOnTap = false;
                        posX = event.getX();
                        service.clipboardCommands.inputConnection = service.getCurrentInputConnection();
                        if (posX > service.lastTouchX) {
                            InputSelectionHelper selection = service.clipboardCommands;
                            if (selection.selectionActive) {break l1;}
                            int mode = selection.moveDirection;
                            if (mode == 2) {break l1;}
                            if (mode == 1) {selection.stopRepeating();}
                            // A new one-thread scheduler is made each time the direction changes.
                            // moveDirection 2 marks rightward and 1 leftward repeating, so further
                            // moves in the same direction leave the running repeater alone.
                            ScheduledExecutorService executor = selection.executor = Executors.newScheduledThreadPool(1);
                            selection.moveDirection = 2;
                            // Fires every 100 ms after a first 100 ms delay until stopRepeating is
                            // called.
                            executor.scheduleAtFixedRate(selection.moveRightRunnable, 100L, 100L, TimeUnit.MILLISECONDS);
                            break l1;
                        }
                        InputSelectionHelper selection = service.clipboardCommands;
                        if (selection.selectionActive) {break l1;}
                        int mode = selection.moveDirection;
                        if (mode == 1) {break l1;}
                        if (mode == 2) {selection.stopRepeating();}
                        ScheduledExecutorService executor = selection.executor = Executors.newScheduledThreadPool(1);
                        selection.moveDirection = 1;
                        executor.scheduleAtFixedRate(selection.moveLeftRunnable, 100L, 100L, TimeUnit.MILLISECONDS);
                        break l1;
                    }
                    return false;
                }
                if (action != MotionEvent.ACTION_CANCEL) {return false;}
            }
            // Example: a press at 2000 ms and a release at 2300 ms with no swipe types a space; a
            // release at 2500 ms, or after any drag, types nothing.
            if (System.currentTimeMillis() - service.savedTime < 400L && !service.swipeInProgress) {
                service.currentWord = "";
                service.getCurrentInputConnection().commitText(" ", 1);
                if (service.vibrateOnTap) {service.vibrate2();}
                if (service.playSoundOnTap) {service.playTapSound();}
            }
            service.handler.removeCallbacks(service.longPressRunnable);
            service.handler.postDelayed(new ResetInputStateTask(service), 100L);
            service.clipboardCommands.stopRepeating();
            return handled;
        }
        service.savedTime = System.currentTimeMillis();
        service.handler.postDelayed(service.longPressRunnable, 400L);
        posX = event.getX();
        }
        service.lastTouchX = posX;
        return handled;
    }
}
