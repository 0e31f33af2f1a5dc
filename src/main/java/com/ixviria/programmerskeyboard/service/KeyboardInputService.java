/*
 * Implements an Android soft keyboard for writing code. onCreateInputView inflates the layout and
 * creates the settings loader, the clipboard helper and two tap-sound players. setupKeyboard then
 * fills the rows with generated keys, and updateKeySizes attaches listeners and sizes to them.
 * onTouch handles most key presses: it commits characters, sends key events, switches the extra
 * row between digits and edit commands, runs clipboard commands through the selection helper and
 * expands snippets, while onClick handles the back and delete buttons. onUpdateSelection finds the
 * letters around the cursor and offers up to three matching snippet names; the word range it
 * stores is the text that a snippet tap replaces. Settings are read from static fields of
 * KeyboardSettings, and the standard-layout choice is written back to preferences when the window
 * hides.
 */
package com.ixviria.programmerskeyboard.service;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.keyboard.model.RepeatClickTouchListener;
import app.keyboard.model.InputSelectionHelper;
import app.keyboard.model.KeyEntry;
import app.keyboard.model.IntKeyEntry;
import app.keyboard.model.StringKeyEntry;
import app.keyboard.model.SettingsLoader;
import app.keyboard.model.Snippet;
import app.keyboard.input.ShowInputPickerTask;
import app.keyboard.input.ClearInputFlagTask;
import app.keyboard.input.SetKeyFlagTask;
import app.keyboard.input.ShiftKeyTouchListener;
import app.keyboard.input.SpaceKeyTouchListener;
import app.keyboard.input.OpenMainActivityTask;
import app.keyboard.input.KeyboardCallbackAdapter;
import app.keyboard.core.KeyboardSettings;

import com.ixviria.programmerskeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* InputMethodService that provides button layout and key needed to create some code */
public class KeyboardInputService extends InputMethodService implements View.OnTouchListener, View.OnClickListener{
    public static final int DEFAULT_VALUE = 0;

    public Long lastKeyTime = 0L;
    public Long startTime = System.currentTimeMillis();

    /**
     * Width in dp given to the space button by updateKeySizes; setupKeyboard lowers it to 110 when
     * the layout-switch button is removed, so the space key takes up the freed room.
     */
    public int shiftWidth = 128;

    public View
            shiftButton,
            backButton,
            spaceButton,
            deleteButton;

    /**
     * Bound to the main looper, so the delayed tasks posted by onClick run on the UI thread, the
     * same thread as the touch and click handlers.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable
            keyDelayRunnable = new ClearInputFlagTask(this),
            secondaryDelayRunnable = new SetKeyFlagTask(this);

    public View keyboardView = null;

    /**
     * The run of letters around the cursor found by onUpdateSelection; it is empty when there is a
     * selection or no letters touch the cursor.
     */
    public String currentWord = "";

    /**
     * vibrateOnTap and playSoundOnTap start as copies of the settings in setupKeyboard, and
     * onClick clears both after every click. useBasePlayer picks which player playTapSound starts,
     * and suppressSnippetUpdate must be true for onUpdateSelection to rebuild the snippet strip.
     */
    public boolean uppercaseMode = false,
            symbolsMode = false,
            vibrateOnTap,
            playSoundOnTap = true,
            suppressSnippetUpdate = true,
            useBasePlayer = true,
            capsLock = false,
            swipeInProgress = false;

    /**
     * wordStart and wordEnd bound the word at the cursor, as absolute text offsets, for the
     * snippet replacement in onTouch. nextKeyId starts at 7022, one past 7021, the id of the
     * duplicate key, and buildKeys takes generated letter ids from it.
     */
    public int wordStart,
            wordEnd,
            nextKeyId = 7022;

    public Long savedTime = lastKeyTime;

    public float buttonTextSize;
    public float lastTouchX;

    /**
     * Set by updateKeySizes to a copy of the key params with weight 1, full height and content
     * width, and given to each snippet suggestion view.
     */
    public LinearLayout.LayoutParams buttonParams;

    /**
     * Every child of every row in keyLinesContainer, collected again by each updateKeySizes call;
     * toggleCase walks this list.
     */
    public List<View> letterViews;

