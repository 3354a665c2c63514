/*
 * Refreshes the attendee side of the shared affiliates table from the attendee-list service.
 * retrieveAttendeesAsync fetches the reply and either stores the server's error message or parses
 * an array into a map keyed by aff_id. It then clears is_attendee on every row and upserts each
 * parsed attendee through insertAffiliates, which writes via the static database handle set just
 * before. Unlike the speaker refresh in AffiliateQuery, rows are updated in place rather than
 * deleted, so speaker data already in the table is kept.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AffiliatesModel;
import com.renviro.Http.HttpModel;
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
import org.json.JSONTokener;

public class AttendeesQuery {

    static DataBaseManager dataBaseManager;
    /**
     * Set by retrieveAttendeesAsync just before the upsert loop and used by insertAffiliates; it
     * is not valid outside that sequence.
     */
    static SQLiteDatabase database;
    /**
     * Holds the server's err_msg from the last call, or "" when that call got no error reply.
     */
    public static String attendeesError = "";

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
     * The HTTP call blocks until it returns. A null reply or a JSON parse failure returns before
     * any row is changed, so the previous attendee flags survive.
     */
    public static void retrieveAttendeesAsync(Context context) {
        // attendees collected by id
        Map<Integer, AffiliatesModel> attendeesMap = new HashMap<Integer, AffiliatesModel>();

        // get the instance of the http service retriever
        HttpModel httpModel = new HttpModel();

        // build the url for the call
        Config config = Config.getInstance(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));
        // Extra fields for the service to return, joined by concatenation into one comma-separated
        // value.
        params.add(new BasicNameValuePair("additional_aff_fields", "jtitle,company,email,biography,desig,twitter," +
                "facebook,linkedin, instagram, city, state, country"));
        CommonPlist commonPlist = CommonPlist.getInstance(context);
        String urlString = commonPlist.apiUrl + commonPlist.attendeesList;

        // retrieve the JSON response
        String response = httpModel.getRequest(urlString, HttpModel.GET, params);
        // Cleared after the request and before parsing, so a null reply or a JSON error also
        // leaves it empty; only a parsed error object sets it.
        attendeesError = "";

        // parse http JSON response and populate the map
        if (response != null) {
            // The result is discarded, so response is unchanged.
            response.replace("'", "''");
            Log.d("Response: ", response);
            try {
                // nextValue reads just the first value to learn its type; the branches below parse
                // the full text again.
                Object json = new JSONTokener(response).nextValue();
                // An object reply is treated as an error payload. No rows are parsed, and the
                // attendee flags are left as they are.
                if (json instanceof JSONObject) //Json error response has "err_msg"
                {
                    JSONObject errorJson = new JSONObject(response);
                    // A missing err_msg throws here, and the catch then returns with
                    // attendeesError still empty.
                    attendeesError = errorJson.getString("err_msg");
                    return;
                } else if (json instanceof JSONArray) {
                    JSONArray aff = new JSONArray(response);

                    for (int i = 0; i < aff.length(); ++i) {
                        JSONObject rec = aff.getJSONObject(i);
                        // get required info
                        Integer aff_id = rec.getInt("aff_id");

                        // retrieve the data struct
                        AffiliatesModel affiliatesModel = attendeesMap.get(aff_id);
                        if (affiliatesModel == null) {
                            affiliatesModel = new AffiliatesModel();
                            affiliatesModel.setAff_Id(aff_id);
                            attendeesMap.put(aff_id, affiliatesModel);
                        }

                        // retrieve the data
                        affiliatesModel.setFname(rec.getString("fname"));
                        affiliatesModel.setLname(rec.getString("lname"));
                        affiliatesModel.setJtitle(rec.getString("jtitle"));
                        affiliatesModel.setCompany(rec.getString("company"));
                        affiliatesModel.setBiography(rec.getString("biography"));
                        affiliatesModel.setDesig(rec.getString("desig"));
                        affiliatesModel.setEmail(rec.getString("email"));
                        // new_member is optional and defaults to false when absent. getBoolean
                        // accepts a boolean or the strings "true" and "false", and throws on
                        // anything else.
                        affiliatesModel.setIs_new_member(rec.has("new_member") ? rec.getBoolean("new_member") : false);
                        affiliatesModel.setTwitter(rec.getString("twitter"));
                        affiliatesModel.setFacebook(rec.getString("facebook"));
                        affiliatesModel.setLinkedin(rec.getString("linkedin"));
                        affiliatesModel.setInstagram(rec.getString("instagram"));
                        affiliatesModel.setCity(rec.getString("city"));
                        affiliatesModel.setState(rec.getString("state"));
                        affiliatesModel.setCountry(rec.getString("country"));
                        affiliatesModel.setComm_member(rec.getString("comm_member"));
                        // Only is_attendee is set here; insertAffiliates never writes is_speaker,
                        // so an existing row keeps its stored speaker flag.
                        affiliatesModel.setIs_attendee(true);
                    }
                }

            } catch (JSONException e) {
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
        ContentValues cv = new ContentValues();
        // Resets the flag on every row before the loop re-marks current attendees; doing this
        // after the loop would clear the fresh flags too. For example, someone on the last list
        // but not on this one keeps their row with is_attendee false.
        cv.put(IS_ATTENDEE, false);
        database.update(TABLE_AFFILIATES, cv, null, null);
        for (AffiliatesModel attendee : attendeesMap.values()) {
            insertAffiliates(context, attendee);
        }
        dataBaseManager.close();
        database.close();
    }

    /**
     * Upserts one attendee: it updates the row whose aff_id matches and inserts a new row only
     * when no row was updated. The where text is built from the integer id, so aff_id 42 gives
     * aff_id=42, because a char appended to a String adds that character.
     */
    private static void insertAffiliates(Context context, AffiliatesModel affiliatesModel) {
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

        // update the record and add a new one if not found
        int updatedRows = database.updateWithOnConflict(TABLE_AFFILIATES, cv, AFF_ID + '=' + affiliatesModel.getAff_id(), null, SQLiteDatabase.CONFLICT_IGNORE);
        if (updatedRows == 0) {
            database.insert(TABLE_AFFILIATES, null, cv);
        }
    }
}
