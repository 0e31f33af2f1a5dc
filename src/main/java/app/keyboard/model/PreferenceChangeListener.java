package app.keyboard.model;

import android.content.SharedPreferences;

import app.keyboard.input.KeyboardCallbackAdapter;

import com.ixviria.programmerskeyboard.service.KeyboardInputService;

/**
 * Listening for changing in SettingsLoader settings and then reload all settings
 */
public final class PreferenceChangeListener
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  public final SettingsLoader loader;

  public PreferenceChangeListener(SettingsLoader loader) {
    this.loader = loader;
  }

  @Override public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String s) {
    // Reloads every setting, whichever key changed, before the service is told, so it reads fresh
    // values.
    loader.loadSettings();
    // notify callback (if exists) about changed SettingsLoader
    SettingsLoader.SettingsCallback callback = loader.callback;
    if (callback != null) {
      // The cast assumes every callback set on the loader is a KeyboardCallbackAdapter; any other
      // implementation throws ClassCastException here.
      KeyboardInputService service = ((KeyboardCallbackAdapter) callback).service;
      service.onSettingsChanged();
    }
  }
}
