/*
 * Keeps the user's schedule in memory as three lists: favorite session ids, favorite abstracts as
 * Submission pairs, and OwnSubmission entries. getInstance creates one shared instance and fills
 * it from the my_schedule table once. reload rebuilds the lists from that table, and saveToDb
 * overwrites the table from the lists. retrieveSynchronously fetches the schedule from the server,
 * writes the fetched copy to the database and then adopts its lists, while getScheduleData reads
 * favorite sessions and abstracts back as display models joined with the sessions, abstracts and
 * participants tables.
 */
package com.renviro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renviro.Database.DataBaseManager;
import com.renviro.Http.HttpModel;
import com.renviro.model.MyScheduleModel;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Schedule {

    /**
     * The shared instance, created lazily by getInstance. A Schedule made with new is a separate
     * object and is not filled from the database.
     */
    private static Schedule INSTANCE;
    public static final Integer DEFAULT_ID = -1;

    private List<Integer> fav_ssn = new ArrayList<>(); // saved session list.
    private List<Submission> fav_sub = new ArrayList<>();// saved abstract list.
    private List<OwnSubmission> own_ssn = new ArrayList<>(); //saved own submission list.

    /**
     * Only the first call reads the database. Later calls return the same lists even if the table
     * has changed, until reload or retrieveSynchronously runs.
     */
    public static Schedule getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Schedule();
            INSTANCE.reload(context);

        }
        return INSTANCE;
    }

    public Schedule() {
        fav_ssn = new ArrayList<>();
        fav_sub=new ArrayList<>();

    }

    /**
     * Empties the lists in place, so any list previously returned by the getters sees the change.
     */
    public void clear() {
        fav_ssn.clear();
        fav_sub.clear();
        own_ssn.clear();
    }


    /**
     * Ids are kept unique, so adding an id already present does nothing.
     */
    public void addSession(Integer id) {
        if (!fav_ssn.contains(id)) {
            fav_ssn.add(id);
        }
    }


    /**
     * Because id is an Integer, remove(Object) is chosen and the matching value is removed.
     * Passing an int would select remove(int) and delete by position instead.
     */
    public void removeSession(Integer id) {
        if (fav_ssn.contains(id)) {
            fav_ssn.remove(id);
        }
    }

    public boolean hasSession(Integer id) {
        return fav_ssn != null && fav_ssn.contains(id);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes go straight into the shared
     * schedule and into what saveToDb writes.
     */
    public List<Integer> getSessions() {
        return  fav_ssn;
    }

    /**
     * A fresh Submission is built just for the lookup. This works because Submission equality
     * compares sub_id and r_uid: (5, null) matches a stored (5, null) but not (5, 7).
     */
    public void addSubmission(Integer id, Integer r_uid) {

        Submission submission = new Submission(id, r_uid);
        if(!fav_sub.contains(submission)){
            fav_sub.add(submission);
        }
    }


    public void removeSubmission(Integer id, Integer r_uid) {
        Submission submission = new Submission(id, r_uid);
        if (fav_sub.contains(submission)) {
            fav_sub.remove(submission);
        }
    }

    public boolean hasSubmission(Integer id, Integer r_uid) {
        Submission submission = new Submission(id, r_uid);
        return fav_sub != null && fav_sub.contains(submission);
    }


    /**
     * Matching uses OwnSubmission.equals over all five fields, so two entries that differ only in
     * description are both kept.
     */
    public void addOwnSubmission(OwnSubmission ownSubmission) {
        if(!own_ssn.contains(ownSubmission)) {
            own_ssn.add(ownSubmission);
        }
    }

    public void removeOwnSubmission(OwnSubmission ownSubmission) {
        if (own_ssn.contains(ownSubmission)) {
            own_ssn.remove(ownSubmission);
        }
    }

    public boolean hasOwnSubmission(OwnSubmission ownSubmission) {
        return own_ssn != null && own_ssn.contains(ownSubmission);
    }

    public List<Submission> getSubmissions() {
        return fav_sub;
    }

    public List<OwnSubmission> getOwnSubmissions() {
        return own_ssn;
    }


    /**
     * Clears the lists and refills them from every my_schedule row, choosing the list by fav_type.
     * "s" gives a session id, "a" gives a Submission, and "o" gives an OwnSubmission built from
     * the text columns; rows of any other type are skipped.
     */
    public void reload(Context context) {
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase myDb = dataBaseManager.openDataBase();

        Cursor c = myDb.rawQuery("select fav_id, fav_type, role_uid, name, desc, start_date, start_time, end_time from my_schedule", null);

        // Clearing only after the query has run means a query that throws leaves the current lists
        // untouched.
        clear();

        if (c.moveToFirst()) {
            do {
                String type = c.getString(c.getColumnIndex("fav_type"));
                Integer id = c.getInt(c.getColumnIndex("fav_id"));
                if (type.equals("s")) {
                    //sessions
                    addSession(id);
                } else if (type.equals("a")) {
                    //submissions
                    Integer rUid = c.getInt(c.getColumnIndex("role_uid"));
                    // A role_uid of 0 becomes null, so it equals a Submission that was added
                    // without a role id. A real role id of 0 therefore cannot be told apart from
                    // none.
                    if (rUid == 0) {
                        rUid = null;
                    }
                    addSubmission(id,rUid);
                } else if (type.equals("o")) {
                    //own submission
                    String name = c.getString(c.getColumnIndex("name"));
                    String desc = c.getString(c.getColumnIndex("desc"));
                    String startDate = c.getString(c.getColumnIndex("start_date"));
                    String startTime = c.getString(c.getColumnIndex("start_time"));
                    String endTime = c.getString(c.getColumnIndex("end_time"));

                    OwnSubmission ownSubmission = new OwnSubmission();

                    ownSubmission.setName(name);
                    ownSubmission.setDescription(desc);
                    ownSubmission.setStart_date(startDate);
                    ownSubmission.setStart_time(startTime);
                    ownSubmission.setEnd_time(endTime);
                    addOwnSubmission(ownSubmission);
                }
            } while (c.moveToNext());
        }

        c.close();
        dataBaseManager.close();
    }



    /**
     * retrieve the user schedule synchronously and save it in the database
     * @return true if the schedule was fetched and saved, false on error
     */
    public boolean retrieveSynchronously(Context context) {
        boolean res;

        try {
            Config config = Config.getInstance(context);

            // get the necessary data to retrieve the schedule
            CommonPlist commonPlist = CommonPlist.getInstance(context);

            HttpModel http = new HttpModel();

            List nameValuePairs = new ArrayList<>();

            // Request parameters come from Config and from the stored affiliate id, which is -1
            // when none has been saved.
            nameValuePairs.add(new BasicNameValuePair("assoc_id", config.assocId));
            nameValuePairs.add(new BasicNameValuePair("api_key", config.apiKey));
            nameValuePairs.add(new BasicNameValuePair("conf_id", config.confId));
            nameValuePairs.add(new BasicNameValuePair("aff_id", Integer.toString(PreferenceStore.getAffId(context))));

            // Sends a GET request to the CommonPlist API base url joined with its agenda path.
            String response = http.getRequest(commonPlist.apiUrl + commonPlist.agenda, HttpModel.GET, nameValuePairs);
            response.replace("'", "''");

            Log.d("schedule", "Response: " + response);

            //call google gson parser to deserialize the received json

            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapterFactory(new SubmissionDataAdapterFactory())
                    .create();

            // The reply is parsed into a separate Schedule, not into this one. The naming policy
            // changes only upper-case letters, so all-lowercase field names such as fav_ssn and
            // own_ssn are used as they stand, with SubmissionDataAdapterFactory also registered
            // for the mapping.
            Schedule schedule = gson.fromJson(response, Schedule.class);
            // saved from the fetched copy, before the lists a screen may reload meanwhile are swapped
            schedule.saveToDb(context);

            //retrieve fav sessions, submissions and own submissions.
            fav_ssn = schedule.getSessions();
            // The shared instance's lists are replaced by the fetched ones, so lists obtained
            // earlier from the getters keep pointing at the old contents.
            fav_sub = schedule.getSubmissions();
            own_ssn = schedule.getOwnSubmissions();

            res = true;

        }catch (Exception exception) {
            // Any exception from the request, the parse or the save is logged and reported as
            // false. Each step that can throw runs before the three list assignments, so on false
            // the in-memory lists are unchanged.
            Log.e("AddToSchedule", "error fetching schedule: "+exception.getMessage(), exception);

            res = false;
        }

        return res;
    }

    /**
     * save schedule into database.
     */
    public void saveToDb(Context context){


        DataBaseManager dataBaseManager = new DataBaseManager(context);
        SQLiteDatabase db = dataBaseManager.getWritableDatabase();

        // Every row is deleted first, so the table ends up mirroring exactly the three lists, and
        // rows present only in the database are lost.
        db.delete("my_schedule", null, null);

        for (Integer sessionId : fav_ssn) {
            ContentValues cv = new ContentValues();
            cv.put("fav_id", sessionId);
            cv.put("fav_type", "s");

            db.insert("my_schedule", null, cv);
        }

        for (Submission submission : fav_sub) {
            ContentValues cv = new ContentValues();
            cv.put("fav_id", submission.getSub_id());
            cv.put("fav_type", "a");

            // A null r_uid leaves role_uid unset in the row, and getScheduleData's coalesce treats
            // that as 0.
            if (submission.getR_uid() != null) {
                cv.put("role_uid", submission.getR_uid());
            }
            db.insert("my_schedule", null, cv);
        }


        for (OwnSubmission ownSubmission : own_ssn) {
            ContentValues cv = new ContentValues();
            // Own entries have no server id, so each one gets fav_id 0 and is identified only by
            // its text columns.
            cv.put("fav_id", 0);
            cv.put("fav_type", "o");
            cv.put("name", ownSubmission.getName());
            cv.put("desc", ownSubmission.getDescription());
            cv.put("start_date", ownSubmission.getStart_date());
            cv.put("start_time", ownSubmission.getStart_time());
            cv.put("end_time", ownSubmission.getEnd_time());

            // insertOrThrow inside try lets one failing own entry be logged and skipped while the
            // rest are still written. The session and abstract rows use insert, which reports
            // failure through its return value, and that value is ignored here.
            try {
                db.insertOrThrow("my_schedule", null, cv);
            } catch (Exception e) {
                Log.e("schedule", "error saving own submission", e);
            }
        }
        dataBaseManager.close();
        db.close();
    }

    /**
     * Builds display models for favorite abstracts and sessions only; "o" rows are not part of
     * this query.
     */
    public List<MyScheduleModel> getScheduleData(Context context){

        DataBaseManager dataBaseManager = new DataBaseManager(context);
        SQLiteDatabase db = dataBaseManager.getWritableDatabase();

        // Three SELECTs are joined by UNION, which also drops duplicate rows. The first takes
        // favorite abstracts with no role id and uses the abstract's times. The second joins
        // favorite abstracts that have a role id to the matching participants row: the
        // participant's times replace the abstract's unless they are 0.0, and its seq sets the
        // order. A role id with no participant row yields nothing. The third takes favorite
        // sessions, with sequence 0 and null abstract columns. Rows sort by date, then start time,
        // then sequence.
        String query = "SELECT distinct t1.ssn_id, t1.name as session_name, t3.title as name, t1.date, t3.start_time, t3.end_time, t3.room, t1.sub_included, t1.description, t3.seq as sequence," +
                "t3.abstract_id, t3.sub_type, t3.type, t3.poster_seq " +
                "FROM sessions as t1, " +
                " my_schedule as t2, abstracts as t3 where t1.ssn_id = t3.ssn_id and t3.abstract_id= t2.fav_id and t2.fav_type='a'" +
                " and coalesce(t2.role_uid,0) = 0" +
                " union " +
                "SELECT distinct t1.ssn_id, t1.name as session_name, coalesce(t3.title, t1.name) as name, t1.date,CASE WHEN t4.start_time = 0.0 THEN t3.start_time ELSE t4.start_time END, CASE WHEN t4.end_time = 0.0 THEN t3.end_time ELSE t4.end_time END,t3.room, t1.sub_included, t1.description, t4.seq as sequence, t3.abstract_id, t3.sub_type, t3.type, t3.poster_seq " +
                "FROM sessions as t1 " +
                " inner join abstracts t3 on t1.ssn_id=t3.ssn_id " +
                "inner join  my_schedule t2 on t2.fav_type='a' and t2.fav_id=t3.abstract_id " +
                "inner join participants t4 on t2.role_uid=t4.role_uid and t4.abstract_id=t3.abstract_id " +
                "union SELECT distinct t1.ssn_id, t1.name as session_name, t1.name, t1.date, t1.start_time, t1.end_time, t1.room, t1.sub_included, t1.description, 0 as sequence, null, null, null, null " +
                "FROM sessions as t1, my_schedule as t2 where t1.ssn_id = t2.fav_id and t2.fav_type='s' order by t1.date, t1.start_time, sequence";

        Cursor cursor = db.rawQuery(query, null);

        List<MyScheduleModel> myScheduleModels = new ArrayList<>();

        if (cursor != null) {

            if(cursor.getCount() > 0){

                if (cursor.moveToFirst()) {
                    do {

                        // Columns are read by position, so the reads must follow the SELECT order.
                        // Sequence (9), sub_type (11) and type (12) are selected but not read;
                        // sequence matters here only through the ORDER BY.
                        Integer sessionId = cursor.getInt(0);
                        String sessionName = cursor.getString(1);

                        String r_name = cursor.getString(2);
                        String date = cursor.getString(3);
                        String start = cursor.getString(4);
                        String end = cursor.getString(5);
                        String place = cursor.getString(6);
                        // sub_included is stored as an integer, and only the value 1 counts as
                        // true.
                        Boolean sub_included = cursor.getInt(7) == 1;
                        String desc = cursor.getString(8);
                        Integer abstractId = cursor.getInt(10);
                        String posterSeq = cursor.getString(13);

                        MyScheduleModel myScheduleModel = new MyScheduleModel();
                        myScheduleModel.setSessionId(sessionId);
                        myScheduleModel.setSessionName(sessionName);
                        myScheduleModel.setName(r_name);
                        myScheduleModel.setDate(date);
                        myScheduleModel.setStartTime(start);
                        myScheduleModel.setEndTime(end);
                        myScheduleModel.setRoom(place);
                        myScheduleModel.setDescription(desc);
                        myScheduleModel.setAbstractId(abstractId);
                        myScheduleModel.setPosterSeq(posterSeq);
                        myScheduleModel.setSubIncluded(sub_included);

                        myScheduleModels.add(myScheduleModel);

                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
        }

        dataBaseManager.close();
        db.close();
        return myScheduleModels;
    }

    /**
     * Identifies a favorite abstract by submission id and optional role id. equals and hashCode
     * both use the two ids, with nulls matching only nulls, so Schedule's lists can search and
     * remove entries by value.
     */
    public class Submission {
        private Integer sub_id, r_uid;

        public Submission(Integer sub_id, Integer r_uid) {
            this.sub_id = sub_id;
            this.r_uid = r_uid;
        }

        public Integer getSub_id() {
            return sub_id;
        }

        public Integer getR_uid() {
            return r_uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Submission that = (Submission) o;

            if (sub_id != null ? !sub_id.equals(that.sub_id) : that.sub_id != null) return false;
            return r_uid != null ? r_uid.equals(that.r_uid) : that.r_uid == null;

        }

        @Override
        public int hashCode() {
            int result = sub_id != null ? sub_id.hashCode() : 0;
            result = 31 * result + (r_uid != null ? r_uid.hashCode() : 0);
            return result;
        }
    }


}
