/*
 * Runs a caller-supplied join query over the local schedule database and turns each result row
 * into a MyScheduleJoinModel, opening and closing the database manager on every call.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.MyScheduleJoinModel;

import java.util.ArrayList;

/*
With SQl joins a MyScheduleJoinModel object needs to be returned to match the fields selected from
the jointure.
*/
public class MyScheduleJoinQuery {

    /**
     * Values are looked up by column name, so the join has to select all eleven of these columns
     * under exactly these names.
     */
    private static final String SSN_ID = "ssn_id";
    private static final String SESSION_NAME = "name";
    private static final String SESSION_DESC = "description";
    private static final String SESSION_ROOM = "room";
    private static final String SESSION_DATE  = "date";
    private static final String SESSION_START_TIME = "start_time";
    private static final String SESSION_END_TIME = "end_time";
    private static final String SUB_INCLUDED = "sub_included";
    private static final String FAVOURITE_ID = "fav_id";
    private static final String FAVOURITE_TYPE = "fav_type";
    private static final String ABSTRACT_ID = "abstract_id";


    /**
     * Overwritten on every call; myScheduleJoinModel only points at the latest row, and each list
     * entry is a distinct object.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    static MyScheduleJoinModel myScheduleJoinModel;

    /**
     * Returns rows in the order the query yields them; a query with no matches gives an empty
     * list, not null.
     */
    public static ArrayList<MyScheduleJoinModel> getMyScheduleDetails(Context context, String query){
        ArrayList<MyScheduleJoinModel> myScheduleJoinModels = new ArrayList<MyScheduleJoinModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        Cursor cursor  = database.rawQuery(query, null);
        if (cursor.moveToFirst()){
            do {
                myScheduleJoinModel = new MyScheduleJoinModel();
                myScheduleJoinModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                myScheduleJoinModel.setName(cursor.getString(cursor.getColumnIndex(SESSION_NAME)));
                myScheduleJoinModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_DESC)));
                myScheduleJoinModel.setRoom(cursor.getString(cursor.getColumnIndex(SESSION_ROOM)));
                myScheduleJoinModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                // Start and end times are read as doubles, so a fractional value such as 9.5 comes
                // back unchanged rather than truncated.
                myScheduleJoinModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(SESSION_START_TIME)));
                myScheduleJoinModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(SESSION_END_TIME)));
                // sub_included is a stored integer flag: any value above 0, such as 1, gives true,
                // while 0 or a negative value gives false.
                myScheduleJoinModel.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED))> 0);
                myScheduleJoinModel.setFav_id(cursor.getInt(cursor.getColumnIndex(FAVOURITE_ID)));
                myScheduleJoinModel.setFav_type(cursor.getString(cursor.getColumnIndex(FAVOURITE_TYPE)));
                myScheduleJoinModel.setAbstract_id(cursor.getInt(cursor.getColumnIndex(ABSTRACT_ID)));
                myScheduleJoinModels.add(myScheduleJoinModel);

            }while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return myScheduleJoinModels;
    }
}
