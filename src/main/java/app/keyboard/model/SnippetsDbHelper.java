/*
 * Opens the snippetsDB SQLite database at schema version 2, and on first creation builds the
 * snippets table and seeds two starter snippets.
 */
package app.keyboard.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//---------------------------------------------------------------------------------------------
public class SnippetsDbHelper extends SQLiteOpenHelper {

  public SnippetsDbHelper(Context context) {

    super(context, "snippetsDB", null, 2);
  }

  @Override public void onCreate(SQLiteDatabase db) {

    // The autoincrement _id is the key the list adapter and its click listeners use to find a row.
    db.execSQL("create table snippets ("
        + "_id integer primary key autoincrement,"
        + "name text,"
        + "body text"
        + ");");
    ContentValues contentValues = new ContentValues();
    contentValues.put("name", "ifel");
    contentValues.put("body", "if(){\n\n}else{\n\n}");
    db.insert("snippets", null, contentValues);
    // Cleared so the second row is built from empty values.
    contentValues.clear();
    contentValues.put("name", "if");
    contentValues.put("body", "if(){\n\n}");
    db.insert("snippets", null, contentValues);
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
