/*
 * Downloads the people attached to abstracts, with their roles, and replaces the local
 * participants table with them. retrieveParticipantsAsync parses the whole reply into a list
 * first, then clears the table and inserts each row through insertParticipants, which writes
 * through the shared static database. GetParticipants runs that refresh on an AsyncTask background
 * thread.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.ParticipantsModel;
import com.renviro.Http.HttpModel;
import com.renviro.LandingPageActivity;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsQuery {

    private static final String TABLE_PARTICIPANTS = "participants";
    private static final String ABSTRACT_ID = "abstract_id";
    private static final String AFF_ID = "aff_id";
    private static final String ROLE_UID = "role_uid";
    private static final String ROLE = "role";
    private static final String S_STAT = "s_stat";
    private static final String S_TITLE = "s_title";
    private static final String SEQ = "seq";
    private static final String KEYWORDS = "keywords";
    private static final String CO_AUTHORS = "co_authors";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";

    /**
     * Opened by retrieveParticipantsAsync before insertParticipants uses it and closed afterwards;
     * insertParticipants has no connection of its own.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;

    /**
     * Runs the request on the calling thread; GetParticipants is what moves it off the main
     * thread. A null reply is logged and leaves the table alone.
     */
    public static void retrieveParticipantsAsync(Context context) {
        List<ParticipantsModel> participants = new ArrayList<>();
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);

        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));

        CommonPlist plist = CommonPlist.getInstance(context);
        String result = httpModel.getRequest(plist.apiUrl + plist.abstractSpeakers, HttpModel.GET, params);
        if (result != null) {
            result.replace("'", "''");
            Log.d("Response: ", result);
            JSONArray array;
            try {
                array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ParticipantsModel currPart = new ParticipantsModel();
                    // abstract_id, aff_id, role_uid and role are required: if an element lacks
                    // one, getInt or getString throws JSONException, the method returns, and the
                    // stored table is kept because nothing has been deleted yet.
                    currPart.setAbstract_id(object.getInt("abstract_id"));
                    currPart.setAff_id(object.getInt("aff_id"));
                    currPart.setRole_uid(object.getInt("role_uid"));
                    currPart.setRole(object.getString("role"));

                    // Optional fields fall back to defaults, so an element without s_title gets
                    // "", one without seq gets 0 and one without start_time gets 0.0.
                    currPart.setS_stat(object.optString("s_stat", ""));

                    currPart.setS_title(object.optString("s_title", ""));

                    currPart.setSeq(object.optInt("seq", 0));

                    currPart.setKeywords(object.optString("keywords", ""));

                    currPart.setCo_authors(object.optString("co_authors", ""));

                    currPart.setStart_time(object.optDouble("start_time", 0.0));

                    currPart.setEnd_time(object.optDouble("end_time", 0.0));

                    participants.add(currPart);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Clearing happens only after every element has parsed, so a reply that fails partway
            // leaves the previous participants in place.
            dataBaseManager = new DataBaseManager(context);
            database = dataBaseManager.getWritableDatabase();
            int deleted = database.delete(TABLE_PARTICIPANTS, null, null);
            Log.d("GetParticipants", "Deleted rows: " + Integer.toString(deleted));
            for (ParticipantsModel participantsModel : participants) {
                insertParticipants(context, participantsModel);
            }
            dataBaseManager.close();
            database.close();
        }
        else {
            Log.e("HttpModel", "Couldn't get any data from the url");
        }
    }

    /**
     * Expects database to be open already. Every field is written, so for participants parsed
     * above the optional values appear as empty strings or zeros rather than NULL.
     */
    public static void insertParticipants(Context context, ParticipantsModel participant) {
        ContentValues row = new ContentValues();

        row.put(ABSTRACT_ID, participant.getAbstract_id());
        row.put(AFF_ID, participant.getAff_id());
        row.put(ROLE_UID, participant.getRole_uid());
        row.put(ROLE, participant.getRole());
        row.put(S_STAT, participant.getS_stat());
        row.put(S_TITLE, participant.getS_title());
        row.put(SEQ, participant.getSeq());
        row.put(KEYWORDS, participant.getKeywords());
        row.put(CO_AUTHORS, participant.getCo_authors());
        row.put(START_TIME, participant.getStart_time());
        row.put(END_TIME, participant.getEnd_time());

        database.insert(TABLE_PARTICIPANTS, null, row);

    }

    /**
     * Background wrapper that runs the full refresh in doInBackground and returns nothing; the
     * activity is kept as the Context for the request and the database.
     */
    public static class GetParticipants extends AsyncTask<Void, Void, Void> {
        final Context context;

        public GetParticipants(LandingPageActivity landingPageActivity) {
            this.context = landingPageActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            retrieveParticipantsAsync(context);
            return null;
        }
    }
}
