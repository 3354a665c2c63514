/*
 * Loads conference documents either from the local database with a caller-supplied SQL query or
 * straight from the web API for the user's affiliation, returning both as lists of DocumentsModel.
 */
package com.renviro.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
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

public class DocumentQuery {
    private static final String NAME = "name";
    private static final String URL = "url";


    /**
     * Reassigned by each call to getDocumentDetails; documentModel holds only the latest row,
     * while the list gets a new object per row.
     */
    static SQLiteDatabase database;
    static  DataBaseManager dataBaseManager;
    static DocumentsModel documentModel;

    /**
     * The query must select columns called name and url; no other column is read, so in_app stays
     * at its default for rows from the database. A query with no matches gives an empty list.
     */
    public static ArrayList<DocumentsModel> getDocumentDetails(Context context, String query) {
        ArrayList<DocumentsModel> documentModels = new ArrayList<DocumentsModel>();
        dataBaseManager = new DataBaseManager(context);

        dataBaseManager.getReadableDatabase();
        database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()){
            do {
                documentModel = new DocumentsModel();
                documentModel.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                documentModel.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
                documentModels.add(documentModel);
            }while (cursor.moveToNext());

        }
        cursor.close();
        dataBaseManager.close();
        return documentModels;
    }

    /**
     * Makes a blocking request for the documents of the stored affiliation and maps each element's
     * fname to name and url to url. Any failure, such as a null reply, text that isn't a JSON
     * array or an element without fname or url, is logged and ends the loop, so documents parsed
     * before it are still returned.
     */
    public static ArrayList<DocumentsModel> retrieveSynchronously(Context context) {
        ArrayList<DocumentsModel> docs = new ArrayList<>();
        try {
            Config config = Config.getInstance(context);
            HttpModel httpModel = new HttpModel();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("assoc_id", config.assocId) );
            params.add(new BasicNameValuePair("api_key", config.apiKey));
            params.add(new BasicNameValuePair("conf_id", config.confId));
            params.add(new BasicNameValuePair("aff_id", Integer.toString(PreferenceStore.getAffId(context))));

            CommonPlist plist = CommonPlist.getInstance(context);

            String result = httpModel.getRequest(plist.apiUrl + plist.documents, HttpModel.GET, params);
            result.replace("'", "''");
            Log.d("retrieveDocuments", "Response: " + result);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                DocumentsModel newDoc = new DocumentsModel();
                newDoc.setName(object.getString("fname"));
                newDoc.setUrl(object.getString("url"));

                // in_app is optional; without it the model keeps its default.
                if(object.has("in_app")){
                    newDoc.setIn_app(object.getBoolean("in_app"));
                }

                docs.add(newDoc);
            }

            } catch(Exception e) {
                Log.e("retrieveDocuments", "error fetching schedule: " + e.getMessage(), e);
            }

        return docs;
    }


}
