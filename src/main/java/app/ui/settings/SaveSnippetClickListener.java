/*
 * Save handler for the edit-snippet dialog. An empty name only shows a toast and leaves the dialog
 * open. Otherwise the name and body replace those columns in the snippets row whose _id equals the
 * snippet's id, after which the list is reloaded, the database helper is closed and the dialog
 * dismissed.
 */
package app.ui.settings;

import androidx.appcompat.app.AlertDialog;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.keyboard.model.Snippet;

import com.ixviria.programmerskeyboard.R;
import com.ixviria.programmerskeyboard.SnippetsActivity;

public final class SaveSnippetClickListener implements View.OnClickListener {

    public final SnippetsActivity activity;
    public final EditText nameEditText;
    public final Snippet snippet;
    public final EditText bodyEditText;
    public final AlertDialog dialog;

    public SaveSnippetClickListener(SnippetsActivity activity,
                             EditText nameEditText,
                             Snippet snippet,
                             EditText bodyEditText,
                             AlertDialog dialog) {
        this.activity = activity;
        this.nameEditText = nameEditText;
        this.snippet = snippet;
        this.bodyEditText = bodyEditText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String name = nameEditText.getText().toString();
        // Only the name is checked; an empty body is still saved.
        if (name.equals("")) {
            Toast.makeText(activity.context, R.string.empty_snippet_name, Toast.LENGTH_LONG).show();
        } else {
            int id = snippet.id;
            String body = bodyEditText.getText().toString();
            activity.db = activity.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("body", body);
            // For a snippet with id 7 the selection becomes "_id = 7", so only that row changes;
            // if no row has that id, nothing is updated.
            activity.db.update("snippets", values, "_id = ?", new String[]{String.valueOf(id)});
            // The list is reloaded before the helper is closed. Afterwards activity.db still
            // refers to the closed handle.
            activity.reloadSnippets();
            activity.dbHelper.close();
            dialog.dismiss();
        }
    }
}