    public MediaPlayer basePlayer, secondaryPlayer;

    public LinearLayout snippetsLayout;
    public InputSelectionHelper clipboardCommands;

    public SettingsLoader preferences;
    public RelativeLayout floatingLayout;

    public final Runnable longPressRunnable = new ShowInputPickerTask(this);
    public final Runnable touchRunnable = new OpenMainActivityTask(this);

    /* switch between upper and lower letters */
    public final void toggleCase() {
        // Digits and symbols have no case, so nothing changes while symbolsMode is on.
        if (symbolsMode) {
            return;
        }
        uppercaseMode = !uppercaseMode;

        // Only the first character of each label is checked. A letter label is replaced by that
        // single character in the new case, and labels that start with a non-letter are left as
        // they are.
        if (uppercaseMode) {
            for (View v : letterViews) {
                if (v instanceof TextView) {
                    final TextView letterButton = (TextView) v;
                    final char letter = letterButton.getText().charAt(0);
                    if (Character.isLetter(letter)) {
                        letterButton.setText(Character.toString(letter).toUpperCase());
                    }
                }
            }
        } else {
            for (View v : letterViews) {
                if (v instanceof TextView) {
                    final TextView letterButton = (TextView) v;
                    final char letter = letterButton.getText().charAt(0);
                    if (Character.isLetter(letter)) {
                        letterButton.setText(Character.toString(letter).toLowerCase());
                    }
                }
            }
        }
    }

    /**
     * The default extra row, shown by setExtraLayout(1): digits and '#', plus an arrows key (7004)
     * that switches the row to extraKeys. The view ids come from these numbers, and onTouch
     * matches on them.
     */
    public final List<KeyEntry> symbolKeys = Arrays.asList(
            new StringKeyEntry(7019, "#"),
            new StringKeyEntry(7010, "1"),
            new StringKeyEntry(7011, "2"),
            new StringKeyEntry(7012, "3"),
            new StringKeyEntry(7013, "4"),
            new StringKeyEntry(7014, "5"),
            new StringKeyEntry(70015, "6"),
            new StringKeyEntry(7016, "7"),
            new StringKeyEntry(7017, "8"),
            new StringKeyEntry(7018, "9"),
            new StringKeyEntry(7009, "0"),
            new IntKeyEntry(7004, R.drawable.ic_arrows)
    );

    /**
     * The edit-command row shown by setExtraLayout(2): cursor left/right (7000, 7001), copy 7007,
     * paste 7008, cut 7006 and duplicate 7021. Key 7005 switches back to the digits row.
     */
    public final List<KeyEntry> extraKeys = Arrays.asList(
            new IntKeyEntry(7000, R.drawable.ic_arrow_left),
            new IntKeyEntry(7001, R.drawable.ic_arrow_right),
            new IntKeyEntry(7007, R.drawable.ic_copy),
            new IntKeyEntry(7008, R.drawable.ic_paste),
            new IntKeyEntry(7006, R.drawable.ic_cut),
            new IntKeyEntry(7021, R.drawable.ic_duplicate),
            new IntKeyEntry(7005, R.drawable.ic_numbers)
    );

    /**
     * Builds a fresh, unattached view for each entry, in order, and gives each view the entry's
     * value as its id so that onTouch can tell the keys apart. Every entry whose kind is not 1 is
     * cast to StringKeyEntry.
     */
    public final List<View> createViews(List<KeyEntry> entries) {
        List<View> views = new ArrayList<>();
        for (KeyEntry entry : entries) {
            View view;
            // kind 1 marks an image key, everything else is a text key
            if (entry.kind != 1) {
                TextView textView = new TextView(this, null, 0, R.style.keyboardButton);
                textView.setId(entry.value);
                textView.setText(((StringKeyEntry) entry).stringValue);
                view = textView;
            } else {
                ImageView image = new ImageView(this, null, 0, R.style.keyboardButton);
                image.setId(entry.value);
                image.setImageResource(((IntKeyEntry) entry).intValue);
                view = image;
            }
            views.add(view);
        }
        return views;
    }

