/*
 * Deletes one snippet row when its delete icon is clicked, then has the host activity reload its
 * list before closing the database helper.
 */
package app.keyboard.model;

import android.view.View;

import com.ixviria.programmerskeyboard.SnippetsActivity;

/**
 * Removes snippet from database.
 */
public final class DeleteSnippetClickListener implements View.OnClickListener {
  public final SnippetAdapter adapter;
  public final int snippetId;

  public DeleteSnippetClickListener(SnippetAdapter adapter, int snippetId) {
    this.adapter = adapter;
    this.snippetId = snippetId;
  }

  @Override public final void onClick(View v) {
    // The adapter's host is cast to the snippets activity, so the adapter must be built with that
    // activity as host.
    SnippetsActivity activity = (SnippetsActivity) adapter.host;
    activity.db = activity.dbHelper.getWritableDatabase();
    activity.db.delete("snippets", "_id = " + snippetId, null);
    // reload data from db
    activity.reloadSnippets();
    activity.dbHelper.close();
  }
}
