/*
 * Preference click handler that opens the snippet editor activity from the settings fragment.
 */
package app.ui.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.ixviria.programmerskeyboard.SnippetsActivity;

public final class OpenSnippetEditorListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public OpenSnippetEditorListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The intent is built from the application context, so the fragment must be attached;
        // getContext() is dereferenced without a check.
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), SnippetsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
