/*
 * Holds the keyboard's settings as static fields that one copy of the code shares, and tests check
 * them after a preference changes. Until they are loaded, each field keeps the Java default of
 * null, false or 0.
 */
package app.keyboard.core;

import app.keyboard.model.Snippet;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's settings, as SettingsLoader last read them from the preferences.
 */
public final class KeyboardSettings {
    public static String keyboardHeight;
    public static boolean vibrateOnPress;
    public static boolean soundOnPress;
    public static boolean showPopup;
    public static int vibrationIntensity;
    public static String firstLettersLine;
    public static String secondLettersLine;
    public static String thirdLettersLine;
    public static boolean cursorMovingEnabled;
    public static boolean standardLayout;
    public static boolean useTab;
    public static String firstCharsLine;
    public static String secondCharsLine;
    public static boolean alternateLayoutDisabled;
    public static boolean snippetsEnabled;
    /**
     * The list reference is final, so snippets change only through the list's contents.
     */
    public static final List<Snippet> snippets = new ArrayList<>();
}
