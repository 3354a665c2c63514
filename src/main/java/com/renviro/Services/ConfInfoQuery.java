/*
 * Keeps a local SQLite copy of the conference's details and its sub-type colour map, refreshed
 * from the web API and read back as a ConfInfoModel. retrieveInfoAsync fetches and parses the
 * info, and only after a usable reply clears conf_info and hands off to insertInfo, which also
 * rewrites sub_type_colors. updateConfVersion fetches just the version number and patches the
 * stored row. Both writers open the shared static database before their helper uses it and close
 * it afterwards, while getInfo opens its own local connection.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.Http.HttpModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfInfoQuery {
    /**
     * Column names of the conference table; getInfo looks values up by these names, so they have
     * to match the schema.
     */
    private static final String TABLE_INFO = "conf_info";
    private static final String CONF_ID = "conf_id";
    private static final String NAME = "name";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String DATA_VERSION = "data_version";
    private static final String FLOOR_PLAN = "floor_plan_pdf";

    //Pertaining to the Sub Type Colours
    private static final String TABLE_SUB_TYPE_COLORS = "sub_type_colors";
    private static final String SUB_TYPE = "sub_type";
    private static final String COLOR = "color";


    /**
     * A public writer opens these and its private helper writes through them, so insertInfo and
     * insertConfVersion only work between that open and the close.
     */
    static SQLiteDatabase database;
    static DataBaseManager dataBaseManager;

    /**
     * Runs the HTTP request on the calling thread. The request carries the association id,
     * conference id and API key from Config.
     */
    public static void retrieveInfoAsync (Context context) {

        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId) );
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));

        CommonPlist plist = CommonPlist.getInstance(context);

        String result = httpModel.getRequest(plist.apiUrl+plist.info, HttpModel.GET, params);
        Gson gson = new GsonBuilder().create();
        // A response that is null, not a JSON object or an error reply without the conference's
        // name leaves the cached info as it is.
        ConfInfoModel currInfo;
        try {
            currInfo = gson.fromJson(result, ConfInfoModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (currInfo == null || currInfo.getName() == null) return;

        // The old row is deleted only once a usable reply is in hand, so the delete and the insert
        // that follows replace the cached info together.
        dataBaseManager = new DataBaseManager(context);
        database = dataBaseManager.getWritableDatabase();
        int deleted = database.delete(TABLE_INFO, null, null);
        Log.d("GetInfo", "Deleted rows: "+Integer.toString(deleted));
        if (currInfo != null) insertInfo(context, currInfo);
        dataBaseManager.close();
        database.close();

    }


    private static void insertInfo(Context context, ConfInfoModel info) {
        Config config = Config.getInstance(context);
        ContentValues row = new ContentValues();
        // The configured confId becomes the row key and must parse as an int, or parseInt throws.
        row.put(CONF_ID, Integer.parseInt(config.confId));
        row.put(NAME, info.getName());
        row.put(START_DATE, info.getStart_date());
        row.put(END_DATE, info.getEnd_date());
        // The boolean goes into SQLite as 1 or 0, which getInfo turns back into a boolean by
        // comparing the text to "1".
        row.put(FLOOR_PLAN, info.isFloorPlanEnabled());
        if (info.getData_version() != null) {
            row.put(DATA_VERSION, info.getData_version());

        }
        database.insert(TABLE_INFO, null , row);


        // The colour table is cleared on every info refresh, even when the reply has no colour
        // map, so colours from an earlier reply don't remain.
        database.delete(TABLE_SUB_TYPE_COLORS, null, null);
        if (info.getSubTypeColors() != null) {
            Iterator<String> subTypeIterator = info.getSubTypeColors().keySet().iterator();
            while (subTypeIterator.hasNext()) {
                String sub_type = subTypeIterator.next();
                String color = info.getSubTypeColors().get(sub_type);
                ContentValues subRow = new ContentValues();
                subRow.put(SUB_TYPE, sub_type);
                subRow.put(COLOR, color);
                database.insert(TABLE_SUB_TYPE_COLORS, null, subRow);
            }
        }
    }

    /**
     * Fetches only the data version and writes it into the stored info row. A null reply does
     * nothing; a reply that isn't JSON or lacks an integer version throws inside the try and is
     * only printed, leaving the table as it was.
     */
    public static void updateConfVersion (Context context) {

        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);
        CommonPlist plist = CommonPlist.getInstance(context);

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId) );
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));

        String result = httpModel.getRequest(plist.apiUrl+plist.version, HttpModel.GET, params);
        Log.d("Response: ", ""+result);

        if (result != null) {
            result.replace("'", "''");
            try {
                JSONObject object = new JSONObject(result);
                int version = object.getInt("version");

                dataBaseManager = new DataBaseManager(context);
                database = dataBaseManager.getWritableDatabase();
                insertConfVersion(context, version);
                dataBaseManager.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void insertConfVersion(Context context, int version) {
        Config config = Config.getInstance(context);
        ContentValues row = new ContentValues();
        row.put(DATA_VERSION, version);
        // Changes only the row whose conf_id is the configured conference; if no such row has been
        // stored yet, nothing is updated.
        database.update(TABLE_INFO, row, "conf_id="+Integer.parseInt(config.confId), null);
    }

    /**
     * Returns null when conf_info is empty. With several info rows, each pass replaces confInfo,
     * so the last row read wins.
     */
    public static ConfInfoModel getInfo(Context context) {
        ConfInfoModel confInfo = null;
        DataBaseManager dataBaseManager = new DataBaseManager(context);

        dataBaseManager.getReadableDatabase();
        SQLiteDatabase database = dataBaseManager.openDataBase();

        Cursor cursor = database.rawQuery("select * from " + TABLE_INFO, null);
        if (cursor.moveToFirst()){
            do {
                confInfo = new ConfInfoModel();
                confInfo.setConf_id(cursor.getInt(cursor.getColumnIndex(CONF_ID)));
                confInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                confInfo.setStart_date(cursor.getString(cursor.getColumnIndex(START_DATE)));
                confInfo.setEnd_date(cursor.getString(cursor.getColumnIndex(END_DATE)));
                confInfo.setData_version(cursor.getInt(cursor.getColumnIndex(DATA_VERSION)));
                // A stored 1 gives true; a null value, or a table without the floor plan column,
                // gives false.
                if (cursor.getColumnIndex(FLOOR_PLAN) >= 0 && cursor.getString(cursor.getColumnIndex(FLOOR_PLAN)) != null) {
                    confInfo.setFloorPlanEnabled(cursor.getString(cursor.getColumnIndex(FLOOR_PLAN)).equals("1"));
                } else {
                    confInfo.setFloorPlanEnabled(false);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();

        Cursor subCursor = database.rawQuery("select " + SUB_TYPE + ", " + COLOR + " from " + TABLE_SUB_TYPE_COLORS, null);
        // Colours are attached only when an info row was found; with no colour rows the model's
        // colour map is left unset rather than empty.
        if (confInfo != null && subCursor.moveToFirst()) {
            Map<String, String> itemSubTypeColors = new HashMap<>();

            do {
                itemSubTypeColors.put(subCursor.getString(subCursor.getColumnIndex(SUB_TYPE)), subCursor.getString(subCursor.getColumnIndex(COLOR)));
            } while (subCursor.moveToNext());

            confInfo.setSub_type_colors(itemSubTypeColors);
        }

        subCursor.close();
        dataBaseManager.close();
        return confInfo;
    }


}
