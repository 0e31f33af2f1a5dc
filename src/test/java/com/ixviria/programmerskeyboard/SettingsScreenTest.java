/*
 * Robolectric tests of the settings screen that MainActivity shows and of the keyboard service's
 * reaction to a changed preference. The tests check that every expected preference key is present
 * and that the two plain preferences start the system input method settings and the snippets
 * screen. They also check that writing keyboard_height while a keyboard view exists reloads
 * KeyboardSettings and builds a new view at the new height.
 */
package com.ixviria.programmerskeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.keyboard.core.KeyboardSettings;
import app.ui.settings.SettingsFragment;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Runs MainActivity through its lifecycle and fails with a ClassCastException if its main
     * frame holds any fragment other than SettingsFragment.
     */
    private PreferenceFragmentCompat startSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    @Test
    public void showsEveryPreference() {
        PreferenceFragmentCompat fragment = startSettings();
        // The key is passed as the assertion message, so a failure names the missing preference.
        for (String key : new String[]{"enableKeyboardPreference", "openSnippetEditor", "keyboard_height",
                "vibrate_when_press", "sound_when_press", "show_popup", "vibration_intensity",
                "first_letters_line", "second_letters_line", "third_letters_line", "enable_cursor_moving",
                "use_tab", "disable_first_line", "first_chars_line", "disable_second_line",
                "second_chars_line", "disable_alternate_layout", "enable_snippets"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
    }

    @Test
    public void plainPreferencesStartTheirScreens() {
        PreferenceFragmentCompat fragment = startSettings();
        Preference enable = fragment.findPreference("enableKeyboardPreference");
        enable.performClick();
        // The shadow pops started intents in order, so the later call sees only the snippets
        // screen's intent.
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", started.getAction());

        Preference snippets = fragment.findPreference("openSnippetEditor");
        snippets.performClick();
        started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(SnippetsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void changedSettingRebuildsRunningKeyboard() {
        // The service is created and its input view is built before the change, so the old view
        // can be compared with the rebuilt one.
        KeyboardInputService service = Robolectric.buildService(KeyboardInputService.class).create().get();
        service.onCreateInputView();
        android.view.View before = service.keyboardView;
        // With no stored value, the loaded height is "normal".
        assertEquals("normal", KeyboardSettings.keyboardHeight);

        // commit() writes at once, and the idle that follows runs the work posted to the main
        // looper, such as a change listener's rebuild.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("keyboard_height", "tall").commit();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tall", KeyboardSettings.keyboardHeight);
        // A new view object proves a rebuild, and the space key's height must equal the tall
        // dimension in whole pixels.
        assertNotSame(before, service.keyboardView);
        int tall = (int) service.getResources().getDimension(R.dimen.vertical_button_tall_height);
        assertEquals(tall, service.keyboardView.findViewById(R.id.spaceButton).getLayoutParams().height);
    }
}
