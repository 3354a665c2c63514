/*
 * Runs a caller-supplied SQL query against the app database and turns each row into an
 * AbstractsJoinModel, returning the models in cursor order. The query must return columns under
 * the names held in the constants below, because each value is looked up by column name. The
 * database helper and handle are kept in static fields, and every call replaces them.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AbstractsJoinModel;

import java.util.ArrayList;

public class AbstractsJoinQuery {

    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;
    /**
     * Scratch reference reused by the read loop; each row still gets its own new instance before
     * it is added to the list.
     */
    static AbstractsJoinModel abstractsJoinModel;

    private static final String SESSION_NAME = "name";
    private static final String SESSION_DESC = "description";
    private static final String SESSION_ROOM = "room";
    private static final String SESSION_DATE = "date";
    private static final String SESSION_START_TIME = "start_time";
    private static final String SESSION_END_TIME = "end_time";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String TITLE = "title";
    private static final String SSN_ID = "ssn_id";
    private static final String SUB_INCLUDED = "sub_included";
    /**
     * Same column name as SESSION_START_TIME, and ABSTRACTS_END_TIME matches SESSION_END_TIME, so
     * the session and abstract time setters read the same cursor column.
     */
    private static final String ABSTRACTS_START_TIME = "start_time";
    private static final String ABSTRACTS_END_TIME = "end_time";
    private static final String TYPE = "type";

    public static ArrayList<AbstractsJoinModel> getAbstractsSessionDetails(Context context, String selectQuery) {
        ArrayList<AbstractsJoinModel> abstractsJoinModels = new ArrayList<AbstractsJoinModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        // The query runs as given, with no bound arguments. An empty result makes moveToFirst
        // false, and the method returns an empty list.
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {

            do {
                abstractsJoinModel = new AbstractsJoinModel();
                // getColumnIndex returns -1 for a column the query did not select, and reading
                // index -1 fails, so every named column must be present in the result.
                abstractsJoinModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                abstractsJoinModel.setName(cursor.getString(cursor.getColumnIndex(SESSION_NAME)));
                abstractsJoinModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_DESC)));
                abstractsJoinModel.setRoom(cursor.getString(cursor.getColumnIndex(SESSION_ROOM)));
                abstractsJoinModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                abstractsJoinModel.setSessionStartTime(cursor.getDouble(cursor.getColumnIndex(SESSION_START_TIME)));
                abstractsJoinModel.setSessionEndTime(cursor.getDouble(cursor.getColumnIndex(SESSION_END_TIME)));
                // Any non-zero stored value counts as included; for example, 1 or 2 gives true and
                // 0 gives false.
                abstractsJoinModel.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED)) > 0);
                abstractsJoinModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                abstractsJoinModel.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                abstractsJoinModel.setAbstractsStartTime(cursor.getDouble(cursor.getColumnIndex(ABSTRACTS_START_TIME)));
                abstractsJoinModel.setAbstractsEndTime(cursor.getDouble(cursor.getColumnIndex(ABSTRACTS_END_TIME)));
                abstractsJoinModel.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
                abstractsJoinModels.add(abstractsJoinModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();

        return abstractsJoinModels;
    }
}
