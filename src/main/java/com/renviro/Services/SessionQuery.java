/*
 * Refreshes the local sessions table from the conference web API and reads single sessions back.
 * GetSessions runs retrieveSessionsAsync on a background thread. That method requests the sessions
 * list with the association id, conference id and API key from Config, and parses the whole JSON
 * array into SessionsModel objects. It then deletes every stored session and inserts the parsed
 * ones one by one through insertSessions. getById reads one session by ssn_id from the same table.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.Http.HttpModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionQuery {

    /**
     * retrieveSessionsAsync assigns database before calling insertSessions, which writes through
     * this field, so insertSessions depends on that call order.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;
    private static final String TABLE_SESSIONS = "sessions";
    private static final String SSN_ID = "ssn_id";
    private static final String NAME = "name";
    private static final String DESCRIP = "description";
    private static final String ROOM = "room";
    private static final String DATE = "date";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String SUB_INCLUDED = "sub_included";
    private static final String POSTER_SSN = "poster_ssn";
    private static final String SEQ = "seq";
    private static final String NETWORK = "networking";


    /**
     * An AsyncTask, so the network request and the rewrite of the table run off the main thread;
     * nothing is posted back to the UI afterwards.
     */
    public static class GetSessions extends AsyncTask<Void, Void, Void> {
        final Context context;

        public GetSessions(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            retrieveSessionsAsync(context);
            return null;
        }

    }



    /**
     * All parsing finishes before the table is touched. A JSONException returns early and a null
     * response only logs, so in both cases the stored sessions stay as they were.
     */
    public static void retrieveSessionsAsync(Context context){
        List<SessionsModel> sessionsList= new ArrayList<SessionsModel>();
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);
        SessionsModel model ;
        String response;
        JSONArray jsonArray = null;
        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));
        CommonPlist commonPlist = CommonPlist.getInstance(context);
        String repLink = commonPlist.apiUrl + commonPlist.sessions;

        response = httpModel.getRequest(repLink, HttpModel.GET, params);

        if (response != null) {
            response.replace("'", "''");

            Log.d("Response: ", response);
            try {
                jsonArray = new JSONArray(response);
                // Every field is read with a getX call, so a missing key or a wrong type in any
                // element throws JSONException and abandons the whole refresh.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    model = new SessionsModel();
                    model.setSsn_Id(jsonObject.getInt(SSN_ID));
                    model.setName(jsonObject.getString(NAME));
                    model.setDescription(jsonObject.getString(DESCRIP));
                    model.setRoom(jsonObject.getString(ROOM));
                    model.setDate(jsonObject.getString(DATE));
                    model.setStartTime(jsonObject.getDouble(START_TIME));
                    model.setEndTime(jsonObject.getDouble(END_TIME));
                    model.setSub_included(jsonObject.getBoolean(SUB_INCLUDED));
                    model.setPoster_ssn(jsonObject.getBoolean(POSTER_SSN));
                    model.setSeq(jsonObject.getInt(SEQ));
                    model.setNetwork(jsonObject.getBoolean(NETWORK));
                    sessionsList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            dataBaseManager = new DataBaseManager(context);
            database = dataBaseManager.getWritableDatabase();
            // A null where clause deletes all rows, so the table is replaced wholesale with the
            // parsed list rather than merged by ssn_id.
            int delSessions =  database.delete(TABLE_SESSIONS,null,null);
            Log.d("GetSessions","Deleted rows: "+delSessions);
            for(SessionsModel p:sessionsList){
                insertSessions(context, p);
            }
            dataBaseManager.close();
            database.close();
        } else {
            Log.e("HttpModel", "Couldn't get any data from the url");
        }
    }


    /**
     * Writes one row through the static database opened by retrieveSessionsAsync; the context
     * parameter is not used here.
     */
    public static void insertSessions(Context context, SessionsModel model){
        ContentValues values = new ContentValues();
        values.put(SSN_ID, model.getSsn_id());
        values.put(NAME,model.getName());
        values.put(DESCRIP,model.getDescription());
        values.put(ROOM,model.getRoom());
        values.put(DATE,model.getDate());
        values.put(START_TIME,model.getStartTime());
        values.put(END_TIME,model.getEndTime());
        values.put(SUB_INCLUDED,model.getSubIncluded());
        values.put(POSTER_SSN,model.getPoster_ssn());
        values.put(SEQ,model.getSeq());
        values.put(NETWORK,model.getNetwork());

        database.insert(TABLE_SESSIONS, null, values);

    }


    /**
     * Returns null when no row has this ssn_id; if several rows matched, the loop would leave the
     * last one. Only the columns up to sub_included are mapped, and sub_included is true only for
     * exactly 1.
     */
    public static SessionsModel getById(Context context, int ssnid){
        String query = "select * from "+TABLE_SESSIONS+" where ssn_id="+ssnid;
        SessionsModel model = null;
        // A local manager and database shadow the static fields, so this lookup leaves the shared
        // handles untouched.
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();
        Cursor cursor =  database.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            do {
                model = new SessionsModel();

                model.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
                model.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                model.setDescription(cursor.getString(cursor.getColumnIndex(DESCRIP)));
                model.setRoom(cursor.getString(cursor.getColumnIndex(ROOM)));
                model.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
                model.setStartTime(cursor.getDouble(cursor.getColumnIndex(START_TIME)));
                model.setEndTime(cursor.getDouble(cursor.getColumnIndex(END_TIME)));
                model.setSub_included(cursor.getInt(cursor.getColumnIndex(SUB_INCLUDED))==1);

            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();
        return model;
    }


}
