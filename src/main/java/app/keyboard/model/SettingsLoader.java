package app.keyboard.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.keyboard.core.KeyboardSettings;

import com.ixviria.programmerskeyboard.R;

/**
 * Allow access to the SettingsLoader via preferences which are provided by the Android API.
 * Also has responsibility for loading settings.
 * This class using listener for updating settings only if user change it.
 */
public class SettingsLoader {
  /** Set a callback that will be notified whenever SettingsLoader changed.
   * Must implement interface from {@link SettingsCallback} */
  public SettingsCallback callback = null;
  public final Context context;
  public final SharedPreferences preferences;
  public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
      new PreferenceChangeListener(this);

  public SettingsLoader(Context context) {
    // Keeps the application context so the loader does not hold on to an activity.
    this.context = context.getApplicationContext();
    // get app preferences
    preferences = this.context.getSharedPreferences(
        this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    loadSettings();
    // Registered after the first load; this object keeps the listener strongly referenced, which
    // the preferences registration needs because it holds listeners only weakly.
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
  }

  /**
   * Load all settings from SharedPreferences and store them to the KeyboardSettings class
   */
  public final void loadSettings() {
    //---------------------------------------------------------------------------
    KeyboardSettings.keyboardHeight = preferences.getString("keyboard_height", "normal");
    KeyboardSettings.vibrateOnPress = preferences.getBoolean("vibrate_when_press", false);
    KeyboardSettings.soundOnPress = preferences.getBoolean("sound_when_press", false);
    KeyboardSettings.showPopup = preferences.getBoolean("show_popup", false);
    // Stored as a string; a non-numeric value throws NumberFormatException from inside the change
    // listener.
    KeyboardSettings.vibrationIntensity = Integer.parseInt(preferences.getString("vibration_intensity", "30"));
    KeyboardSettings.firstLettersLine =
        preferences.getString("first_letters_line", context.getString(R.string.first_letters_line_sym));
    KeyboardSettings.secondLettersLine =
        preferences.getString("second_letters_line", context.getString(R.string.second_letters_line_sym));
    KeyboardSettings.thirdLettersLine =
        preferences.getString("third_letters_line", context.getString(R.string.third_letters_line_sym));
    KeyboardSettings.cursorMovingEnabled = preferences.getBoolean("enable_cursor_moving", false);
    KeyboardSettings.standardLayout = preferences.getBoolean("standard_layout", true);
    KeyboardSettings.useTab = preferences.getBoolean("use_tab", false);
    // disabling first and second chars lines if it is necessary:
    if (!preferences.getBoolean("disable_first_line", false)) {
      KeyboardSettings.firstCharsLine = preferences.getString("first_chars_line", context.getString(R.string.first_chars_line_sym));
    } else {
      KeyboardSettings.firstCharsLine = "";
    }
    if (!preferences.getBoolean("disable_second_line", false)) {
      KeyboardSettings.secondCharsLine = preferences.getString("second_chars_line", context.getString(R.string.second_chars_line_sym));
    } else {
      KeyboardSettings.secondCharsLine = "";
    }
    // disable alternate layout
    KeyboardSettings.alternateLayoutDisabled = preferences.getBoolean("disable_alternate_layout", false);
    // enable snippets and add them to settings
    KeyboardSettings.snippetsEnabled = preferences.getBoolean("enable_snippets", false);
    // With snippets turned off, the earlier snippet list is neither cleared nor refreshed.
    if (KeyboardSettings.snippetsEnabled) {
      SnippetsDbHelper dbHelper = new SnippetsDbHelper(context);
      // Opening the database for writing creates and seeds the table the first time.
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      Cursor cursor = db.query("snippets", null, null, null, null, null, null);
      // Cleared only after the query succeeds, so a failed query leaves the old list in place.
      KeyboardSettings.snippets.clear();
      if (cursor.moveToFirst()) {
        int idColIndex = cursor.getColumnIndex("_id");
        int nameColIndex = cursor.getColumnIndex("name");
        int bodyColIndex = cursor.getColumnIndex("body");
        do {
          Snippet currentSnippet = new Snippet(cursor.getInt(idColIndex),
              cursor.getString(nameColIndex),
              cursor.getString(bodyColIndex));
          KeyboardSettings.snippets.add(currentSnippet);
        } while (cursor.moveToNext());
      }
      cursor.close();
      db.close();
      dbHelper.close();
    }
    //---------------------------------------------------------------------------
  }

  public interface SettingsCallback {
  }
}
