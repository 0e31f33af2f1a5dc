/*
 * Preference click handler that launches the platform's input method settings screen from the
 * settings fragment.
 */
package app.ui.settings;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * {@link androidx.preference.Preference.OnPreferenceClickListener} that redirects user to settings, where he
 * can enable our keyboard
 */
public final class InputMethodSettingsListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public InputMethodSettingsListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The action string is the platform's input method settings action, and the fragment must
        // be attached when this runs.
        Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
        // Returning true reports the click as handled.
        return true;
    }
}
