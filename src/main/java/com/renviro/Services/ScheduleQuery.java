/*
 * Reads the conference schedule from the local sessions and abstracts tables. getByDate and
 * getPosters build a query that left-joins sessions to abstracts and pass it to getSessionDetails,
 * which turns every row into a SessionsModel; they then fold consecutive rows with the same ssn_id
 * into one entry and combine its type and category sets. getMySchedule and getDates reuse row
 * mapping for simpler queries, and getCategory looks up categories for a set of abstract ids.
 * Every query method opens its own DataBaseManager and closes it with its cursor before returning.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.DocumentsModel;
import com.renviro.DatabaseModel.SessionsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleQuery {


    /**
     * Overwritten by each query method before use; sessionModel likewise only refers to the last
     * row built.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    //Table variables
    static SessionsModel sessionModel;
    private static final String TABLE_SESSIONS = "sessions";
    private static final String TABLE_ABSTRACTS = "abstracts";
    private static final String SSN_ID = "ssn_id";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String SESSION_NAME = "name";
    private static final String SESSION_DESC = "description";
    private static final String SESSION_ROOM = "room";
    private static final String SESSION_DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String SUB_INCLUDED = "sub_included";
    private static final String CATEGORY = "category";
    private static final String TYPE = "type";
    private static final String SECOND_CATEGORY = "second_category";
    private static final String NETWORK = "networking";




    /**
     * A null date selects the networking sessions (networking = 1) of every date instead of one
     * day's sessions. Otherwise only sessions on that exact date are returned, ordered by
     * start_time and then seq.
     */
    public static ArrayList<SessionsModel> getByDate(Context context, String date){

        List<SessionsModel> sessionsList;
        String query;
        SessionsModel prev=null;

        if(date==null){

            query = "SELECT s.ssn_id, s.name, s.date, s.start_time, s.end_time, s.room, s.sub_included," +
                    " s.description, s.networking, a.type, a.category, a.second_category, a.sub_type " +
                    "FROM sessions s left outer join abstracts a on a.ssn_id=s.ssn_id " +
                    "where s.networking = 1 order by s.start_time, s.seq";

        }else {

             // The date is quoted and escaped by sqlEscapeString before it goes into the WHERE
             // clause.
             query = "SELECT s.ssn_id, s.name, s.date, s.start_time, s.end_time, s.room, s.sub_included," +
                    " s.description, s.networking, a.type, a.category, a.second_category, a.sub_type " +
                    "FROM sessions s left outer join abstracts a on a.ssn_id=s.ssn_id " +
                    "where s.date = " + DatabaseUtils.sqlEscapeString(date) + " order by s.start_time, s.seq";
        }

        sessionsList = getSessionDetails(context, query);
        ArrayList<SessionsModel> mergedSessions= new ArrayList<SessionsModel>();

        // Rows of the same session (one per abstract) are merged into a single entry
        for(SessionsModel s: sessionsList){
            // The merge compares each row only with the previous one, so it depends on a session's
            // rows arriving next to each other. The left join yields one row per abstract, or a
            // single row with null abstract columns for a session without abstracts.
            if (prev != null && s.getSsn_id() == prev.getSsn_id()) {
                // The union is built in the set taken from prev and then handed to s, so a third
                // row of the same session adds to that same set. Example: rows for ssn 5 with
                // types {X}, {Y}, {X} keep one entry, the first row's object, which sees X and Y
                // only as far as that set is the one it holds.
                Set<String> type = prev.getType();
                type.addAll(s.getType());
                s.setType(type);
                Set<String> category = prev.getCategory();
                category.addAll(s.getCategory());
                s.setCategory(category);
                Set<String> secondCategory = prev.getSecond_category();
                secondCategory.addAll(s.getSecond_category());
                s.setSecond_category(secondCategory);

            } else {
                // Only the first row of each ssn_id run is kept; its name, date, times and room
                // stand for the whole session.
                mergedSessions.add(s);
            }
            prev = s;
        }

        return mergedSessions;
    }

    /**
     * Performs the same merge as getByDate, but over sessions flagged poster_ssn = 1 across all
     * dates.
     */
    public static ArrayList<SessionsModel> getPosters(Context context){

        List<SessionsModel> sessionsList;
        String query;
        SessionsModel prev=null;

        // Same query shape, but limited to poster sessions. Ordering by the session's date,
        // start_time, then ssn_id keeps each session's rows adjacent for the merge.
        query = "SELECT s.ssn_id, s.name, s.date, s.start_time, s.end_time, s.room, s.sub_included," +
                    " s.description, s.networking, a.type, a.category, a.second_category, a.sub_type " +
                    "FROM sessions s left outer join abstracts a on a.ssn_id=s.ssn_id " +
                    "where s.poster_ssn=1 order by s.date, s.start_time,  s.ssn_id";

        sessionsList = getSessionDetails(context, query);
        ArrayList<SessionsModel> mergedSessions= new ArrayList<SessionsModel>();

        for(SessionsModel s: sessionsList){
            if (prev != null && s.getSsn_id() == prev.getSsn_id()) {
                Set<String> type = prev.getType();
                type.addAll(s.getType());
                s.setType(type);
                Set<String> category = prev.getCategory();
                category.addAll(s.getCategory());
                s.setCategory(category);
                Set<String> secondCategory = prev.getSecond_category();
                secondCategory.addAll(s.getSecond_category());
                s.setSecond_category(secondCategory);

            } else {
                mergedSessions.add(s);
            }
            prev = s;
        }

        return mergedSessions;
    }


    /**
     * Returns a map from abstract_id to DocumentsModel for the given ids; ids with no matching row
     * are simply absent. The array must hold at least one id: with none, abstractIds stays empty
     * and substring(0, -1) throws.
     */
    public static Map<Integer, DocumentsModel> getCategory(Context context, int[] abstracts) {
        String abstractIds="";

        // Builds a comma list. For example, {12, 40} gives "12,40," and the substring below drops
        // the trailing comma to leave "12,40".
        for(int i : abstracts){
            abstractIds= abstractIds.concat(String.valueOf(i)).concat(",");
        }
        abstractIds= abstractIds.substring(0, abstractIds.length() - 1);
        String query = "SELECT category, second_category,ssn_id,abstract_id from Abstracts where abstract_id in ("+abstractIds+")";

        Map<Integer, DocumentsModel> allAbstracts = new HashMap<>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            do {
                DocumentsModel absModel = new DocumentsModel();


                absModel.setAbstractId(cursor.getInt(cursor.getColumnIndex("abstract_id")));
                // The column must exist and be non-null; empty text or the literal "(null)" then
                // still leaves category unset rather than storing an empty set.
                if (cursor.getColumnIndex(CATEGORY)>-1 && cursor.getString(cursor.getColumnIndex(CATEGORY))!=null ) {
                    Set<String> category = new HashSet<>();
                    String cat = cursor.getString(cursor.getColumnIndex(CATEGORY));

                    if(cat!=null && !cat.isEmpty() && !cat.equalsIgnoreCase("(null)")){
                        category.add(cat);
                        absModel.setCategory(category);
                    }
                }

                if (cursor.getColumnIndex(SECOND_CATEGORY)>-1 && cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY))!=null ) {
                    Set<String> second_category = new HashSet<>();
                    String sec = cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY));

                    if(sec!=null && !sec.isEmpty() && !sec.equalsIgnoreCase("(null)")){
                        second_category.add(cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)));
                        absModel.setSecond_category(second_category);
                    }
                }

                // Keyed by abstract_id, so if the result repeats an id only the last row for it
                // remains.
                allAbstracts.put(cursor.getInt(cursor.getColumnIndex("abstract_id")), absModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        dataBaseManager.close();

        return allAbstracts;
    }


    /**
     * ssnIds goes verbatim into IN (...), so it must already be a comma-separated list such as
     * "3,7,9". Rows come straight from getSessionDetails, without the merge step, ordered by
     * start_time.
     */
    public static ArrayList<SessionsModel> getMySchedule(Context context, String ssnIds){
        String query = "SELECT * FROM sessions where ssn_id in ("+ssnIds+") order by start_time";
        return getSessionDetails(context, query);
    }

    //Method to return the list of sessions
    public static ArrayList<SessionsModel> getSessionDetails(Context context, String query){
        // Shared row mapper for getByDate, getPosters and getMySchedule. Session columns are read
        // on every row. type, category, second_category and sub_type are read only when the result
        // has such a column (getColumnIndex above -1), so a query over sessions alone can reuse
        // this method and leave those fields unset.
        ArrayList<SessionsModel> sessionsList= new ArrayList<SessionsModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {

                sessionModel = new SessionsModel();

                sessionModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex("ssn_id")));
                sessionModel.setName(cursor.getString(cursor.getColumnIndex(SESSION_NAME)));
                sessionModel.setDescription(cursor.getString(cursor.getColumnIndex(SESSION_DESC)));
                sessionModel.setRoom(cursor.getString(cursor.getColumnIndex(SESSION_ROOM)));
                sessionModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                sessionModel.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                sessionModel.setEndTime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                // sub_included counts as true for any positive value, whereas networking below is
                // true only for exactly 1.
                sessionModel.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED))>0);

                // Each row gets single-element sets; the merge step in the callers later combines
                // them across rows of one session.
                if (cursor.getColumnIndex(TYPE)>-1 && cursor.getString(cursor.getColumnIndex(TYPE))!=null ) {
                    Set<String> type = new HashSet<>();
                    type.add(cursor.getString(cursor.getColumnIndex(TYPE)));
                    sessionModel.setType(type);
                }

                // Unlike second_category, category stores any non-null value here, including empty
                // text or "(null)".
                if (cursor.getColumnIndex(CATEGORY)>-1 && cursor.getString(cursor.getColumnIndex(CATEGORY))!=null ) {
                    Set<String> category = new HashSet<>();
                    category.add(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                    sessionModel.setCategory(category);
                }

                if (cursor.getColumnIndex(SECOND_CATEGORY)>-1 && cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY))!=null ) {
                    Set<String> second_category = new HashSet<>();
                    String sec = cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY));

                    // Empty text or the literal "(null)" is treated as no value and leaves
                    // second_category unset.
                    if(sec!=null && !sec.isEmpty() && !sec.equalsIgnoreCase("(null)")){
                        second_category.add(cursor.getString(cursor.getColumnIndex(SECOND_CATEGORY)));
                        sessionModel.setSecond_category(second_category);
                    }
                }

                if (cursor.getColumnIndex("sub_type") > -1) {
                    sessionModel.setSub_type(cursor.getString(cursor.getColumnIndex("sub_type")));
                }
                sessionModel.setNetwork(cursor.getInt(cursor.getColumnIndex(NETWORK))==1 );
                sessionsList.add(sessionModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return sessionsList;
    }




    /**
     * Maps only the date column, so the caller's query must select a column named date. Each row
     * becomes a SessionsModel holding just that date, and duplicates stay unless the query removes
     * them.
     */
    public static ArrayList<SessionsModel> getDates(Context context, String query){
        ArrayList<SessionsModel> sessionsList= new ArrayList<SessionsModel>();
        dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                sessionModel = new SessionsModel();
                sessionModel.setDate(cursor.getString(cursor.getColumnIndex(SESSION_DATE)));
                sessionsList.add(sessionModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return sessionsList;
    }


}
