/*
 * A key entry of kind 1 carrying an extra int value.
 */
package app.keyboard.model;

public class IntKeyEntry extends KeyEntry {

  public final int intValue;

  public IntKeyEntry(int value, int intValue) {
    super(1, value);
    this.intValue = intValue;
  }
}
