package app.keyboard.model;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.ixviria.programmerskeyboard.R;

/**
 * Adapter which fills the snippets list with data loaded from db
 */
public class SnippetAdapter extends CursorAdapter {
  public final SnippetsHost host;

  public interface SnippetsHost {
  }

  /**
   * Flags 0 disable automatic requery; callers must swap in a new cursor to refresh.
   */
  public SnippetAdapter(Context context, Cursor cursor, SnippetsHost host) {
    super(context, cursor, 0);
    this.host = host;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // list item elements
    TextView tvID = (TextView) view.findViewById(R.id.textID);
    TextView tvName = (TextView) view.findViewById(R.id.textName);
    TextView tvBody = (TextView) view.findViewById(R.id.textValue);
    ImageView ivDelete = (ImageView) view.findViewById(R.id.itemDelete);
    // extracting data from a cursor
    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
    // filling a list with a retrieved data
    tvID.setText(String.valueOf(id));
    tvName.setText(name);
    tvBody.setText(body);
    // delete record by clicking on the delete icon
    ivDelete.setOnClickListener(new DeleteSnippetClickListener(this, id));
    // show edit dialog
    view.setOnClickListener(new EditSnippetClickListener(this, id));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // creating an inflater for creating list's elements
    LayoutInflater inflater = LayoutInflater.from(context);
    return inflater.inflate(R.layout.snippet_item, parent, false);
  }
}
