/*
 * Shows the saved code snippets from the snippets table of a SQLite database and lets the user add
 * new ones. onCreate opens the database and queries every row into a cursor shared by the
 * SnippetAdapter list and by loadSnippets, which copies the rows into the snippets list.
 * reloadSnippets replaces the cursor with a fresh query and rebuilds the list, and onDestroy
 * closes the database and cursor. The back image finishes the activity; the new image opens a
 * dialog whose save button goes to InsertSnippetListener.
 */
package com.ixviria.programmerskeyboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.keyboard.model.Snippet;
import app.keyboard.model.SnippetAdapter;
import app.keyboard.model.SnippetsDbHelper;

import app.ui.settings.CloseDialogListener;
import app.ui.settings.DismissDialogListener;
import app.ui.settings.InsertSnippetListener;

import java.util.ArrayList;

public class SnippetsActivity extends AppCompatActivity implements View.OnClickListener, SnippetAdapter.SnippetsHost {
    public static final int DEFAULT_MODE;

    public SnippetsDbHelper dbHelper;
    public SQLiteDatabase db;
    public Context context;
    /**
     * Current query over all snippet rows; replaced by reloadSnippets and closed in onDestroy.
     */
    public Cursor cursor;
    public SnippetAdapter adapter;
    /**
     * In-memory copy of the cursor rows, rebuilt by loadSnippets.
     */
    public final ArrayList<Snippet> snippets = new ArrayList<>();

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backImg) {
            finish();
        } else if (id == R.id.newImg) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the dialog, not a layout, hosts the view.
            View viewInflated = inflater.inflate(R.layout.snippet_alert, null);
            TextView header = viewInflated.findViewById(R.id.snippetAlertHeader);
            header.setText(this.getString(R.string.add_snippet_header));
            EditText snippetName = viewInflated.findViewById(R.id.snippetNameEdit);
            EditText body = viewInflated.findViewById(R.id.snippetBodyEdit);

            TextView cancel = viewInflated.findViewById(R.id.buttonAlertCancel);
            TextView alertOK = viewInflated.findViewById(R.id.buttonAlertSave);

            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            alertDialog = builder.create();
            alertDialog.setView(viewInflated);

            cancel.setOnClickListener(new CloseDialogListener(alertDialog));

            cancel.setOnClickListener(new DismissDialogListener(alertDialog));

            // The save button's listener is given both edit fields and the dialog.
            alertOK.setOnClickListener(new InsertSnippetListener(this, snippetName, body, alertDialog));
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_snippets);

        setTitle(R.string.snippet_editor_header);
        ImageView backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        ImageView newImg = findViewById(R.id.newImg);
        newImg.setOnClickListener(this);
        context = getApplicationContext();
        dbHelper = new SnippetsDbHelper(context);
        db = dbHelper.getWritableDatabase();
        cursor = db.query("snippets", null, null, null, null, null, null);
        ListView snippetList = findViewById(R.id.snippetList);
        adapter = new SnippetAdapter(context, cursor, this);
        snippetList.setAdapter(adapter);
        loadSnippets();
        dbHelper.close();
    }

    @Override
    public void onDestroy() {
        // Both are null-checked in case the activity is destroyed before onCreate assigned them.
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    public final void loadSnippets() {
        // Clearing first keeps repeated calls from duplicating entries; an empty table makes
        // moveToFirst false and leaves the list empty.
        snippets.clear();
        if (cursor.moveToFirst()) {
            // Columns are found by name, so the query's column order does not matter.
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int bodyIndex = cursor.getColumnIndex("body");
            do {
                snippets.add(new Snippet(cursor.getInt(idIndex), cursor.getString(nameIndex), cursor.getString(bodyIndex)));
            } while (cursor.moveToNext());
        }
    }

    public final void reloadSnippets() {
        // The old cursor is closed before the new query so it is not leaked; db and adapter must
        // already be set up by onCreate.
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.query("snippets", null, null, null, null, null, null);
        adapter.swapCursor(cursor);
        loadSnippets();
    }
}
