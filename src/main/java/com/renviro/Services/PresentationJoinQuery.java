/*
 * Runs SQL against the local database through DataBaseManager and turns the rows into model
 * objects. getAffiliatesPresentationDetails maps every row of a query supplied by the caller into
 * a PresentationJoinModel, while getVotingFlag reads one session's poster_ssn column as a boolean.
 * Both methods open the database, read a cursor, then close the cursor and the manager before
 * returning. The static database fields are reassigned on each call and only hold the latest
 * handles.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.PresentationJoinModel;

import java.util.ArrayList;

public class PresentationJoinQuery {

    /**
     * Shared by both methods and reassigned at the start of each call before any use, so neither
     * method relies on a value left by the other.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    //Table variables
    static PresentationJoinModel presentationJoinModel;
    /**
     * Column names the caller's query must produce, directly or by alias, since every row reads
     * all ten of them by name through getColumnIndex.
     */
    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String QUALIFICATION = "desig";
    private static final String COMPANY = "company";
    private static final String SUBMISSION_TITLE = "s_title";
    private static final String SUBMISSION_STATUS = "s_stat";
    private static final String ROLE = "role";
    private static final String ROLE_UID = "role_uid";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";


    /**
     * The query runs exactly as given, with no bind arguments. The result has one model per row in
     * the query's own order, and is an empty list when nothing matches.
     */
    public static ArrayList<PresentationJoinModel> getAffiliatesPresentationDetails(Context context, String query){
        ArrayList<PresentationJoinModel> presentationList= new ArrayList<PresentationJoinModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // A new model is created for each row; assigning into one shared object would
                    // make every list entry the same instance holding the last row.
                    presentationJoinModel = new PresentationJoinModel();
                    presentationJoinModel.setFname(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.FIRST_NAME)));
                    presentationJoinModel.setLname(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.LAST_NAME)));
                    presentationJoinModel.setQualification(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.QUALIFICATION)));
                    presentationJoinModel.setCompany(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.COMPANY)));
                    presentationJoinModel.setRole(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.ROLE)));
                    // role_uid is read as an int and both times as doubles, matching the setter
                    // types of the model.
                    presentationJoinModel.setRole_uid(cursor.getInt(cursor.getColumnIndex(PresentationJoinQuery.ROLE_UID)));
                    presentationJoinModel.setS_stat(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.SUBMISSION_STATUS)));
                    presentationJoinModel.setS_title(cursor.getString(cursor.getColumnIndex(PresentationJoinQuery.SUBMISSION_TITLE)));
                    presentationJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(PresentationJoinQuery.START_TIME)));
                    presentationJoinModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(PresentationJoinQuery.END_TIME)));
                    presentationList.add(presentationJoinModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dataBaseManager.close();
        return presentationList;
    }

    /**
     * Returns true only when the session's poster_ssn is exactly 1. Any other value, or no row for
     * this ssn_id, gives false.
     */
    public static boolean getVotingFlag(Context context, int ssn_id){
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        String query = "SELECT poster_ssn FROM sessions where ssn_id = "+ssn_id;
        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            boolean voting = cursor.getInt(0)==1;
            // The cursor and manager are closed on both the found and the not-found path before
            // returning.
            cursor.close();
            dataBaseManager.close();
            return voting;
        }
        cursor.close();
        dataBaseManager.close();
        return false;

    }

}
