/*
 * Moves the caret and reads or cuts the current line through an InputConnection, which the caller
 * must set before any method runs. The two runnables each move the caret one character by
 * re-reading extracted text; they are meant to be run repeatedly on the executor until
 * stopRepeating shuts it down. currentLine reads from extractedText, which must already hold a
 * snapshot taken with extractedRequest.
 */
package app.keyboard.model;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Helper for working with selection text in editor.
 */
public class InputSelectionHelper {
  //---------------------------------------------------------------------------------------------
  public final ClipboardManager clipboard;
  public final Context context;
  public InputConnection inputConnection;
  public boolean selectionActive;
  /** True when the editor gave no extracted text for the last command. */
  public boolean unsupported;
  /**
   * stopRepeating restores this starting value of 3.
   */
  public int moveDirection = 3;
  //---------------------------------------------------------------------------------------------
  public CharSequence selectedText;
  public int selectionStart;
  // this extractedRequest and extractedText using for calculate selected lines
  // and cursor position
  public final ExtractedTextRequest extractedRequest = new ExtractedTextRequest();
  public ExtractedText extractedText;
  public ScheduledExecutorService executor;
  //---------------------------------------------------------------------------------------------
  public final Runnable moveLeftRunnable = new Runnable() {
    @Override public void run() {
      // The caret is read fresh on each run, so repeated runs step one character at a time from
      // wherever the previous run left it.
      extractedText = inputConnection.getExtractedText(extractedRequest, 0);
      selectionStart = extractedText.selectionStart;
      inputConnection.setSelection(selectionStart - 1, selectionStart - 1);
    }
  };

  public final Runnable moveRightRunnable = new Runnable() {
    @Override public void run() {
      extractedText = inputConnection.getExtractedText(extractedRequest, 0);
      selectionStart = extractedText.selectionStart;
      inputConnection.setSelection(selectionStart + 1, selectionStart + 1);
    }
  };

  //----------------------------------------------------------------------------------------
  public InputSelectionHelper(Context context) {
    clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    this.context = context;
  }

  public void stopRepeating() {
    if (executor != null) {
      // shutdownNow cancels pending moves, and a shut-down executor cannot accept new tasks, so a
      // new one must be assigned before repeating again.
      executor.shutdownNow();
    }
    moveDirection = 3;
  }

  public final boolean hasSelection() {
    // Also caches the text in selectedText; a null result means nothing is selected.
    selectedText = inputConnection.getSelectedText(0);
    return selectedText != null;
  }

  // ---------------------------------------------------------------------------------------------
  public final CharSequence currentLine(boolean cut) {
    // Uses the stored snapshot without refreshing it, so the caller must fill extractedText first.
    int cursorPosition = extractedText.selectionStart;
    // Starts at the text length so a last line with no trailing newline ends at the end of the
    // text.
    int selectionEnd = extractedText.text.length();
    int textLength = extractedText.text.length();
    CharSequence currentLine = "";

    if (textLength > 0) {
      // Steps back one char so a cursor right before a newline belongs to the line ending there. In
      // "ab\ncd" with cursor 2, the scan starts at index 1, so the result is "ab"; cursor 3 gives "cd".
      if (cursorPosition > 0) cursorPosition--;

      // get left offset of line
      int leftOffset = cursorPosition;
      while (true) {
        // A caret at the start, or a scan that runs past index 0, means the line begins at 0.
        if (leftOffset <= -1 || cursorPosition == 0) {
          leftOffset = 0;
          break;
        }
        // In "ab\ncd" with cursor 4, the scan starts at 3, finds the newline at 2 and sets the
        // start to 3.
        if (extractedText.text.charAt(leftOffset) == '\n') {
          leftOffset++;
          break;
        }
        leftOffset--;
      }

      // For "\nab" with cursor 1, the scan starts at index 0, which is the newline, so the caret
      // goes to 0 and an empty line is returned with nothing cut.
      if (leftOffset == 0 && extractedText.text.charAt(0) == '\n') {
        inputConnection.setSelection(0, 0);
        return "";
      }

      // get right offset of line
      while (++cursorPosition < selectionEnd) {
        if (extractedText.text.charAt(cursorPosition) == '\n') {
          selectionEnd = cursorPosition;
          break;
        }
      }

      if (cut) {
        // Selects the line without its newline and commits empty text to delete it, leaving the
        // newline in place.
        inputConnection.setSelection(leftOffset, selectionEnd);
        inputConnection.commitText("", 0);
      } else {
        inputConnection.setSelection(selectionEnd, selectionEnd);
      }
      // Taken from the snapshot read before the edit, so a cut still returns the deleted text.
      currentLine = extractedText.text.subSequence(leftOffset, selectionEnd);
    }
    return currentLine;
  }

  // ---------------------------------------------------------------------------------------------
  public final void collapseSelection() {
    // Sends a full key stroke, press then release, of the right arrow.
    inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    inputConnection.sendKeyEvent(
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
  }
}
