/*
 * Lists the notes stored on the device, newest first, and lets the user open one to edit, add a
 * new one, or share them all as plain text. Each onResume reloads the notes into notesData in
 * place, notifies the adapter and rebuilds the options menu, so the share action hides whenever
 * the list is empty. The adapter shows a single "no results" row when there are no notes.
 */
package com.renviro.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.DatabaseModel.NotesModel;
import com.renviro.R;
import com.renviro.Services.NotesQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Notes extends BaseActivity {
    Toolbar actionBar;
    protected NotesArrayAdapter notesAdapter;
    protected ArrayList<NotesModel> notesData;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notes);
        
        actionBar = (Toolbar) findViewById(R.id.notes_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);
        
        notesData = new ArrayList<>();
        notesAdapter = new NotesArrayAdapter(this, notesData);
        
        ListView listView = ((ListView) findViewById(R.id.notes_listView));
        listView.setAdapter(notesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Needed because the adapter reports a count of 1 when empty. Tapping the
                // placeholder row would otherwise index an empty list.
                if (notesData.size() > 0) {
                    NotesModel model = notesData.get(position);
                    // Opening an existing note passes its note_id; the add action starts EditNote
                    // without one.
                    Intent intent = new Intent(getBaseContext(),EditNote.class);
                    intent.putExtra("title",getResources().getString(R.string.notes));
                    intent.putExtra("note_id",model.getNote_id());
                    startActivity(intent);
                    slideRight();
                }
            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        loadNotes();
        // Rebuilds the menu after reloading so onCreateOptionsMenu sees the current note count.
        invalidateOptionsMenu();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_notes_list, menu);
        
        // Share is hidden when there is nothing to send.
        if (notesData == null || notesData.size() == 0) {
            MenuItem shareItem = menu.findItem(R.id.action_share);
            shareItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add: {
                Intent intent = new Intent(this, EditNote.class);
                intent.putExtra("title", getResources().getString(R.string.notes));
                startActivity(intent);
                slideRight();
                break;
            }
            case R.id.action_share: {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                
                // Each note contributes its abstract id when non-zero, its abstract title when
                // non-empty, its message and its formatted date. Notes after the first are
                // preceded by a blank-line-wrapped "----------" separator, so two notes give
                // "...\n\n----------\n\n...".
                String intentString = "";
                if (notesData != null) {
                    int count = 0;
                    // No locale is given, so the device default applies; the pattern gives a
                    // two-digit year and 12-hour time with an AM/PM marker, the same format the
                    // list rows use.
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy h:mm a");
                    for (NotesModel note : notesData) {
                        
                        if (count > 0) {
                            intentString += "\n\n----------\n\n";
                        }
                        
                        if (note.getAbstract_id() != 0) {
                            intentString += note.getAbstract_id() + "\n\n";
                        }
                        
                        if (!TextUtils.isEmpty(note.getAbstract_title())) {
                            intentString += note.getAbstract_title() + "\n\n";
                        }
                        
                        intentString += note.getMessage() + "\n";
    
                        Date date = new Date();
                        // date_added is treated as epoch milliseconds, as Date.setTime expects.
                        date.setTime(note.getDate_added());
                        intentString += df.format(date) + "\n";
                        
                        count++;
                    }
                }
                
                sendIntent.putExtra(Intent.EXTRA_TEXT, intentString);
                startActivity(Intent.createChooser(sendIntent, "Share using"));
                break;
            }
            default:
                // Any item not handled above closes the screen with the back-slide animation.
                finish();
                slideLeft();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Helper methods
     **/
    
    protected void loadNotes() {
        // Newest notes first
        String query = "select * from notes order by date_added desc";
        
        // Cleared and refilled rather than replaced, because the adapter was built on this same
        // list instance.
        notesData.clear();
        // The query is passed as a raw SQL string, and its order by date_added desc sets the list
        // order.
        ArrayList<NotesModel> notes = NotesQuery.getNotes(this, query);
        notesData.addAll(notes);
        
        notesAdapter.notifyDataSetChanged();
    }
    
    /**
     * Custom Views
     */
    
    private class NotesArrayAdapter extends ArrayAdapter<NotesModel> {
        
        /**
         * Takes a context and list of note models
         */
        public NotesArrayAdapter(Context context, ArrayList<NotesModel> notes) {
            // Resource id 0 is never used because getView inflates its own layouts.
            super(context, 0, notes);
        }
    
        /**
         * If there are no notes, return a count of 1 for listitem_note_noresults
         */
        @Override
        public int getCount() {
            // Reads the outer notesData, which is the same list given to the superclass, and
            // reports 1 when it is empty so the placeholder row appears.
            int itemCount = notesData.size();
            if (itemCount == 0) {
                return 1;
            } else {
                return itemCount;
            }
        }

        /**
         * Inflate note list item
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // If there are no notes, show 'no results'
            if (notesData.size() == 0) {
                // The placeholder view is never tagged. If it is later recycled into a real row,
                // the tag check below fails and a note layout is inflated instead.
                return inflater.inflate(R.layout.listitem_note_noresults, parent, false);
            }

            // Views reused from a note row carry a ViewHolder tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder holder;
            
            // If there is a new view or no tag associated with the view
            if (convertView == null || convertView.getTag() == null) {
                // inflate and save holder
                convertView = inflater.inflate(R.layout.listitem_note, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.submission_title);
                holder.message = (TextView) convertView.findViewById(R.id.note_message);
                holder.dateLabel = (TextView) convertView.findViewById(R.id.note_date);
                convertView.setTag(holder);
            } else {
                // retrieve holder
                holder = (ViewHolder) convertView.getTag();
            }
            
            NotesModel note = notesData.get(position);
            String title = "";
            
            // An empty or null title leaves title empty, and the title view is then hidden.
            if (!TextUtils.isEmpty(note.getAbstract_title()))
                title = note.getAbstract_title();
            
            if (!title.isEmpty()) {
                holder.title.setText(title);
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            
            // A null message is shown as an empty string so a recycled row never keeps a previous
            // note's text.
            if (note.getMessage() != null) {
                holder.message.setText(note.getMessage());
            } else {
                holder.message.setText("");
            }
            
            // Uses the same pattern as the share text, so list and shared dates match.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy h:mm a");
            Date date = new Date();
            date.setTime(note.getDate_added());
            holder.dateLabel.setText(df.format(date));
            
            return convertView;
        }
    }
    
    /**
     * View holder prevents extra calls to findViewById
     */
    private static class ViewHolder {
        /**
         * Cached child views of a listitem_note row, stored as the row's tag.
         */
        TextView title;
        TextView message;
        TextView dateLabel;
    }

    /**
     * Back-navigation animation: the incoming screen enters from the left while this one exits to
     * the right.
     */
    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * Forward-navigation animation, the mirror of slideLeft, used when opening EditNote.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
