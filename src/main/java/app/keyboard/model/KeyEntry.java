/*
 * Pairs a kind code with a value; IntKeyEntry uses kind 1, StringKeyEntry kind 2.
 */
package app.keyboard.model;

public class KeyEntry {

  public final int kind, value;

  public KeyEntry(int kind, int value) {
    this.kind = kind;
    this.value = value;
  }
}
