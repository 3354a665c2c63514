/*
 * Reads, writes and deletes the user's notes in a separate notes database reached through
 * NotesDataBaseManager. Each method opens its own connection and closes it before returning, and
 * saveNote chooses between insert and update by whether the note already has an id.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.Database.NotesDataBaseManager;
import com.renviro.DatabaseModel.NotesModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class NotesQuery {

    static NotesDataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static NotesModel notesModel;

    private static final String NOTE_ID = "note_id";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String ABSTRACT_TITLE = "abstract_title";
    private static final String DATE_ADDED = "date_added";
    private static final String MESSAGE = "message";


    /**
     * The query must select note_id, abstract_id, abstract_title, date_added and message. A caught
     * SQLException is logged and the notes gathered so far are returned.
     */
    public static ArrayList<NotesModel> getNotes(Context context, String query) {
        ArrayList<NotesModel> notes = new ArrayList<NotesModel>();
        try {

            dataBaseManager = new NotesDataBaseManager(context);

            database = dataBaseManager.openDataBase();

            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()){
                do {
                    notesModel = new NotesModel();
                    notesModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                    notesModel.setAbstract_title(cursor.getString(cursor.getColumnIndex(ABSTRACT_TITLE)));
                    notesModel.setNote_id(cursor.getInt(cursor.getColumnIndex(NOTE_ID)));
                    // Read as a long to match the millisecond timestamp that saveNote stores.
                    notesModel.setDate_added(cursor.getLong(cursor.getColumnIndex(DATE_ADDED)));
                    notesModel.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));

                    notes.add(notesModel);



                }while (cursor.moveToNext());

            }
            cursor.close();
            dataBaseManager.close();

        } catch (SQLException e) {
            Log.e("db", "Error querying notes", e);
        }

        return notes;
    }

    public static boolean saveNote(Context context, NotesModel note) {
        boolean success = false;
        try {

            dataBaseManager = new NotesDataBaseManager(context);
            database = dataBaseManager.openDataBase();


            ContentValues values = new ContentValues();

            Date today = new Date();

            // Only a new note gets a creation time, in milliseconds since the epoch; an update
            // leaves the stored date_added as it is.
            if (note.getNote_id() == null) {
                values.put(DATE_ADDED, "" + today.getTime());
            }

            if (note.getAbstract_id() != null) {
                values.put(ABSTRACT_ID, "" + note.getAbstract_id());
            }

            values.put(MESSAGE, note.getMessage());

            if (note.getAbstract_title() != null) {
                values.put(ABSTRACT_TITLE, note.getAbstract_title());
            }


            // An insert counts as success only when SQLite returns a row id above 0, since it
            // returns -1 on failure; an update counts as success whether or not any row matched
            // the id.
            if (note.getNote_id() == null) {
                if (database.insert("notes", null, values) > 0) {
                    success = true;
                }
            } else {
                database.update("notes", values, "note_id=" + note.getNote_id(), null);
                success = true;
            }

        } catch (SQLException e) {
            Log.e("db", "error saving note: "+e.getLocalizedMessage());
        } finally {
            // Closed even when the save fails.
            dataBaseManager.close();
        }


        return success;
    }

    public static boolean deleteNote(Context context, Integer noteId) {
        boolean success = false;
        try {
            dataBaseManager = new NotesDataBaseManager(context);
            database = dataBaseManager.openDataBase();

            // True only when at least one row was removed; an id with no matching note gives
            // false, as does a null id, since note_id=null matches no row in SQL.
            if (database.delete("notes", "note_id=" + noteId, null) > 0) {
                success = true;
            }

        } catch (SQLException e) {
            Log.e("db", "error deleting note: "+e.getLocalizedMessage());
        } finally {
            dataBaseManager.close();
        }

        return success;
    }

}
