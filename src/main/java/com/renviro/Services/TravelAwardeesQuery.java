/*
 * Downloads the travel awardee list from the server and rewrites the local travel_awardees table,
 * and also maps SQL query results back into TravelAwardeesModel lists. The endpoint is
 * CommonPlist.apiUrl plus travelAwardees, and the assoc, conference and key parameters come from
 * Config. The JSON is parsed completely before the database is touched, so a parse failure leaves
 * the old rows in place. The download and insertTravelAwardees share the static dataBaseManager and
 * database fields, so insertTravelAwardees writes through the handle retrieveTravelAwadeesAsync
 * opened; reads open a handle of their own. GetTravelAwardees runs the download off the main thread.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AffiliatesModel;
import com.renviro.DatabaseModel.TravelAwardeesModel;
import com.renviro.Http.HttpModel;
import com.renviro.LandingPageActivity;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelAwardeesQuery {

    /**
     * Set by retrieveTravelAwadeesAsync, so an insert uses the handle that download opened.
     */
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;

    /**
     * Reassigned for every cursor row, so after a query it holds only the last model built.
     */
    static TravelAwardeesModel travelAwardeesModel;

    /**
     * These table and column names are used both by the read path and by the insert path, so
     * renaming one changes both sides.
     */
    private static final String TABLE_TRAVEL_AWARDEES = "travel_awardees";
    private static final String AFF_ID = "aff_id";
    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String TITLE = "jtitle";
    private static final String COMPANY = "company";
    private static final String EMAIL = "email";
    private static final String DESIGNATION = "desig";
    private static final String BIOGRAPHY = "biography";
    private static final String IS_SPEAKER = "is_speaker";

    /**
     * Runs the caller's SQL as given, and the result is expected to contain every column named
     * above. No rows gives an empty list, never null.
     */
    public static ArrayList<TravelAwardeesModel> getTravelAwardeesDetails(Context context,
            String queryString) {

        ArrayList<TravelAwardeesModel> travelAwardeesModelArrayList = new ArrayList<TravelAwardeesModel>();
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();
        Cursor cursor = database.rawQuery(queryString,
                null);
        // moveToFirst returns false on an empty result, which skips the loop entirely.
        if (cursor.moveToFirst()) {
            do {
                // Build a model from the current cursor row
                travelAwardeesModel = new TravelAwardeesModel();
                travelAwardeesModel.setAff_Id(cursor.getInt(cursor
                        .getColumnIndex(AFF_ID)));
                travelAwardeesModel.setFname(cursor.getString(cursor
                        .getColumnIndex(FIRST_NAME)));
                travelAwardeesModel.setLname(cursor.getString(cursor
                        .getColumnIndex(LAST_NAME)));
                travelAwardeesModel.setJtitle(cursor.getString(cursor
                        .getColumnIndex(TITLE)));
                travelAwardeesModel.setCompany(cursor.getString(cursor
                        .getColumnIndex(COMPANY)));
                travelAwardeesModel.setDesig(cursor.getString(cursor
                        .getColumnIndex(DESIGNATION)));
                travelAwardeesModel.setBiography(cursor.getString(cursor
                        .getColumnIndex(BIOGRAPHY)));
                int speaker= cursor.getInt(cursor
                        .getColumnIndex(IS_SPEAKER));
                // The flag is stored as an integer, and only exactly 1 means true. For example, 0
                // or 2 both give false.
                if(speaker == 1){
                    travelAwardeesModel.setIs_speaker(true);
                }else{
                    travelAwardeesModel.setIs_speaker(false);
                }
                // Add the model to the list
                travelAwardeesModelArrayList.add(travelAwardeesModel);
            } while (cursor.moveToNext());
        }
        // Both the cursor and the manager are closed before returning, so the returned models are
        // plain objects with no link to the database.
        cursor.close();
        dataBaseManager.close();
        return travelAwardeesModelArrayList;
    }

    /**
     * Runs the network request, parsing and table rewrite in sequence on the calling thread,
     * because getRequest returns the body as a String. GetTravelAwardees is what moves this work
     * to a background thread.
     */
    public static void retrieveTravelAwadeesAsync(Context context) {

        // Keyed by aff_id so that each affiliate becomes one row. If the response lists aff_id 7
        // twice, the second entry's fields overwrite the first and only one row is inserted.
        Map<Integer, AffiliatesModel> map = new HashMap<Integer, AffiliatesModel>();
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("assoc_id", config.assocId));
        nameValuePairs.add(new BasicNameValuePair("conf_id", config.confId));
        nameValuePairs.add(new BasicNameValuePair("api_key", config.apiKey));

        CommonPlist common = CommonPlist.getInstance(context);
        String url = common.apiUrl + common.travelAwardees;

        // A null response means nothing was received, and the else branch only logs, leaving the
        // table untouched.
        String response = httpModel.getRequest(url, HttpModel.GET, nameValuePairs);

        // try to parse JSON
        if (response != null) {
            response.replace("'", "''");
            Log.d("Response: ", response);
            // getInt and getString throw JSONException on a missing key as well as on malformed
            // JSON. Returning here happens before the delete, so one bad entry keeps all the
            // existing rows.
            try {
                // Get Array of JSON
                JSONArray jsonArray = new JSONArray(response);

                // Extracting the JSON Array into Individual
                // JSON
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Integer aff_id = jsonObject.getInt("aff_id");
                    AffiliatesModel model = map.get(aff_id);
                    if (model == null) {
                        model = new AffiliatesModel();
                        model.setAff_Id(aff_id);
                        map.put(aff_id, model);
                    }

                    model.setFname(jsonObject.getString("fname"));
                    model.setLname(jsonObject.getString("lname"));
                    model.setJtitle(jsonObject.getString("jtitle"));
                    model.setCompany(jsonObject.getString("company"));
                    model.setEmail(jsonObject.getString("email"));
                    model.setDesig(jsonObject.getString("desig"));
                    model.setBiography(jsonObject.getString("biography"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            dataBaseManager = new DataBaseManager(context);
            database = dataBaseManager.getWritableDatabase();
            // Delete All Rows
            int count = database.delete(TABLE_TRAVEL_AWARDEES, null, null);
            Log.d("GetTravelAwardees", "Deleted rows: " + count);

            // HashMap iteration order is unspecified, so the insertion order does not follow the
            // order of the response.
            for (AffiliatesModel model : map.values()) {
                insertTravelAwardees(context,model);
            }
            dataBaseManager.close();
            database.close();
        } else {
            Log.e("HttpModel", "Couldn't get any data from the url");

        }
    }

    /**
     * Has no database handle of its own and inserts through the static database field. It must
     * only run after retrieveTravelAwadeesAsync has opened that handle and before the handle is
     * closed.
     */
    public static void insertTravelAwardees(Context context, AffiliatesModel model) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(AFF_ID, model.getAff_id());
        values.put(FIRST_NAME, model.getFname());
        values.put(LAST_NAME, model.getLname());
        values.put(TITLE, model.getJtitle());
        values.put(COMPANY, model.getCompany());
        values.put(EMAIL, model.getEmail());
        values.put(DESIGNATION, model.getDesig());
        values.put(BIOGRAPHY, model.getBiography());

        database.insert(TABLE_TRAVEL_AWARDEES, null, values);
    }

    /**
     * The constructor accepts a LandingPageActivity but keeps it only as a Context, which is all
     * the retrieval needs.
     */
    public static class GetTravelAwardees extends AsyncTask<Void, Void, Void> {

        final Context context;

        public GetTravelAwardees(LandingPageActivity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The whole download and rewrite happens here on the task's worker thread, and the
            // task returns no result.
            TravelAwardeesQuery.retrieveTravelAwadeesAsync(context);

            return null;
        }

    }
}
