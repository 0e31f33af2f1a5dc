package app.ui.settings;

import a.o.j;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.ixviria.programmerskeyboard.R;

public class SettingsFragment extends a.o.f {
    @Override
    public void B0(Bundle savedInstanceState, String rootKey) {
        j preferenceManager = V;
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        Context context = l();
        // e is true only while the XML is parsed and attached, and is cleared again below.
        preferenceManager.e = true;
        a.o.i preferenceParser = new a.o.i(context, preferenceManager);
        XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
        Preference rootPreferences;
        try {
            rootPreferences = preferenceParser.c(parser, null);
        } finally {
            // The parser is closed even when parsing throws.
            parser.close();
        }
        // If the XML root is not a PreferenceScreen, this cast throws ClassCastException.
        PreferenceScreen screen = (PreferenceScreen) rootPreferences;
        rootPreferences.o(preferenceManager);

        SharedPreferences.Editor editor = preferenceManager.d;
        // Editor changes gathered during inflation are written with a single apply.
        if (editor != null) {
            editor.apply();
        }

        preferenceManager.e = false;
        // rootKey selects a sub-screen. A missing key or a non-screen preference throws
        // IllegalArgumentException.
        if (rootKey != null) {
            Preference preference = screen.G(rootKey);
            boolean result = preference instanceof PreferenceScreen;
            if (!result) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }

            screen = (PreferenceScreen) preference;
        }

        j preferenceManager2 = V;
        boolean screenChanged = false;
        PreferenceGroup screen2 = preferenceManager2.g;
        // s() is called on the old screen only when it is actually replaced.
        if (screen != screen2) {
            if (screen2 != null) {
                screen2.s();
            }

            preferenceManager2.g = screen;
            screenChanged = true;
        }

        // Request binding of the newly set preference screen
        if (screenChanged && screen != null) {
            X = true;
            // Message 1 is sent only when Y is set and none is already queued, so repeated calls
            // don't stack.
            if (Y && !a0.hasMessages(1)) {
                a0.obtainMessage(1).sendToTarget();
            }
        }

        // Lookups run against the screen just set, so with a rootKey both keys must be reachable
        // from that sub-screen.
        V.g.G("enableKeyboardPreference")
                .f_3 = new InputMethodSettingsListener(this);
        V.g.G("openSnippetEditor")
                .f_3 = new OpenSnippetEditorListener(this);
    }
}
