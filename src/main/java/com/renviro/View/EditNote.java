/*
 * Edits the message of one note. Opened with a note_id extra it loads that note through
 * NotesQuery.getNotes and offers delete and save; opened with abstract_id and abstract_title (from
 * a presentation), or with neither (from Notes), it starts a new note and offers save only. Save
 * and delete go through NotesQuery and close the screen when they succeed.
 */
package com.renviro.View;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renviro.DatabaseModel.NotesModel;
import com.renviro.R;
import com.renviro.Services.NotesQuery;

public class EditNote extends BaseActivity {
    Toolbar actionBar;
    protected TextView abstractTitleLabel;
    protected EditText messageField;

    /**
     * The note being edited, or null for a new one.
     */
    private NotesModel note;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);

        actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        abstractTitleLabel = findViewById(R.id.abstractTitleLabel);
        messageField = findViewById(R.id.messageField);

        String abstractTitle = getIntent().getStringExtra("abstract_title");
        if (getIntent().hasExtra("note_id")) {
            int noteId = getIntent().getIntExtra("note_id", 0);
            for (NotesModel model : NotesQuery.getNotes(this, "select * from notes")) {
                if (model.getNote_id() == noteId) {
                    note = model;
                    abstractTitle = model.getAbstract_title();
                    messageField.setText(model.getMessage());
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(abstractTitle)) {
            abstractTitleLabel.setText(abstractTitle);
        } else {
            abstractTitleLabel.setVisibility(View.GONE);
        }
    }

    /**
     * An existing note gets the menu with delete and save; a new one gets save only.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (note == null) {
            inflater.inflate(R.menu.menu_item_save, menu);
        } else {
            inflater.inflate(R.menu.menu_item_delete_save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                doSave();
                break;
            case R.id.action_delete:
                doDelete();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                finish();
                slideLeft();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new note carries the presentation's abstract id and title when it was opened from one. An
     * edit sets only the id and message, so the note keeps its date and abstract.
     */
    public void doSave() {
        NotesModel saved = new NotesModel();
        if (note != null) {
            saved.setNote_id(note.getNote_id());
        } else if (getIntent().hasExtra("abstract_id")) {
            saved.setAbstract_id(getIntent().getIntExtra("abstract_id", 0));
            saved.setAbstract_title(getIntent().getStringExtra("abstract_title"));
        }
        saved.setMessage(messageField.getText().toString());

        if (NotesQuery.saveNote(this, saved)) {
            finish();
            slideLeft();
        } else {
            Toast.makeText(this, "Error saving", Toast.LENGTH_SHORT).show();
        }
    }

    public void doDelete() {
        if (NotesQuery.deleteNote(this, note.getNote_id())) {
            finish();
            slideLeft();
        } else {
            Toast.makeText(this, "Error deleting", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
