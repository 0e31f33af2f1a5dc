/*
 * Shows the settings screen by placing a SettingsFragment in the activity's main frame layout.
 */
package com.ixviria.programmerskeyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.settings.SettingsFragment;

public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getRequestedOrientation();
        // Only on first creation; after recreation the FragmentManager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.mainFrameLayout, fragment);
            transaction.commit();
        }
    }
}
