/*
 * Keeps the local affiliates table in step with the speakers web service and reads that table back
 * as AffiliatesModel lists. retrieveAffiliatesAsync fetches and parses a JSON array into a map
 * keyed by aff_id, empties the table, and then writes each entry through insertAffiliates.
 * insertAffiliates writes through the static database handle the refresh opens just before it, so
 * it only works inside that sequence.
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

/**
 * Reads affiliates from the local table and refreshes that table from the speakers web service.
 * The static database fields belong to the refresh and its inserts; each read opens its own.
 */
public class AffiliateQuery {

    /**
     * Column names in the affiliates table, used both for cursor lookups and as ContentValues
     * keys; TITLE is the jtitle column.
     */
    private static final String FIRST_NAME = "fname";
    private static final String LAST_NAME = "lname";
    private static final String DESIGNATION = "desig";
    private static final String TITLE = "jtitle";
    private static final String COMPANY = "company";
    private static final String BIOGRAPHY = "biography";
    private static final String IS_SPEAKER = "is_speaker";
    private static final String IS_ATTENDEE = "is_attendee";
    private static final String IS_NEW_MEMBER = "new_member";
    private static final String EMAIL = "email";
    private static final String AFF_ID = "aff_id";
    private static final String TABLE_AFFILIATES = "affiliates";
    private static final String TWITTER = "twitter";
    private static final String FACEBOOK = "facebook";
    private static final String LINKEDIN = "linkedin";
    private static final String INSTAGRAM = "instagram";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String COUNTRY = "country";
    private static final String COMM_MEMBER = "comm_member";

    /**
     * Scratch reference shared by both read loops; each row gets a new instance before it is
     * added.
     */
    static AffiliatesModel affiliatesModel;
    static DataBaseManager dataBaseManager;
    static SQLiteDatabase database;

