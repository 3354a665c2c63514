/*
 * Keeps user notes in notes.sqlite, a writable database that SQLiteOpenHelper creates on demand:
 * openDataBase returns getWritableDatabase, which runs onCreate to build the notes table when the
 * file does not exist yet.
 */
package com.renviro.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class NotesDataBaseManager extends SQLiteOpenHelper {

    /** Filename of the database */
    private final static String DATABASE_NAME = "notes.sqlite";


    private static final int DATABASE_VERSION = 1;

    public NotesDataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }



    public SQLiteDatabase openDataBase() throws SQLException {
        return this.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // create the notes table for a new database
        String sql = "create table " +
                "notes " +
                "(" +
                "note_id integer primary key autoincrement, " +
                "date_added timestamp, " +
                "message text, " +
                "abstract_id integer, " +
                "abstract_title text" +
                ")";
        // Runs only for a new file; note_id is filled in by SQLite when an insert leaves it out.
        db.execSQL(sql);
    }

    /**
     * Empty, so raising DATABASE_VERSION would leave an existing notes table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
