/*
 * Robolectric tests of SnippetsActivity against the snippets table it seeds, which holds "ifel"
 * and then "if". Each test drives the screen through its views: the new button and dialog, row
 * taps and the delete icon on a row, and the back button. Each result is checked twice, once
 * through table(), which reads the database in _id order, and once through shown(), which reads
 * the names the adapter renders. Checking both shows that the list is refreshed after every write.
 */
package com.ixviria.programmerskeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.keyboard.model.SnippetsDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnippetsActivityTest {
    /**
     * A fresh activity for each test, so every test starts from the two seeded rows.
     */
    private final SnippetsActivity activity = Robolectric.buildActivity(SnippetsActivity.class).setup().get();
    private final ListView list = activity.findViewById(R.id.snippetList);

    /** The table as it is now, "name=body" a row. */
    private List<String> table() {
        List<String> rows = new ArrayList<>();
        // Ordering by _id gives insertion order, and an edit keeps its row's position. Columns 1
        // and 2 are read by position, so this depends on the table's column order.
        try (Cursor cursor = new SnippetsDbHelper(activity).getReadableDatabase()
                .query("snippets", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(1) + "=" + cursor.getString(2));
            }
        }
        return rows;
    }

    /** The names the list shows. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through getView with no recycled view, so the names can be read
            // without laying out the list.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textName);
            names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Types into the open dialog and presses save, and the dialog decides whether to close.
     */
    private void fillAndSave(Dialog dialog, String name, String body) {
        ((EditText) dialog.findViewById(R.id.snippetNameEdit)).setText(name);
        ((EditText) dialog.findViewById(R.id.snippetBodyEdit)).setText(body);
        dialog.findViewById(R.id.buttonAlertSave).performClick();
    }

    @Test
    public void listsSeededSnippetsAddsOneAndGoesBack() {
        assertEquals("Snippets", activity.getTitle().toString());
        // Seeded order: "ifel" comes before "if".
        assertEquals(List.of("ifel", "if"), shown());

        activity.findViewById(R.id.newImg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New snippet", ((TextView) dialog.findViewById(R.id.snippetAlertHeader)).getText().toString());
        // A new snippet goes to the end of both the table and the list, and the dialog closes.
        fillAndSave(dialog, "for", "for(;;){}");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("ifel=if(){\n\n}else{\n\n}", "if=if(){\n\n}", "for=for(;;){}"), table());
        assertEquals(List.of("ifel", "if", "for"), shown());

        activity.findViewById(R.id.newImg).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without writing, so the table keeps 3 rows.
        dialog.findViewById(R.id.buttonAlertCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, table().size());

        activity.findViewById(R.id.backImg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editsSnippetAndRefusesEmptyName() {
        // Tapping row 1 opens the edit dialog filled with that row's snippet.
        list.getAdapter().getView(1, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("if", ((EditText) dialog.findViewById(R.id.snippetNameEdit)).getText().toString());

        // An empty name is refused with a toast, the dialog stays open and row 1 is left as it
        // was.
        fillAndSave(dialog, "", "x");
        assertEquals("The snippet needs a name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("if=if(){\n\n}", table().get(1));

        // Saving an edit rewrites row 1 in place rather than adding a row.
        fillAndSave(dialog, "when", "if(x){}");
        assertFalse(dialog.isShowing());
        assertEquals("when=if(x){}", table().get(1));
        assertEquals(List.of("ifel", "when"), shown());
    }

    @Test
    public void deletesSnippet() {
        // The delete icon on row 0 removes "ifel" from the table and from the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemDelete).performClick();
        assertEquals(List.of("if=if(){\n\n}"), table());
        assertEquals(List.of("if"), shown());
    }
}
