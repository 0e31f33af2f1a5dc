/*
 * Robolectric tests that drive KeyboardInputService against a real EditText. Each test writes
 * preferences, then calls start() to focus a field, bind a new service to the field's input
 * connection and build the input view. It then sends touch events to keys and checks the field's
 * text and cursor, the clipboard, started activities, the vibrator and the media player. Touch
 * handling posts work to the main looper, so the helpers either run work that is due now or move
 * the looper clock forward to fire delayed repeats and hold actions. A custom shadow counts calls
 * to the input method picker.
 */
package com.ixviria.programmerskeyboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixviria.programmerskeyboard.MainActivity;
import com.ixviria.programmerskeyboard.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardInputServiceTest.PickerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardInputServiceTest {
    /** Records the picker call, which Robolectric's input method manager does not. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so it outlives test instances, which is why setUp() sets it back to zero.
         */
        static int pickerShown;

        @Implementation
        protected void showInputMethodPicker() {
            pickerShown++;
        }
    }

    private Context context;
    private SharedPreferences preferences;
    private EditText editText;
    private KeyboardInputService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The default shared preferences are stored under the package name plus "_preferences", so
        // values written here are the ones the service reads. Values stay in place for the rest of
        // a test, across later start() calls.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        PickerShadow.pickerShown = 0;
    }

    /**
     * Order matters. The activity must be visible and hold window focus before requestFocus() can
     * work, and the text and cursor are set before the service binds. A new service is built on
     * every call, so preferences written between two start() calls show up in the second keyboard.
     */
    private void start(String text, int cursor) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        editText = new EditText(controller.get());
        controller.get().setContentView(editText);
        controller.start().resume().visible().windowFocusChanged(true);
        editText.requestFocus();
        editText.setText(text);
        editText.setSelection(cursor);
        service = Robolectric.buildService(KeyboardInputService.class).create().get();
        EditorInfo info = new EditorInfo();
        startInput(editText.onCreateInputConnection(info), info);
        service.onCreateInputView();
    }

    private void startInput(InputConnection connection, EditorInfo info) {
        // InputMethodImpl is InputMethodService's inner class. Calling startInput on it binds the
        // connection and editor info the way the system would.
        service.new InputMethodImpl().startInput(connection, info);
    }

    private void touch(View view, int action, float x) {
        // Only x varies, since the swipe tests care only about horizontal movement. Every event
        // carries time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    private void tap(View view) {
        // Down and up with no looper time between them, and idle() runs only work that is due now.
        // So hold actions, which wait for delayed tasks, never fire during a tap.
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 0);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(long millis) {
        // Moves the looper clock forward, which runs delayed tasks such as key repeats and hold
        // actions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View key(int id) {
        return service.keyboardView.findViewById(id);
    }

    private List<String> row(int id) {
        ViewGroup group = (ViewGroup) key(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child that is not a TextView is reported as "#" plus its id, so rows of image keys
            // compare as plain strings, for example "#7000".
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : "#" + child.getId());
        }
        return texts;
    }

    private TextView letter(String text) {
        // Matches on the current label, so after shift the capital "Q" is found. Any shown key
        // text can be matched, including symbols such as ";".
        for (View v : service.letterViews) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no key " + text);
    }

    private String text() {
        return editText.getText().toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clipText() {
        // Reads the first item of the primary clip and throws if there is no clip.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void buildsRowsFromSettings() {
        start("", 0);
        // The host measures the input view; the sizes set on its rows must fit their parents.
        service.keyboardView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        assertTrue(service.keyboardView.getMeasuredHeight() > 0);
        // Default settings give ten symbol keys, a qwerty first row, shift first in the third row,
        // twelve keys in the extra row and the normal height.
        assertEquals(List.of("(", ")", "{", "}", "[", "]", "<", ">", "=", ";"), row(R.id.firstCharsLayout));
        assertEquals(List.of("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"), row(R.id.firstButtonsLayout));
        assertEquals("#" + R.id.shiftButton, row(R.id.thirdButtonLayout).get(0));
        assertEquals(12, row(R.id.layoutExtra).size());
        assertEquals((int) context.getResources().getDimension(R.dimen.vertical_button_normal_height),
                letter("q").getLayoutParams().height);
        assertTrue(row(R.id.lastLine).contains("#" + R.id.changeLayoutImageButton));

        // Second setup: the first symbol row is disabled, a custom first letter row is stored with
        // standard_layout false, the height is short and the alternate layout is disabled.
        preferences.edit().putBoolean("disable_first_line", true).putBoolean("standard_layout", false)
                .putString("first_letters_line", "a b c").putString("keyboard_height", "short")
                .putBoolean("disable_alternate_layout", true).commit();
        start("", 0);
        // The disabled symbol row is empty, while the second one keeps its ten keys.
        assertEquals(List.of(), row(R.id.firstCharsLayout));
        assertEquals(10, row(R.id.secondCharsLayout).size());
        // Hiding the layout key fixes the standard layout.
        assertEquals("q", row(R.id.firstButtonsLayout).get(0));
        assertFalse(row(R.id.lastLine).contains("#" + R.id.changeLayoutImageButton));
        assertEquals((int) context.getResources().getDimension(R.dimen.vertical_button_short_height),
                letter("q").getLayoutParams().height);
    }

    @Test
    public void letterAndShiftForOneCapital() {
        start("", 0);
        // Shift applies to a single letter. The key shows "Q" after shift, and after one capital
        // it goes back to "q".
        tap(letter("q"));
        tap(key(R.id.shiftButton));
        tap(letter("Q"));
        tap(letter("q"));
        tap(letter(";"));
        assertEquals("qQq;", text());
    }

    @Test
    public void spaceTapSwipeAndHold() throws InterruptedException {
        start("ab", 2);
        View space = key(R.id.spaceButton);
        // Inserts a space at the cursor, after "ab".
        tap(space);
        assertEquals("ab ", text());

        // A swipe without enable_cursor_moving is left alone.
        touch(space, MotionEvent.ACTION_DOWN, 100);
        touch(space, MotionEvent.ACTION_MOVE, 50);
        assertFalse(service.swipeInProgress);
        touch(space, MotionEvent.ACTION_UP, 50);
        // The release still counts as a tap and adds a second space.
        assertEquals("ab  ", text());

        preferences.edit().putBoolean("enable_cursor_moving", true).commit();
        // With cursor moving on, the cursor starts at the end of 26 letters. The test sleeps for
        // real time between move and release.
        start("abcdefghijklmnopqrstuvwxyz", 26);
        space = key(R.id.spaceButton);
        touch(space, MotionEvent.ACTION_DOWN, 100);
        touch(space, MotionEvent.ACTION_MOVE, 50);
        Thread.sleep(500);
        touch(space, MotionEvent.ACTION_UP, 50);
        idle();
        assertEquals("abcdefghijklmnopqrstuvwxyz", text());
        int moved = editText.getSelectionStart();
        // A leftward swipe moves the cursor without typing. Only a range is checked (between 10
        // and 26, both excluded), so the distance per pixel is not fixed.
        assertTrue("cursor at " + moved, moved < 26 && moved > 10);
        advance(500);
        // A swipe must not fire the hold action, even after 500 ms more.
        assertEquals(0, PickerShadow.pickerShown);

        touch(space, MotionEvent.ACTION_DOWN, 100);
        // Holding space without moving for 400 ms opens the picker once.
        advance(400);
        assertEquals(1, PickerShadow.pickerShown);
    }

    @Test
    public void backAndDeleteRepeatWhileHeld() {
        start("abcdef", 3);
        View back = key(R.id.backButton);
        // With the cursor at 3 in "abcdef", the back key deletes "c" as soon as it is pressed.
        touch(back, MotionEvent.ACTION_DOWN, 0);
        idle();
        assertEquals("abdef", text());
        // Holding it for 400 ms deletes one more character, "b", before the release stops the
        // repeat.
        advance(400);
        touch(back, MotionEvent.ACTION_UP, 0);
        idle();
        assertEquals("adef", text());

        View delete = key(R.id.deleteButton);
        // The delete key removes the character after the cursor, turning "adef" with the cursor at
        // 1 into "aef".
        tap(delete);
        assertEquals("aef", text());
    }

    @Test
    public void tabAndEnter() {
        start("", 0);
        // By default tab inserts four spaces. With use_tab set, it inserts "\t".
        tap(key(R.id.ibTab));
        tap(key(R.id.ibEnter));
        assertEquals("    \n", text());

        preferences.edit().putBoolean("use_tab", true).commit();
        start("", 0);
        tap(key(R.id.ibTab));
        assertEquals("\t", text());
    }

    @Test
    public void extraRowSwitchesAndArrowsMove() {
        start("abc", 1);
        // Key 7004 swaps the extra row for seven keys. 7001 then moves the cursor right from 1 to
        // 2, two taps on 7000 move it back to 0, and 7005 brings back the twelve-key row that ends
        // in 7004.
        tap(key(7004));
        assertEquals(List.of("#7000", "#7001", "#7007", "#7008", "#7006", "#7021", "#7005"), row(R.id.layoutExtra));
        tap(key(7001));
        assertEquals(2, editText.getSelectionStart());
        tap(key(7000));
        tap(key(7000));
        assertEquals(0, editText.getSelectionStart());
        tap(key(7005));
        assertEquals("#7004", row(R.id.layoutExtra).get(11));
    }

    @Test
    public void clipboardCommandsOnSelection() {
        start("one two", 0);
        tap(key(7004));
        editText.setSelection(4, 7);
        // With "two" (4 to 7) selected, 7007 copies it and leaves the cursor at the selection end,
        // 7.
        tap(key(7007));
        assertEquals("two", clipText());
        assertEquals(7, editText.getSelectionStart());

        editText.setSelection(0, 3);
        // 7006 cuts the selected "one" to the clipboard. 7008 then pastes it at the cursor, which
        // gives back "one two".
        tap(key(7006));
        assertEquals(" two", text());
        assertEquals("one", clipText());

        tap(key(7008));
        assertEquals("one two", text());

        editText.setSelection(0, 3);
        // 7021 on the selection 0 to 3 inserts a second "one", giving "oneone two".
        tap(key(7021));
        assertEquals("oneone two", text());
    }

    @Test
    public void clipboardCommandsOnCurrentLine() {
        start("ab\ncd\nef", 4);
        tap(key(7004));
        // With no selection, the cursor at 4 sits in "cd", and 7021 duplicates that whole line.
        tap(key(7021));
        assertEquals("ab\ncd\ncd\nef", text());
        // A cursor right before a newline belongs to the line that ends there.
        editText.setSelection(2);
        tap(key(7021));
        assertEquals("ab\nab\ncd\ncd\nef", text());

        // Cursor at 7 in "ab\nab\ncd\ncd\nef" falls between "c" and "d" of the first "cd". Cutting
        // removes the line's text but keeps its newline.
        editText.setSelection(7);
        tap(key(7006));
        assertEquals("ab\nab\n\ncd\nef", text());
        assertEquals("cd", clipText());

        // Copy acts on a selection only.
        clipboard().setPrimaryClip(ClipData.newPlainText("text", "x"));
        tap(key(7007));
        assertEquals("x", clipText());

        // An editor that gives no extracted text gets a toast.
        startInput(new BaseInputConnection(editText, false), new EditorInfo());
        tap(key(7006));
        assertEquals("Command not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutKeySwitchesRowsAndKeepsChoice() {
        preferences.edit().putString("first_letters_line", "a b c").commit();
        start("", 0);
        // Tapping the layout key shows the stored custom row.
        tap(key(R.id.changeLayoutImageButton));
        assertEquals(List.of("a", "b", "c"), row(R.id.firstButtonsLayout));
        // Hiding the window saves the layout choice as standard_layout false.
        service.onWindowHidden();
        assertFalse(preferences.getBoolean("standard_layout", true));
    }

    @Test
    public void snippetNamesReplaceTheWord() {
        preferences.edit().putBoolean("enable_snippets", true).commit();
        start("x if y", 4);
        ViewGroup snippets = (ViewGroup) key(R.id.layoutSnippets);
        // A selection offers nothing; a cursor inside the word finds the whole word.
        editText.setSelection(2, 4);
        // The arguments are old start and end, new start and end, and composing start and end,
        // where -1 means there is no composing region.
        service.onUpdateSelection(0, 0, 2, 4, -1, -1);
        assertEquals(0, snippets.getChildCount());
        editText.setSelection(3);
        service.onUpdateSelection(0, 0, 3, 3, -1, -1);
        assertEquals("if", service.currentWord);
        editText.setSelection(4);
        service.onUpdateSelection(0, 0, 4, 4, -1, -1);
        // With the cursor right after "if", both seeded snippets are offered, the exact name "if"
        // first.
        assertEquals(2, snippets.getChildCount());
        TextView exact = snippets.getChildAt(0).findViewById(R.id.snippetText);
        assertEquals("if", exact.getText().toString());
        // Tapping the second one ("ifel") replaces the word "if" with that snippet's body.
        tap(snippets.getChildAt(1));
        assertEquals("x if(){\n\n}else{\n\n} y", text());
    }

    @Test
    public void keyPreviewShowsWhilePressed() {
        preferences.edit().putBoolean("show_popup", true).commit();
        start("", 0);
        ViewGroup floating = (ViewGroup) key(R.id.floatingLayout);
        touch(letter("w"), MotionEvent.ACTION_DOWN, 0);
        // While a key is held, the preview layout shows its text, and it is emptied again on
        // release.
        assertEquals("w", ((TextView) floating.getChildAt(0)).getText().toString());
        touch(letter("w"), MotionEvent.ACTION_UP, 0);
        assertEquals(0, floating.getChildCount());
    }

    @Test
    public void vibrationAndSoundOnTap() {
        // Robolectric's media player needs info registered for each data source before it can be
        // prepared. Both sound resources are registered with a 100 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.base),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.secondary),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        preferences.edit().putBoolean("vibrate_when_press", true).putBoolean("sound_when_press", true)
                .putString("vibration_intensity", "45").commit();
        start("", 0);
        tap(letter("e"));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The intensity is stored as the string "45" and becomes a 45 ms vibration. The base sound
        // player must be started.
        assertEquals(45, shadowOf(vibrator).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.basePlayer).getState());
    }

    @Test
    public void holdingShiftOpensSettings() {
        start("", 0);
        touch(key(R.id.shiftButton), MotionEvent.ACTION_DOWN, 0);
        // Holding shift for 400 ms starts MainActivity.
        advance(400);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        touch(key(R.id.shiftButton), MotionEvent.ACTION_UP, 0);
        // Releasing afterwards must not start a second activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