    public final void setupKeyboard() {

        // The per-tap flags are reset from the settings here because onClick clears them after
        // each click.
        vibrateOnTap = KeyboardSettings.vibrateOnPress;
        playSoundOnTap = KeyboardSettings.soundOnPress;

        // Without the switch button the custom letter rows can no longer be reached, so the
        // standard layout is forced on.
        if (KeyboardSettings.alternateLayoutDisabled) {
            View extra = keyboardView.findViewById(R.id.changeLayoutImageButton);
            LinearLayout linesLayout = keyboardView.findViewById(R.id.lastLine);
            linesLayout.removeView(extra);
            KeyboardSettings.standardLayout = true;
            shiftWidth = 110;
        }

        // These lookups come before setupAlphabetRows, which places shiftButton and backButton
        // into the third letter row, and before updateKeySizes, which gives them their own
        // listeners.
        shiftButton  = keyboardView.findViewById(R.id.shiftButton);
        backButton   = keyboardView.findViewById(R.id.backButton);
        spaceButton  = keyboardView.findViewById(R.id.spaceButton);
        deleteButton = keyboardView.findViewById(R.id.deleteButton);

        snippetsLayout = keyboardView.findViewById(R.id.layoutSnippets);
        snippetsLayout.setVisibility(KeyboardSettings.snippetsEnabled ? View.VISIBLE : View.GONE);
        floatingLayout = keyboardView.findViewById(R.id.floatingLayout);

        // The keyboard always opens with the digits row in the extra strip.
        setExtraLayout(1);

        ViewGroup firstSymbolsLayout = keyboardView.findViewById(R.id.firstCharsLayout);
        fillGroup(createViews(buildKeys(KeyboardSettings.firstCharsLine)), firstSymbolsLayout);

        ViewGroup secondSymbolsLayout = keyboardView.findViewById(R.id.secondCharsLayout);
        fillGroup(createViews(buildKeys(KeyboardSettings.secondCharsLine)), secondSymbolsLayout);

        setupAlphabetRows();

        // This call comes last because it collects the key views only after every row has been
        // filled.
        updateKeySizes();
    }

    public final void updateKeySizes() {
        // The list is rebuilt because the rows have just been refilled with new views. Each child
        // of keyLinesContainer is cast to ViewGroup, so the container's direct children must be
        // rows.
        letterViews = new ArrayList<>();
        ViewGroup viewGroup = keyboardView.findViewById(R.id.keyLinesContainer);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final ViewGroup lineGroup = (ViewGroup) viewGroup.getChildAt(i);
            final int childCount = lineGroup.getChildCount();
            for (int j = 0; j < childCount; j++) {
                letterViews.add(lineGroup.getChildAt(j));
            }
        }
        // Every collected key first gets this service as its touch listener. The four special
        // buttons are given their own listeners afterwards, and that later call replaces the
        // generic one on those buttons.
        for (View v : letterViews) {
            v.setOnTouchListener(this);
        }
        backButton.setOnTouchListener(new RepeatClickTouchListener(400, 50, this));
        deleteButton.setOnTouchListener(new RepeatClickTouchListener(400, 50, this));
        shiftButton.setOnTouchListener(new ShiftKeyTouchListener(this));
        spaceButton.setOnTouchListener(new SpaceKeyTouchListener(this));

