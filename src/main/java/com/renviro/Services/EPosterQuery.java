/*
 * Fetches poster-type presentation material for the configured conference and stored affiliation
 * from the web API and maps each element to a DocumentsModel, without touching the local database.
 */
package com.renviro.Services;

import android.content.Context;
import android.util.Log;

import com.renviro.DatabaseModel.DocumentsModel;
import com.renviro.Http.HttpModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPosterQuery {
    /**
     * Blocks on the request. An error at any point is logged and the documents already parsed are
     * returned, so a failure partway gives a shorter list and a failure before the loop gives an
     * empty one.
     */
    public static ArrayList<DocumentsModel> retrieveSynchronously(Context context) {
        ArrayList<DocumentsModel> docs = new ArrayList<>();
        try {
            Config config = Config.getInstance(context);
            HttpModel httpModel = new HttpModel();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("assoc_id", config.assocId));
            params.add(new BasicNameValuePair("api_key", config.apiKey));
            params.add(new BasicNameValuePair("conf_id", config.confId));
            params.add(new BasicNameValuePair("aff_id", Integer.toString(PreferenceStore.getAffId(context))));
            // The sub_type[] key is sent twice, once per value, so one request asks for both
            // sub-types together.
            params.add(new BasicNameValuePair("sub_type[]", "PO"));
            params.add(new BasicNameValuePair("sub_type[]", "OP"));
            // Asks the server to add s_title to each element, which becomes the document name
            // below.
            params.add(new BasicNameValuePair("additional_fields", "s_title"));
            CommonPlist plist = CommonPlist.getInstance(context);

            String result = httpModel.getRequest(plist.apiUrl + plist.presentationMaterial, HttpModel.GET, params);
            result.replace("'", "''");
            Log.d("retrieveDocuments", "Response: " + result);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                DocumentsModel newDoc = new DocumentsModel();
                // The title is stored as the name
                if(object.has("s_title")) newDoc.setName(object.getString("s_title"));
                // Author name from first and last names
                if(object.has("fname") && object.has("lname")) newDoc.setAuthor(object.getString("fname") + " " + object.getString("lname"));
                // url is the one required field: an element without it throws and stops the loop
                // there.
                newDoc.setUrl(object.getString("url"));

                //In App attribute
                if (object.has("in_app")){
                    newDoc.setIn_app(object.getBoolean("in_app"));
                }
                //Abstract ID
                if (object.has("abstract_id")) {
                    newDoc.setAbstractId(object.getInt("abstract_id"));
                }

                docs.add(newDoc);
            }

        } catch (Exception e) {
            Log.e("retrieveDocuments", "error fetching schedule: " + e.getMessage(), e);
        }

        return docs;
    }
}
