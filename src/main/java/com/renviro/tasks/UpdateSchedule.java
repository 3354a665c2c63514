/*
 * Posts a schedule to the agenda endpoint as JSON and saves it to the local database when the
 * server's reply has a "success" key. update serializes the Schedule with Gson, adds account and
 * conference identifiers, and sends it with AsyncHttpClient. The response handler runs later and
 * reports to the optional callback.
 */
package com.renviro.tasks;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class UpdateSchedule {
    private static final String TAG = UpdateSchedule.class.getSimpleName();

    public static void update(final Context context, final Schedule schedule, final ReloadSchedule.ReloadScheduleCallback callback){
        // Field names become lower case with underscores. The cast needs the schedule to serialize
        // to a JSON object; a null schedule gives JsonNull and the cast throws.
        JsonObject scheduleJson = (JsonObject) new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().toJsonTree(schedule);

        Config config = Config.getInstance(context);
        CommonPlist commonPlist = CommonPlist.getInstance(context);

        //add some specific required parameters to the json
        scheduleJson.addProperty("assoc_id", config.assocId);
        scheduleJson.addProperty("api_key", config.apiKey);
        // confId is stored as a string but sent as a JSON number; a non-numeric value throws
        // NumberFormatException before any request is made.
        scheduleJson.addProperty("conf_id", Integer.parseInt(config.confId));
        scheduleJson.addProperty("aff_id", PreferenceStore.getAffId(context));


        try {
            AsyncHttpClient client = new AsyncHttpClient();

            StringEntity entity = new StringEntity(scheduleJson.toString());

            entity.setContentType("application/json");
            client.post(context, commonPlist.apiUrl + commonPlist.agenda, entity, "application/json", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    // The local save happens only when the reply has the "success" key, and a
                    // failed save is just logged.
                    try {
                        if(response.has("success")){
                            //save to local schedule db
                            schedule.saveToDb(context);
                        }
                    } catch (Exception e) {
                        Log.e("schedule", "error saving schedule data to server", e);
                    }

                    // onSuccess fires for any successful HTTP response, even when nothing was
                    // saved.
                    if(callback != null)
                        callback.onSuccess();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // This overload handles error bodies that are not JSON, and the next one
                    // handles JSON error bodies; both report onError.
                    Log.e("schedule", "error posting schedule data", t);

                    if(callback != null)
                        callback.onError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errResponse) {
                    Log.e("schedule", "error posting schedule data", t);
                    if(callback != null)
                        callback.onError();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If the entity cannot be built, the error is only logged and no callback method is
            // called.
            Log.e("schedule", "error updating schedule", e);
        }
    }
}
