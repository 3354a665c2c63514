/*
 * Runs a caller-supplied SQL query and maps each row to an AffiliatesJoinModel that pairs a
 * participant's role with the session or abstract it belongs to. Values are looked up by name, so
 * the query must return every column named by the constants plus a literal sub_type column. The
 * helper, handle and scratch model live in static fields that each call replaces.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AffiliatesJoinModel;

import java.util.ArrayList;

public class AffiliatesJoinQuery {

    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    static AffiliatesJoinModel affiliatesJoinModel;

    private static final String SUBMISSION_TITLE = "s_title";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String SSN_ID = "ssn_id";
    private static final String ROOM = "room";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String ROLE = "role";
    private static final String POSTER_SSN = "poster_ssn";
    private static final String POSTER_SEQUENCE = "poster_seq";

    /**
     * Returns rows in cursor order, or an empty list when moveToFirst finds no row. A missing
     * column gives index -1, and the read then fails.
     */
    public static ArrayList<AffiliatesJoinModel> getAffiliatesParticipantsDetails(Context context, String selectQuery) {
        ArrayList<AffiliatesJoinModel> affiliatesJoinModels = new ArrayList<>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {

            do {
                // Each row gets a new model; the static field only holds the current one while
                // that row is filled.
                affiliatesJoinModel = new AffiliatesJoinModel();
                affiliatesJoinModel.setRole(cursor.getString(cursor.getColumnIndex(ROLE)));
                affiliatesJoinModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                affiliatesJoinModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                affiliatesJoinModel.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                affiliatesJoinModel.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                affiliatesJoinModel.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                affiliatesJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                affiliatesJoinModel.setEndtime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                affiliatesJoinModel.setS_title(cursor.getString(cursor.getColumnIndex(SUBMISSION_TITLE)));
                affiliatesJoinModel.setRoom(cursor.getString(cursor.getColumnIndex(ROOM)));
                // Read by a literal name rather than a constant, so the query must name the column
                // exactly sub_type.
                affiliatesJoinModel.setSub_type(cursor.getString(cursor.getColumnIndex("sub_type")));
                // poster_seq is read only when poster_ssn is exactly 1; values such as 0 or 2
                // leave it unset on the model.
                int posterSSN = cursor.getInt(cursor.getColumnIndex(POSTER_SSN));
                if (posterSSN == 1) {
                    affiliatesJoinModel.setPoster_seq(cursor.getString(cursor.getColumnIndex(POSTER_SEQUENCE)));
                }
                affiliatesJoinModels.add(affiliatesJoinModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();

        return affiliatesJoinModels;
    }

}
