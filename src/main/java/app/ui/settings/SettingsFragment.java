/*
 * Preference screen built from root_preferences. Its two click listeners open the input method
 * settings and the snippet editor.
 */
package app.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ixviria.programmerskeyboard.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // findPreference is dereferenced directly, so both keys must exist in the preferences
        // resource.
        findPreference("enableKeyboardPreference")
                .setOnPreferenceClickListener(new InputMethodSettingsListener(this));
        findPreference("openSnippetEditor")
                .setOnPreferenceClickListener(new OpenSnippetEditorListener(this));
    }
}