        boolean isScreenPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Dimension resources come back in pixels, so dividing by density gives dp, and
        // applyDimension below converts back to pixels. For example, 48dp at density 2.75 is
        // 132px, then 48, then 132px again; the int casts truncate any fraction at each step.
        int buttonWidth = (int) (getResources().getDimension(R.dimen.buttons_width) / getResources().getDisplayMetrics().density);
        int buttonHeight = 0;
        float textSize = 0.0f;
        // Only "short", "normal" and "tall" are handled. Any other value leaves buttonHeight and
        // textSize at 0, giving keys of zero height.
        switch (KeyboardSettings.keyboardHeight) {
            case "short":
                if (isScreenPortrait) {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.vertical_button_short_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_short_text_size);
                } else {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.horizontal_button_short_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_short_text_size);
                }
                break;
            case "normal":
                if (isScreenPortrait) {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.vertical_button_normal_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_normal_text_size);
                } else {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.horizontal_button_normal_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_normal_text_size);
                }
                break;
            case "tall":
                if (isScreenPortrait) {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.vertical_button_tall_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_tall_text_size);
                } else {
                    buttonHeight = (int) (getResources().getDimension(R.dimen.horizontal_button_tall_height) / getResources().getDisplayMetrics().density);
                    textSize = getResources().getDimension(R.dimen.button_tall_text_size);
                }
        }
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeight, Resources.getSystem().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonWidth, Resources.getSystem().getDisplayMetrics());
        // Weight 1 lets keys in the same row share leftover space equally; the local name hides
        // the field of the same name, which receives a modified copy instead.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height, 1.0f);
        int margin = (int) getResources().getDimension(R.dimen.buttons_margin);
        buttonParams.setMargins(margin, margin, margin, margin);

        LinearLayout.LayoutParams layoutParams = buttonParams;
        final LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(layoutParams);
        this.buttonParams = spaceLayoutParams;
        spaceLayoutParams.weight = 1.0f;
        spaceLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        spaceLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        final float letterButtonTextSize = textSize;
        // All letter keys share the same LayoutParams instance, so changing it later would resize
        // every key at once.
        for (final View letterView : letterViews) {
            if (letterView instanceof TextView) {
                ((TextView) letterView).setTextSize(letterButtonTextSize);
            }
            letterView.setLayoutParams(layoutParams);
        }

        // The space key copies the key height and margins but uses shiftWidth in dp as its width,
        // for example 128dp or 110dp without the switch button.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(layoutParams);
        spaceParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shiftWidth, Resources.getSystem().getDisplayMetrics());
        spaceButton.setLayoutParams(spaceParams);

        // The snippet strip is 5px taller than a key and spans the full width.
        LinearLayout.LayoutParams snippetlayoutParams = new LinearLayout.LayoutParams(layoutParams);
        snippetlayoutParams.height += 5;
        snippetlayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        snippetsLayout.setLayoutParams(snippetlayoutParams);
    }

    @Override
    public void onClick(View v) {
        // A back press sends a single DEL key event. A delete press empties currentWord and sends
        // FORWARD_DEL.
        final int id = v.getId();
        if (id == R.id.backButton) {
            this.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        } else if (id == R.id.deleteButton) {
            this.currentWord = "";
            this.sendDownUpKeyEvents(KeyEvent.KEYCODE_FORWARD_DEL);
        }
        // Pending runs of each delay task are removed before the task is posted again, so a burst
        // of clicks leaves only one run of each, 150 ms after the last click.
        if (KeyboardSettings.vibrateOnPress) {
            handler.removeCallbacks(keyDelayRunnable);
            handler.postDelayed(keyDelayRunnable, 150L);
        }
        if (KeyboardSettings.soundOnPress) {
            // Setting this to false makes the playTapSound call below use secondaryPlayer;
            // playTapSound then sets the flag back to true.
            useBasePlayer = false;
            handler.removeCallbacks(secondaryDelayRunnable);
            handler.postDelayed(secondaryDelayRunnable, 150L);
        }
        if (vibrateOnTap) {
            vibrate2();
        }
        if (playSoundOnTap) {
            playTapSound();
        }
        // Both tap flags stay off after this click until something sets them again, so later
        // clicks give no feedback until then.
        playSoundOnTap = false;
        vibrateOnTap = false;
    }

    @Override
    public View onCreateInputView() {
        // Each call inflates a completely new view tree; setupKeyboard then repopulates it, and
        // the old views are dropped.
        keyboardView = getLayoutInflater().inflate(R.layout.qwerty_keyboard, null);
        preferences = new SettingsLoader(getApplicationContext());
        preferences.callback = new KeyboardCallbackAdapter(this);

        clipboardCommands = new InputSelectionHelper(getApplicationContext());

        // Both players are created before setupKeyboard so that a tap can never reach playTapSound
        // while they are still null.
        // The players of an earlier input view are released first.
        releasePlayers();
        basePlayer = MediaPlayer.create(this, R.raw.base);
        secondaryPlayer = MediaPlayer.create(this, R.raw.secondary);

        setupKeyboard();

        return keyboardView;
    }

    @Override
    public void onDestroy() {
        // The players are released before the service's own teardown.
        releasePlayers();
        super.onDestroy();
    }

    /* Releases both tap-sound players, once an input view has created them. */
    public final void releasePlayers() {
        // Both players are created together in onCreateInputView, so checking basePlayer alone
        // covers both; the references are kept after release and are replaced on the next
        // onCreateInputView.
        if (basePlayer != null) {
            basePlayer.release();
            secondaryPlayer.release();
        }
    }

    /* Called by PreferenceChangeListener: rebuilds the input view, which reads the new settings. */
    public final void onSettingsChanged() {
        // Besides the view, this also creates a new SettingsLoader, a new clipboard helper and new
        // players, and it re-applies the size and layout settings.
        setInputView(onCreateInputView());
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    public boolean onTouch(final View v, final MotionEvent event) {
        // Lifting or cancelling a touch clears the key popup added on ACTION_DOWN. Move events
        // return false, so they are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (KeyboardSettings.showPopup) {
                    floatingLayout.removeAllViews();
                }
                return true;

            case MotionEvent.ACTION_DOWN:

                // Feedback comes before the key is acted on, so it fires for every key press that
                // reaches this handler, including command keys.
                if (vibrateOnTap) {
                    vibrate2();
                }

                if (playSoundOnTap) {
                    playTapSound();
                }

                final int id = v.getId();

                // The tab key inserts either a real tab or four spaces, depending on the useTab
                // setting.
                if (id == R.id.ibTab) {
                    if (KeyboardSettings.useTab) {
                        this.getCurrentInputConnection().commitText("\t", 1);
                        return true;
                    } else {
                        this.getCurrentInputConnection().commitText("    ", 1);
                        return true;
                    }
                }

                if (id == R.id.ibEnter) {
                    this.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                    return true;
                }

                if (id == 7000) {
                    this.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    return true;
                }

                if (id == 7001) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                    return true;
                }

                // After swapping the extra row, updateKeySizes collects the keys from
                // keyLinesContainer again and re-applies listeners and sizes.
                if (id == 7005) {
                    setExtraLayout(1);
                    updateKeySizes();
                    return true;
                }

                if (id == 7004) {
                    setExtraLayout(2);
                    updateKeySizes();
                    return true;
                }

                // The helper is pointed at the current input connection each time. If the editor
                // returns no extracted text, unsupported is set, and cut and duplicate without a
                // selection then show a toast instead of acting.
                if (id == 7008 || id == 7006 || id == 7021 || id == 7007) {
                    final InputConnection inputConnection2 = this.getCurrentInputConnection();
                    final InputSelectionHelper commands = clipboardCommands;
                    commands.inputConnection = inputConnection2;
                    commands.unsupported = false;
                    if ((commands.extractedText = inputConnection2.getExtractedText(commands.extractedRequest, 0)) == null) {
                        commands.unsupported = true;
                    }
                    if (id != 7021) {
                        if (id != 7006) {
                            if (id != 7007) {
                                if (id != 7008) {
                                    throw new IllegalArgumentException("commandExec: unknown commandID");
                                } else {
                                    // Paste commits only the first clip item, converted to text.
                                    // The cursor position argument is 1 for non-empty text, which
                                    // puts the cursor after it, and 0 for an empty string.
                                    final ClipData primaryClip = commands.clipboard.getPrimaryClip();
                                    if (primaryClip != null) {
                                        final ClipData.Item item = primaryClip.getItemAt(0);
                                        if (item != null) {
                                            final String pasted = item.coerceToText(commands.context).toString();
                                            commands.inputConnection.commitText(pasted, pasted.length() > 0 ? 1 : 0);
                                        }
                                    }
                                }
                            } else {
                                // Copy acts only when there is a selection; the helper collapses
                                // the selection and then puts selectedText on the clipboard.
                                if (commands.hasSelection()) {
                                    commands.collapseSelection();
                                    commands.clipboard.setPrimaryClip(ClipData.newPlainText("text", commands.selectedText));
                                }
                            }
                        } else {
                            if (commands.hasSelection()) {
                                // Committing an empty string replaces the selection, which deletes
                                // it, and the helper's selectedText then goes to the clipboard.
                                commands.inputConnection.commitText("", 0);
                                commands.clipboard.setPrimaryClip(ClipData.newPlainText("text", commands.selectedText));
                            } else if (commands.unsupported) {
                                Toast.makeText(commands.context, "Command not supported", Toast.LENGTH_SHORT).show();
                            } else {
                                // With no selection, cut removes the current line and puts it on
                                // the clipboard. An empty line leaves the clipboard as it was.
                                final CharSequence line = commands.currentLine(true);
                                if (line.length() > 0) {
                                    commands.clipboard.setPrimaryClip(ClipData.newPlainText("text", line));
                                }
                            }
                        }
                    } else {
                        if (commands.hasSelection()) {
                            // The selection is replaced by itself twice: the right arrow of
                            // collapseSelection reaches the editor only after a commit made here.
                            commands.inputConnection.commitText(TextUtils.concat(commands.selectedText, commands.selectedText), 1);
                        } else if (commands.unsupported) {
                            Toast.makeText(commands.context, "Command not supported", Toast.LENGTH_SHORT).show();
                        } else {
                            // With no selection, duplicate inserts a newline followed by the text
                            // currentLine(false) returns, at the cursor.
                            final StringBuilder duplicated = new StringBuilder().append('\n').append(commands.currentLine(false));
                            commands.inputConnection.commitText(duplicated, 1);
                        }
                    }
                    return true;
                } else {
                    if (id == R.id.changeLayoutImageButton) {
                        // The flipped choice is saved to preferences in onWindowHidden.
                        KeyboardSettings.standardLayout = !KeyboardSettings.standardLayout;
                        setupAlphabetRows();
                        updateKeySizes();
                        return true;
                    }

                    if (v instanceof TextView) {
                        // The character is read before toggleCase runs, so an upper-case letter is
                        // committed. toggleCase then turns the row back to lower case, which makes
                        // shift apply to one letter only.
                        final char character = ((TextView) v).getText().toString().charAt(0);
                        if (Character.isLetter(character) && uppercaseMode) {
                            toggleCase();
                        }
                        if (KeyboardSettings.showPopup) {
                            // The popup's top edge is the row's Y minus one key height, and its
                            // left edge is the key's X. At twice the key's height it covers both
                            // the key and the space above it. For example, in a row at Y 300 with
                            // 120px keys, the top is 180 and the height is 240.
                            final int floatingTop = (int) ((ViewGroup) v.getParent()).getY() - v.getMeasuredHeight();
                            final int floatingLeft = (int) v.getX();

                            final TextView fab = (TextView) getLayoutInflater().inflate(R.layout.floating_view, null);
                            fab.setText(String.valueOf(character));
                            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getLayoutParams());
                            layoutParams.leftMargin = floatingLeft;
                            layoutParams.topMargin = floatingTop;
                            layoutParams.width = v.getMeasuredWidth();
                            layoutParams.height = v.getMeasuredHeight() * 2;
                            floatingLayout.removeView(fab);
                            fab.setLayoutParams(layoutParams);
                            floatingLayout.addView(fab);
                        }
                        this.getCurrentInputConnection().commitText(String.valueOf(character), 1);
                        return true;
                    }

                    if (KeyboardSettings.snippetsEnabled) {
                        // A snippet suggestion is identified by having a snippetText child. Other
                        // views that reach this point only consume the touch.
                        final TextView word = v.findViewById(R.id.snippetText);
                        if (word != null) {
                            suppressSnippetUpdate = false;
                            final String word2 = word.getText().toString();
                            String longWord = "";
                            // The first snippet whose name equals the label wins. If no name
                            // matches, longWord stays empty, and the commit then deletes the word
                            // range.
                            for (final Snippet snippet : KeyboardSettings.snippets) {
                                if (snippet.name.equals(word2)) {
                                    longWord = snippet.body;
                                    break;
                                }
                            }
                            final InputConnection inputConnection3 = this.getCurrentInputConnection();
                            // The word range from the last onUpdateSelection is selected and
                            // replaced by the snippet body. suppressSnippetUpdate is false around
                            // these two calls, and onUpdateSelection skips the strip while it is
                            // false.
                            inputConnection3.setSelection(wordStart, wordEnd);
                            inputConnection3.commitText(longWord, 1);
                            suppressSnippetUpdate = true;
                            return true;
                        }
                        return true;
                    } else {
                        if (KeyboardSettings.showPopup) {
                            floatingLayout.removeAllViews();
                        }
                        return true;
                    }
                }

            case MotionEvent.ACTION_MOVE:
            default:
                return false;
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int newCandidatesStart, int newCandidatesEnd) {

        // The strip is cleared on each qualifying selection change, so it stays empty unless a
        // word is found at the cursor.
        if (KeyboardSettings.snippetsEnabled && suppressSnippetUpdate) {
            snippetsLayout.removeAllViews();

            final InputConnection ic = getCurrentInputConnection();
            final ExtractedTextRequest etr = new ExtractedTextRequest();
            final ExtractedText et = ic.getExtractedText(etr, 0);

            // Suggestions are only computed for a plain cursor; any selection, or an editor that
            // returns no extracted text, empties currentWord.
            if (et != null && et.selectionStart == et.selectionEnd){
                final int cursorPosition = et.selectionStart;
                // At most 30 characters on each side are read, so a word is found only within that
                // window. A longer run of letters is cut at the window edge.
                final CharSequence charBeforeCursor = ic.getTextBeforeCursor(30, 0);
                final CharSequence charAfterCursor = ic.getTextAfterCursor(30, 0);
                final StringBuilder word = new StringBuilder();
                final StringBuilder charAfterCursorSB = new StringBuilder();

                if (charBeforeCursor != null) {
                    final int length = charBeforeCursor.length();
                    if (length > 0) {
                        // Scanning goes backwards from the cursor while characters are letters, so
                        // digits and underscores end the word. For example, with the text "a
                        // fooBar" and the cursor at 5, the scan collects o, o, f, giving wordStart
                        // 2, and the reversed word is "foo".
                        if (Character.isLetter(charBeforeCursor.charAt(length - 1))) {
                            int i = 0;
                            for (int j = length - 1; j > -1; j--) {
                                final char c = charBeforeCursor.charAt(j);
                                if (Character.isLetter(c)) {
                                    wordStart = cursorPosition - i - 1;
                                    word.append(c);
                                    i++;
                                } else {
                                    break;
                                }
                            }
                            word.reverse();
                        } else {
                            wordStart = cursorPosition;
                        }
                    } else {
                        wordStart = cursorPosition;
                    }
                } else {
                    wordStart = et.selectionStart;
                }

                if (charAfterCursor != null) {
                    final int length = charAfterCursor.length();
                    // The forward scan works the same way. Continuing the example, "Bar" after
                    // cursor 5 gives wordEnd 8, so currentWord is "fooBar" over the range 2 to 8.
                    if (length > 0 && Character.isLetter(charAfterCursor.charAt(0))) {
                        for (int i = 0; i < length; i++) {
                            final char c = charAfterCursor.charAt(i);
                            if (Character.isLetter(c)) {
                                wordEnd = cursorPosition + i + 1;
                                charAfterCursorSB.append(c);
                            } else {
                                break;
                            }
                        }
                    } else {
                        wordEnd = cursorPosition;
                    }
                } else {
                    wordEnd = et.selectionStart;
                }

                word.append(charAfterCursorSB.toString());
                currentWord = word.toString();

            } else {
                currentWord = "";
            }

            if (!currentWord.equals("")) {

                // Up to three names are shown. Exact matches come first, in snippet order, and
                // then names that contain the word, skipping any already listed. For "for", the
                // snippets "each", "for", "fori" and "foreach" give "for", "fori" and "foreach".
                int count = 0;

                final ArrayList<String> snippetsList = new ArrayList<>();

                for (final Snippet snippet : KeyboardSettings.snippets) {
                    if (count == 3)
                        break;

                    final String text = snippet.name;

                    if (text.equals(currentWord)) {
                        snippetsList.add(text);
                        count++;
                    }
                }

                if (count < 3) {


                    for (final Snippet snippet : KeyboardSettings.snippets) {
                        if (count == 3) {
                            break;
                        }

                        final String text = snippet.name;

                        if (text.contains(currentWord) && !snippetsList.contains(text)) {

                            snippetsList.add(text);

                            count++;
                        }
                    }
                }

                // Each suggestion view gets this service as its touch listener, so tapping one
                // goes to the snippet branch of onTouch.
                for (String s : snippetsList) {
                    final View snippetView = getLayoutInflater().inflate(R.layout.snippet_view, null);

                    final TextView etSnippet = snippetView.findViewById(R.id.snippetText);
                    etSnippet.setText(s);
                    snippetView.setOnTouchListener(this);
                    snippetView.setLayoutParams(buttonParams);
                    snippetsLayout.addView(snippetView);
                }

            }
        }
        // The superclass call runs whether or not the strip was rebuilt.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, newCandidatesStart, newCandidatesEnd);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        // The layout choice, which the switch button can flip, is written under "standard_layout"
        // each time the keyboard hides; apply() saves it in the background without blocking.
        boolean value = KeyboardSettings.standardLayout;
        SettingsLoader settings = preferences;

        SharedPreferences.Editor editor = settings.preferences.edit();
        editor.putBoolean("standard_layout", value);
        editor.apply();
    }

    public final void setupAlphabetRows() {
        String row1, row2, row3;
        if (KeyboardSettings.standardLayout) {
            // The standard rows put spaces between letters because buildKeys reads every other
            // character; custom rows from the settings are read the same way.
            row1 = "q w e r t y u i o p";
            row2 = "a s d f g h j k l";
            row3 = "z x c v b n m";
        } else {
            row1 = KeyboardSettings.firstLettersLine;
            row2 = KeyboardSettings.secondLettersLine;
            row3 = KeyboardSettings.thirdLettersLine;
        }

        ViewGroup rowGroup = keyboardView.findViewById(R.id.firstButtonsLayout);
        fillGroup(createViews(buildKeys(row1)), rowGroup);

        rowGroup = keyboardView.findViewById(R.id.secondButtonLayout);
        fillGroup(createViews(buildKeys(row2)), rowGroup);

        rowGroup = keyboardView.findViewById(R.id.thirdButtonLayout);
        // The third row is framed by shift at the start and back at the end. On a rebuild,
        // fillGroup's removeAllViews first detaches them from this row, which they occupy from the
        // previous fill, so adding them again does not fail because they already have a parent.
        List<View> views = createViews(buildKeys(row3));
        views.add(0, shiftButton);
        views.add(backButton);
        fillGroup(views, rowGroup);
    }

    public final void setExtraLayout(int value) {
        List<View> views;
        // 1 selects the digits row; any other value selects the edit-command row.
        if (value == 1) {
            views = createViews(symbolKeys);
        } else {
            views = createViews(extraKeys);
        }
        ViewGroup extraLayout = keyboardView.findViewById(R.id.layoutExtra);
        fillGroup(views, extraLayout);
    }

    public final void fillGroup(List<View> views, ViewGroup viewGroup) {
        // Existing children are removed first, so repeated calls replace the row instead of
        // appending to it.
        viewGroup.removeAllViews();
        for (View view : views) {
            viewGroup.addView(view);
        }
    }

    public final void playTapSound() {
        // The player is chosen by useBasePlayer, and the flag is then reset so that the next tap
        // uses basePlayer unless onClick clears it again.
        MediaPlayer sound = useBasePlayer ? basePlayer : secondaryPlayer;
        sound.start();
        useBasePlayer = true;
    }

    // rows are separator-delimited, so every second character is skipped
    public final List<KeyEntry> buildKeys(String line) {
        ArrayList<KeyEntry> buttons = new ArrayList<>();
        for (int i = 0, size = line.length(); i < size; i++) {
            char c = line.charAt(i);
            buttons.add(new StringKeyEntry(nextKeyId, Character.toString(c)));
            if (++i >= size) {
                break;
            }
            nextKeyId++;
        }
        return buttons;
    }

    /**
     * Passes vibrationIntensity as the vibration duration in milliseconds.
     */
    public final void vibrate2() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(KeyboardSettings.vibrationIntensity);
    }
}
