/*
 * Supplies a read-only SQLiteDatabase for conference.sqlite, a database shipped in the app's
 * assets. The constructor gets the file path from a separate helper, then calls openDataBase.
 * openDataBase runs createDataBase and checkDataBase, copies the asset if the file is absent, and
 * then opens the file read-only and keeps that handle in dataBase. On the first check in a
 * process, a SharedPreferences flag decides whether the existing file is deleted so the asset is
 * copied in fresh. Once that flag is stored as false, an existing file is kept.
 */
package com.renviro.Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseManager extends SQLiteOpenHelper {

    /** Filename of the database */
    private final static String DATABASE_NAME = "conference.sqlite";

    private static final String TABLE_ABSTRACTS = "abstracts";

    /** Where the database will live on the file system */
    private static String DATABASE_PATH = "";

    /**
     * Version given to both this helper and the inner helper.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    /**
     * Read-only handle opened by openDataBase; null until the first call, then reused.
     */
    private SQLiteDatabase dataBase;

    /**
     * Static, so the stored first-launch flag is read at most once per process, however many
     * managers are built.
     */
    private static boolean firstLaunch = true;

    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // open a helper once only to find out where the database file lives
        MySQLiteOpenHelper help = new MySQLiteOpenHelper(context, DATABASE_NAME);
        // getReadableDatabase creates the file if it is missing, so the path is known before any
        // copy; the handle is closed at once because only the path is kept.
        SQLiteDatabase db = help.getReadableDatabase();
        DATABASE_PATH = db.getPath();
        db.close();
        this.context = context;
        // Opening here means a newly built manager already holds the read-only handle.
        openDataBase();
    }

    /**
     * Copies the bundled database into place if it doesn't exist yet
     */
    public void createDataBase() {
        boolean dbExist = checkDataBase();
        if (dbExist == false) {
            // so open any old database and overwrite it's contents
            this.getReadableDatabase();
            try {
                // first we have to close it
                this.close();

                copyDataBase();
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                // The IOException becomes an Error, so callers that only catch Exception do not
                // catch a failed copy.
                throw new Error("Error copying database");
            }
        } else {
            Log.d(this.getClass().toString(), "Database already exists");
        }
    }

    private boolean checkDataBase() {
        try {
            File file = new File(DATABASE_PATH);

            if (firstLaunch) {
                firstLaunch = false;
                // Preferences file named after the package; the key firstLaunch defaults to true
                // when it has never been written, so a fresh install takes the delete branch.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean isFirstLaunch = sharedPreferences.getBoolean("firstLaunch", true);
                if (isFirstLaunch) {
                    if (file.exists()) {
                        // Deleting the file makes createDataBase copy the bundled asset over it.
                        file.delete();
                    }
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("firstLaunch", false);
                    // commit writes synchronously, so the flag is stored before the copy begins.
                    edit.commit();
                }
            }
            // The result depends only on whether the file is present; its contents are not
            // checked.
            return file.exists();
        } catch (SQLiteException e) {
            Log.e(this.getClass().toString(), "Error while checking database");
            return false;
        }
    }

    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(DATABASE_PATH);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read, so the last partial 1024-byte chunk is copied exactly.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public SQLiteDatabase openDataBase() throws SQLException {

        // Only the first call copies and opens; later calls return the stored handle.
        if (dataBase == null) {
            createDataBase();
            dataBase = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        }
        return dataBase;
    }

    @Override
    public void close() {
        // Closes the handle opened directly and any database opened through this helper.
        if (dataBase != null)
            dataBase.close();
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turns off write-ahead logging, so SQLite uses its rollback journal and no -wal side file
        // sits beside the database.
        db.disableWriteAheadLogging();
    }

    /**
     * Empty: the schema comes from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    class MySQLiteOpenHelper extends SQLiteOpenHelper {

        MySQLiteOpenHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Same journal setting for the helper that is used only to find the path.
            db.disableWriteAheadLogging();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