    /**
     * Maps every row of the caller's query to a model, without reading email or is_attendee back.
     * A flag counts as set only when the stored value is exactly 1, so 2 reads as false here,
     * unlike the > 0 test in getSpeakersDetails.
     */
    public static ArrayList<AffiliatesModel> getAffiliatesDetails(Context context, String selectQuery) {

        ArrayList<AffiliatesModel> affiliatesModels = new ArrayList<AffiliatesModel>();
        // These locals shadow the static helper and handle, so a read never replaces the handle
        // that insertAffiliates writes through.
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {

            do {
                affiliatesModel = new AffiliatesModel();
                affiliatesModel.setAff_Id(cursor.getInt(cursor.getColumnIndex(AFF_ID)));
                affiliatesModel.setFname(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
                affiliatesModel.setLname(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
                affiliatesModel.setDesig(cursor.getString(cursor.getColumnIndex(DESIGNATION)));
                affiliatesModel.setJtitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                affiliatesModel.setCompany(cursor.getString(cursor.getColumnIndex(COMPANY)));
                affiliatesModel.setBiography(cursor.getString(cursor.getColumnIndex(BIOGRAPHY)));
                affiliatesModel.setIs_new_member(cursor.getInt(cursor.getColumnIndex(IS_NEW_MEMBER)) == 1);
                affiliatesModel.setIs_speaker(cursor.getInt(cursor.getColumnIndex(IS_SPEAKER)) == 1);
                affiliatesModel.setTwitter(cursor.getString(cursor.getColumnIndex(TWITTER)));
                affiliatesModel.setFacebook(cursor.getString(cursor.getColumnIndex(FACEBOOK)));
                affiliatesModel.setLinkedin(cursor.getString(cursor.getColumnIndex(LINKEDIN)));
                affiliatesModel.setInstagram(cursor.getString(cursor.getColumnIndex(INSTAGRAM)));
                affiliatesModel.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                affiliatesModel.setState(cursor.getString(cursor.getColumnIndex(STATE)));
                affiliatesModel.setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
                affiliatesModel.setComm_member(cursor.getString(cursor.getColumnIndex(COMM_MEMBER)));
                affiliatesModels.add(affiliatesModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();

        return affiliatesModels;
    }

    /**
     * Returns one model per row with only is_speaker filled in, so the list size equals the row
     * count and every other field is left unset.
     */
    public static ArrayList<AffiliatesModel> getSpeakersDetails(Context context, String selectQuery) {

        ArrayList<AffiliatesModel> affiliatesModels = new ArrayList<AffiliatesModel>();
        DataBaseManager dataBaseManager = new DataBaseManager(context);
        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(selectQuery, null);
        // A fresh cursor sits before the first row, so moveToNext lands on row 0 just as
        // moveToFirst would; an empty result gives an empty list.
        if (cursor.moveToNext()) {

            do {
                affiliatesModel = new AffiliatesModel();
                affiliatesModel.setIs_speaker(cursor.getInt(cursor.getColumnIndex(IS_SPEAKER)) > 0);
                affiliatesModels.add(affiliatesModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dataBaseManager.close();

        return affiliatesModels;
    }

    /**
     * GetAffiliates calls this from doInBackground. A null reply or any JSON error returns before
     * the table is touched, so the previous rows stay in place; only a fully parsed reply replaces
     * them.
     */
    public static void retrieveAffiliatesAsync(Context context) {
        // affiliates collected by id
        Map<Integer, AffiliatesModel> affiliatesMap = new HashMap<Integer, AffiliatesModel>();

        // get the instance of the http service retriever
        HttpModel httpModel = new HttpModel();

        // build the url for the call
        Config config = Config.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));
        params.add(new BasicNameValuePair("additional_aff_fields", "jtitle,company,email,biography,desig,twitter,facebook,linkedin,instagram,city,state,country"));
        CommonPlist commonPlist = CommonPlist.getInstance(context);
        String urlString = commonPlist.apiUrl + commonPlist.speakers;

        // retrieve the JSON response
        String response = httpModel.getRequest(urlString, HttpModel.GET, params);

        // parse http JSON response and populate the map
        JSONArray aff;
        if (response != null) {
            // Strings are immutable and the result is discarded, so response is unchanged.
            response.replace("'", "''");
            Log.d("Response: ", response);
            try {
                // The reply must be a top-level JSON array; an object or other text throws
                // JSONException, which the catch below turns into an early return.
                aff = new JSONArray(response);

                for (int i = 0; i < aff.length(); ++i) {
                    JSONObject rec = aff.getJSONObject(i);
                    // get required info
                    Integer aff_id = rec.getInt("aff_id");

                    // retrieve the data struct
                    AffiliatesModel affiliatesModel = affiliatesMap.get(aff_id);
                    // A repeated aff_id reuses the same model, so later records overwrite earlier
                    // ones and each id yields one row. For example, two records with aff_id 7
                    // leave one entry holding the second record's values.
                    if (affiliatesModel == null) {
                        affiliatesModel = new AffiliatesModel();
                        affiliatesModel.setAff_Id(aff_id);
                        affiliatesMap.put(aff_id, affiliatesModel);
                    }

                    // retrieve the data
                    affiliatesModel.setFname(rec.getString("fname"));
                    affiliatesModel.setLname(rec.getString("lname"));
                    // This desig value is overwritten by the jtitle call below, so the model ends
                    // up holding jtitle.
                    affiliatesModel.setJtitle(rec.getString("desig"));
                    affiliatesModel.setCompany(rec.getString("company"));
                    affiliatesModel.setBiography(rec.getString("biography"));
                    affiliatesModel.setDesig(rec.getString("desig"));
                    affiliatesModel.setJtitle(rec.getString("jtitle"));
                    affiliatesModel.setEmail(rec.getString("email"));
                    affiliatesModel.setTwitter(rec.getString("twitter"));
                    affiliatesModel.setFacebook(rec.getString("facebook"));
                    affiliatesModel.setLinkedin(rec.getString("linkedin"));
                    affiliatesModel.setInstagram(rec.getString("instagram"));
                    affiliatesModel.setCity(rec.getString("city"));
                    affiliatesModel.setState(rec.getString("state"));
                    affiliatesModel.setCountry(rec.getString("country"));
                    affiliatesModel.setComm_member(rec.getString("comm_member"));
                    // Every record from this endpoint is marked as a speaker; the attendee and
                    // new-member flags are not set in this loop.
                    affiliatesModel.setIs_speaker(true);
                }

            } catch (JSONException e) {
                // Returning here skips the delete below, so a malformed reply leaves the existing
                // table unchanged.
                e.printStackTrace();
                return;
            }
        } else {
            Log.e("HttpModel", "Couldn't get any data from the url");
            return;
        }

        // insert the data objects in the database
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();
        // A null where clause removes all rows, including rows the AttendeesQuery refresh writes
        // to this same table; the returned count is only logged.
        int del = database.delete(TABLE_AFFILIATES, null, null);
        Log.d("GetAffiliates", "Deleted rows: " + del);
        // The map holds one model per aff_id and the table was just emptied, so each insert adds a
        // fresh row.
        for (AffiliatesModel affiliate : affiliatesMap.values()) {
            insertAffiliates(context, affiliate);
        }
        dataBaseManager.close();
        database.close();
    }

    /**
     * Runs retrieveAffiliatesAsync off the UI thread; it returns no result and defines no
     * post-execute step.
     */
    public static class GetAffiliates extends AsyncTask<Void, Void, Void> {
        final Context context;
        public GetAffiliates(LandingPageActivity landingPageActivity)
        {
            context = landingPageActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AffiliateQuery.retrieveAffiliatesAsync(context);
            return null;
        }
    }

    /**
     * Writes one model as a new row through the static database field, which only
     * retrieveAffiliatesAsync opens in this class, so that handle must already be open and
     * writable; the context argument is unused. This is a plain insert, so unique aff_id rows
     * depend on the table having been emptied first.
     */
    public static void insertAffiliates(Context context, AffiliatesModel affiliatesModel) {
        // Get the values from the model
        ContentValues cv = new ContentValues();
        cv.put(AFF_ID, affiliatesModel.getAff_id());
        cv.put(FIRST_NAME, affiliatesModel.getFname());
        cv.put(LAST_NAME, affiliatesModel.getLname());
        cv.put(DESIGNATION, affiliatesModel.getDesig());
        cv.put(TITLE, affiliatesModel.getJtitle());
        cv.put(COMPANY, affiliatesModel.getCompany());
        cv.put(EMAIL, affiliatesModel.getEmail());
        cv.put(BIOGRAPHY, affiliatesModel.getBiography());
        cv.put(IS_SPEAKER, affiliatesModel.getIs_speaker());
        cv.put(IS_ATTENDEE, affiliatesModel.getIs_attendee());
        cv.put(IS_NEW_MEMBER, affiliatesModel.getIs_new_member());
        cv.put(TWITTER, affiliatesModel.getTwitter());
        cv.put(FACEBOOK, affiliatesModel.getFacebook());
        cv.put(LINKEDIN, affiliatesModel.getLinkedin());
        cv.put(INSTAGRAM, affiliatesModel.getInstagram());
        cv.put(CITY, affiliatesModel.getCity());
        cv.put(STATE, affiliatesModel.getState());
        cv.put(COUNTRY, affiliatesModel.getCountry());
        cv.put(COMM_MEMBER, affiliatesModel.getComm_member());
        database.insert(TABLE_AFFILIATES, null, cv);
    }


}
