/*
 * A key entry of kind 2 carrying an extra string value.
 */
package app.keyboard.model;

public class StringKeyEntry extends KeyEntry {

  public final String stringValue;

  public StringKeyEntry(int value, String stringValue) {
    super(2, value);
    this.stringValue = stringValue;
  }
}
