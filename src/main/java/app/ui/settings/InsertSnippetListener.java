/*
 * Click handler for the new-snippet dialog. It reads the name and body fields, writes them as a
 * new row of the snippets table through the activity's database helper, refreshes the activity's
 * list, closes the helper and dismisses the dialog.
 */
package app.ui.settings;

import androidx.appcompat.app.AlertDialog;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.ixviria.programmerskeyboard.SnippetsActivity;

public final class InsertSnippetListener implements View.OnClickListener {

    public final SnippetsActivity activity;
    public final EditText nameEditText;
    public final EditText bodyEditText;
    public final AlertDialog dialog;

    public InsertSnippetListener(SnippetsActivity activity,
                          EditText nameEditText,
                          EditText bodyEditText,
                          AlertDialog dialog) {
        this.activity = activity;
        this.nameEditText = nameEditText;
        this.bodyEditText = bodyEditText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String name = nameEditText.getText().toString();
        String body = bodyEditText.getText().toString();
        // The writable handle is kept in the activity's shared db field, the same field the save
        // listener assigns.
        activity.db = activity.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("body", body);
        activity.db.insert("snippets", null, values);
        // The reload runs before the helper is closed, so the list is rebuilt while the database
        // is still open.
        activity.reloadSnippets();
        activity.dbHelper.close();
        dialog.dismiss();
    }
}
