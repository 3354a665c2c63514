/*
 * Covers notes through their screens and NotesQuery: adding a note from the Notes list and from a
 * presentation's menu, editing, deleting, and sharing all notes as text. next() takes the next
 * started activity from Robolectric's queue, checks its class, and builds that activity from the
 * same intent. The Notes controller is paused and resumed to reload its list after each change.
 * The second test works on one stored note directly, checking what an edit keeps and that deleting
 * a note already gone shows an error and keeps the screen open.
 */
package com.renviro.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.AppTest;
import com.renviro.DatabaseModel.NotesModel;
import com.renviro.R;
import com.renviro.Services.NotesQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class NotesTest extends AppTest {

    @Test
    public void addEditDeleteAndShareNotes() throws Exception {
        ProgramsActivity programme = startApp();
        // Drawer position 13 opens Notes.
        programme.drawer.setSelection(13, true);
        ActivityController<Notes> notes = next(Notes.class);

        shadowOf(notes.get()).clickMenuItem(R.id.action_add);
        EditNote added = next(EditNote.class).get();
        write(added, "Bring samples");
        shadowOf(added).clickMenuItem(R.id.action_save);
        assertTrue(added.isFinishing());

        // PresentationDetail is built straight from an intent carrying the abstract id and title,
        // not reached through the programme.
        Intent presentation = new Intent(app(), PresentationDetail.class);
        presentation.putExtra("abstractId", 101);
        presentation.putExtra("submissionTitle", "River Health");
        PresentationDetail detail = Robolectric.buildActivity(PresentationDetail.class, presentation).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_add_note);
        EditNote fromPresentation = next(EditNote.class).get();
        // The presentation's title is carried into the editor and shown above the message.
        assertEquals("River Health", ((TextView) fromPresentation.findViewById(R.id.abstractTitleLabel)).getText().toString());
        write(fromPresentation, "Ask about sensors");
        shadowOf(fromPresentation).clickMenuItem(R.id.action_save);

        EditNote edited = openNote(notes, "Ask about sensors");
        write(edited, "Ask about the sensors");
        shadowOf(edited).clickMenuItem(R.id.action_save);
        EditNote deleted = openNote(notes, "Bring samples");
        shadowOf(deleted).clickMenuItem(R.id.action_delete);
        assertTrue(deleted.isFinishing());

        // After the delete only the edited presentation note is left.
        notes.pause().resume();
        ListView list = notes.get().findViewById(R.id.notes_listView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(notes.get()).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // Sharing starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Each shared note starts with its abstract id, then the title, then the message,
        // separated by blank lines: "101\n\nRiver Health\n\nAsk about the sensors\n".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("101\n\nRiver Health\n\nAsk about the sensors\n"));
    }

    @Test
    public void anEditKeepsTheDateAndAbstractAndOnlyAnExistingNoteCanBeDeleted() throws Exception {
        NotesModel note = new NotesModel();
        note.setAbstract_id(101);
        note.setAbstract_title("River Health");
        note.setMessage("first");
        NotesQuery.saveNote(app(), note);
        // The note is read back to learn the id and date_added that saving assigned.
        NotesModel saved = NotesQuery.getNotes(app(), "select * from notes").get(0);

        // An editor started without a note_id is a new note: no delete item, and the abstract
        // label is hidden.
        EditNote blank = Robolectric.buildActivity(EditNote.class).setup().get();
        assertNull(menuItem(blank, R.id.action_delete));
        assertNotNull(menuItem(blank, R.id.action_save));
        assertEquals(View.GONE, blank.findViewById(R.id.abstractTitleLabel).getVisibility());

        EditNote edit = editor(saved.getNote_id());
        assertNotNull(menuItem(edit, R.id.action_delete));
        assertEquals("first", ((EditText) edit.findViewById(R.id.messageField)).getText().toString());
        write(edit, "second");
        shadowOf(edit).clickMenuItem(R.id.action_save);

        ArrayList<NotesModel> after = NotesQuery.getNotes(app(), "select * from notes");
        assertEquals(1, after.size());
        assertEquals("second", after.get(0).getMessage());
        // The edit replaces only the message; the date and the abstract fields remain as first
        // saved.
        assertEquals(saved.getDate_added(), after.get(0).getDate_added());
        assertEquals(101, (int) after.get(0).getAbstract_id());
        assertEquals("River Health", after.get(0).getAbstract_title());

        // A note deleted elsewhere in the meantime: the screen stays open and says so.
        EditNote stale = editor(saved.getNote_id());
        NotesQuery.deleteNote(app(), saved.getNote_id());
        shadowOf(stale).clickMenuItem(R.id.action_delete);
        assertFalse(stale.isFinishing());
        assertEquals("Error deleting", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and menu
        // exist.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static EditNote openNote(ActivityController<Notes> notes, String message) {
        // Pausing and resuming reloads the list, so changes saved by other screens appear before
        // the search.
        notes.pause().resume();
        ListView list = notes.get().findViewById(R.id.notes_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (message.equals(((NotesModel) list.getAdapter().getItem(i)).getMessage())) {
                // Every row with a matching message is clicked; next() then checks only the first
                // started editor.
                list.performItemClick(null, i, i);
            }
        }
        EditNote editor = next(EditNote.class).get();
        // The editor must open with the chosen note's message already filled in.
        assertEquals(message, ((EditText) editor.findViewById(R.id.messageField)).getText().toString());
        return editor;
    }

    private static EditNote editor(int noteId) {
        Intent intent = new Intent(app(), EditNote.class);
        intent.putExtra("note_id", noteId);
        return Robolectric.buildActivity(EditNote.class, intent).setup().get();
    }

    private static void write(EditNote editor, String message) {
        ((EditText) editor.findViewById(R.id.messageField)).setText(message);
    }

    private static android.view.MenuItem menuItem(EditNote editor, int id) {
        // The menu items live on the toolbar's menu, so a missing item returns null here.
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }
}
