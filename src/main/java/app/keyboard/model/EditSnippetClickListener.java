package app.keyboard.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.settings.SaveSnippetClickListener;

import com.ixviria.programmerskeyboard.R;
import com.ixviria.programmerskeyboard.SnippetsActivity;

/**
 *  Show dialog with snippet data and provide opportunity to edit it.
 */
public final class EditSnippetClickListener implements View.OnClickListener {
  public final SnippetAdapter adapter;
  public final int snippetId;

  public EditSnippetClickListener(SnippetAdapter adapter, int snippetId) {
    this.adapter = adapter;
    this.snippetId = snippetId;
  }

  @Override public final void onClick(View v) {
    // The cast holds only when the adapter's host is a SnippetsActivity.
    SnippetsActivity activity = (SnippetsActivity) adapter.host;
    Snippet snippet = null;
    // Linear search by id; if the snippet is gone from the activity's list, the click does
    // nothing.
    for (Snippet s : activity.snippets) {
      if (s.id == snippetId) {
        snippet = s;
        break;
      }
    }
    if (snippet != null) {
      // use the layout inflater to create custom alert from xml markup
      LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent because the dialog, not a view group, will own this layout.
      View alertLayout = inflater.inflate(R.layout.snippet_alert, null);
      // find layout view elements
      TextView tvHeader = (TextView) alertLayout.findViewById(R.id.snippetAlertHeader);
      tvHeader.setText(activity.getString(R.string.edit_snippet_header));
      EditText etName = (EditText) alertLayout.findViewById(R.id.snippetNameEdit);
      etName.setText(snippet.name);
      EditText etBody = (EditText) alertLayout.findViewById(R.id.snippetBodyEdit);
      etBody.setText(snippet.body);
      TextView btnCancel = (TextView) alertLayout.findViewById(R.id.buttonAlertCancel);
      TextView btnSave = (TextView) alertLayout.findViewById(R.id.buttonAlertSave);
      // build dialog and show it
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      AlertDialog dialog = builder.create();
      // switch the dialog's view with the custom view, with no custom view spacing
      dialog.setView(alertLayout);
      // add on-click listeners
      btnCancel.setOnClickListener(view -> dialog.dismiss());
      // The save listener gets the live EditText views and reads their text only when Save is
      // pressed.
      btnSave.setOnClickListener(new SaveSnippetClickListener(activity,
          etName, snippet, etBody, dialog));
      // show dialog
      dialog.show();
    }
  }
}
