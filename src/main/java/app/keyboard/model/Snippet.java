/*
 * One snippet row: its database id, display name and body text.
 */
package app.keyboard.model;

public class Snippet {

  public final int id;
  public final String name;
  public final String body;

  public Snippet(int id, String name, String body) {
    this.id = id;
    this.name = name;
    this.body = body;
  }
}
