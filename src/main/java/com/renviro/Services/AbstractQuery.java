/*
 * Keeps the local abstracts table in step with the server and reads it back as AbstractsModel
 * lists. Each read method runs caller-supplied SQL and maps every row into a new model, filling
 * only the columns it reads; the two search methods build a LIKE query from one term and hand it
 * to getAbstractDetails. A refresh goes from GetAbstracts to retrieveAbstractsAsync, which fetches
 * JSON through HttpModel, parses all records, then deletes every row and calls insertAbstracts
 * once per record. insertAbstracts writes through the static database handle, so it only works
 * while that refresh has the handle open.
 */
package com.renviro.Services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AbstractsModel;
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

/**
 * Reads and rewrites the local abstracts table. The static database fields belong to the refresh
 * and its inserts; each read opens and closes a handle of its own.
 */
public class AbstractQuery {

	/**
	 * Table and column names; the column constants must match the columns the queries return,
	 * since each read looks them up by name.
	 */
	private static final String TABLE_ABSTRACTS = "abstracts";
	private static final String TABLE_PARTICIPANTS = "participants";
	private static final String TABLE_AFFILIATES = "affiliates";
	private static final String ABSTRACT_ID = "abstract_id";
	private static final String SUB_TYPE = "sub_type";
	private static final String TITLE = "title";
	private static final String SEQUENCE = "seq";
	private static final String POSTER_SEQUENCE = "poster_seq";
	private static final String KEYWORDS = "keywords";
	private static final String START_TIME = "start_time";
	private static final String CATEGORY = "category";
	private static final String SECOND_CATEGORY = "second_category";
	private static final String TYPE = "type";
	private static final String ROOM = "room";
	private static final String DATE = "date";
	private static final String END_TIME = "end_time";
	private static final String OPEN_BOARD = "open_board";
	private static final String CO_AUTHORS = "co_authors";
	private static final String FNAME = "fname";
	private static final String LNAME = "lname";
	private static final String SSN_ID = "ssn_id";

	/**
	 * Opened at the start of the write phase of retrieveAbstractsAsync and closed at its end;
	 * insertAbstracts uses database in between.
	 */
	static DataBaseManager dataBaseManager;
	static SQLiteDatabase database;
	/**
	 * Scratch reference rebound to a fresh model on every row of every read, so the returned lists
	 * never share one instance.
	 */
	static AbstractsModel abstractsModel;

	// Getting abstract details
	public static ArrayList<AbstractsModel> getAbstractDetails(Context context, String query) {
		// Runs the given SQL as is and turns each row into a model; the query must return every
		// column read below except co_authors, because getColumnIndex gives -1 for a missing
		// column and reading index -1 fails.
		ArrayList<AbstractsModel> abstractsDetails = new ArrayList<AbstractsModel>();
		DataBaseManager dataBaseManager = new DataBaseManager(context);
		dataBaseManager.getReadableDatabase();
		SQLiteDatabase database = dataBaseManager.openDataBase();
		
		Cursor cursor = database.rawQuery(query, null);
		// An empty result skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				abstractsModel = new AbstractsModel();
				abstractsModel.setAbstract_id(cursor.getInt(cursor
						.getColumnIndex(ABSTRACT_ID)));
				abstractsModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));
				abstractsModel.setType(cursor.getString(cursor
						.getColumnIndex(TYPE)));
				abstractsModel.setCategory(cursor.getString(cursor
						.getColumnIndex(CATEGORY)));
				abstractsModel.setSecond_category(cursor.getString(cursor
						.getColumnIndex(SECOND_CATEGORY)));
				abstractsModel.setTitle(cursor.getString(cursor
						.getColumnIndex(TITLE)));
                abstractsModel.setSeq(cursor.getInt(cursor
                        .getColumnIndex(SEQUENCE)));
				abstractsModel.setPoster_seq(cursor.getString(cursor
						.getColumnIndex(POSTER_SEQUENCE)));

				abstractsModel.setKeywords(cursor.getString(cursor
						.getColumnIndex(KEYWORDS)));

				abstractsModel.setRoom(cursor.getString(cursor
						.getColumnIndex(ROOM)));
				abstractsModel.setDate(cursor.getString(cursor
						.getColumnIndex(DATE)));

				abstractsModel.setStartTime(cursor.getDouble(cursor
						.getColumnIndex(START_TIME)));

				abstractsModel.setEndTime(cursor.getDouble(cursor
						.getColumnIndex(END_TIME)));

				abstractsModel.setSub_type(cursor.getString(cursor
						.getColumnIndex(SUB_TYPE)));

				// co_authors is read only when the query selects it, as the two search queries do;
				// otherwise the field keeps its default.
				if(cursor.getColumnIndex(CO_AUTHORS)>=0) {
					abstractsModel.setCo_authors(cursor.getString(cursor
							.getColumnIndex(CO_AUTHORS)));
				}

				// open_board is stored as an integer; only 1 maps to true, and any other value
				// maps to false.
				if (cursor.getInt(cursor
						.getColumnIndex(OPEN_BOARD)) == 1) {

					abstractsModel.setOpen_board(true);
				} else {

					abstractsModel.setOpen_board(false);
				}

				abstractsDetails.add(abstractsModel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dataBaseManager.close();
		return abstractsDetails;

	}

	// Getting abstract schedule details

	public static ArrayList<AbstractsModel> getAbstractScheduleDetails(Context context, String query, String... args) {
		// Same mapping as getAbstractDetails, but args are bound to the ? placeholders in query,
		// and keywords, seq and co_authors are not read, so they stay at their defaults.
		ArrayList<AbstractsModel> abstractsDetails = new ArrayList<AbstractsModel>();
		DataBaseManager dataBaseManager = new DataBaseManager(context);
		dataBaseManager.getReadableDatabase();
		SQLiteDatabase database = dataBaseManager.openDataBase();
		Cursor cursor = database.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			do {
				abstractsModel = new AbstractsModel();

				abstractsModel.setTitle(cursor.getString(cursor
						.getColumnIndex(TITLE)));

				abstractsModel.setStartTime(cursor.getDouble(cursor
						.getColumnIndex(START_TIME)));

				abstractsModel.setEndTime(cursor.getDouble(cursor
						.getColumnIndex(END_TIME)));
				abstractsModel.setType(cursor.getString(cursor
						.getColumnIndex(TYPE)));
				abstractsModel.setAbstract_id(cursor.getInt(cursor
						.getColumnIndex(ABSTRACT_ID)));
				abstractsModel.setRoom(cursor.getString(cursor
						.getColumnIndex(ROOM)));
				abstractsModel.setPoster_seq(cursor.getString(cursor
						.getColumnIndex(POSTER_SEQUENCE)));
				abstractsModel.setCategory(cursor.getString(cursor
						.getColumnIndex(CATEGORY)));
				abstractsModel.setSecond_category(cursor.getString(cursor
						.getColumnIndex(SECOND_CATEGORY)));
				abstractsModel.setDate(cursor.getString(cursor
						.getColumnIndex(DATE)));
				abstractsModel.setSub_type(cursor.getString(cursor
						.getColumnIndex(SUB_TYPE)));
				abstractsModel.setSsn_Id(cursor.getInt(cursor.getColumnIndex(SSN_ID)));

				if (cursor.getInt(cursor
						.getColumnIndex(OPEN_BOARD)) == 1) {

					abstractsModel.setOpen_board(true);
				} else {

					abstractsModel.setOpen_board(false);
				}
				abstractsDetails.add(abstractsModel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dataBaseManager.close();
		return abstractsDetails;

	}

	// Getting date details

	public static ArrayList<AbstractsModel> getDates(Context context, String query) {
		// Each row yields a model with only the date set; the list keeps the row order and any
		// duplicates the query returns.
		ArrayList<AbstractsModel> abstractsDetails = new ArrayList<AbstractsModel>();
		DataBaseManager dataBaseManager = new DataBaseManager(context);
		dataBaseManager.getReadableDatabase();
		SQLiteDatabase database = dataBaseManager.openDataBase();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				abstractsModel = new AbstractsModel();
				abstractsModel.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
				abstractsDetails.add(abstractsModel);
			} while (cursor.moveToNext());

		}
		cursor.close();
		dataBaseManager.close();
		return abstractsDetails;

	}

	// Getting type details from abstract

	public static ArrayList<AbstractsModel> getTypes(Context context, String query) {
		// Like getDates but for the type column: one model per row, with the other fields left
		// unset.
		ArrayList<AbstractsModel> abstractsDetails = new ArrayList<AbstractsModel>();
		DataBaseManager dataBaseManager = new DataBaseManager(context);
		dataBaseManager.getReadableDatabase();
		SQLiteDatabase database = dataBaseManager.openDataBase();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				abstractsModel = new AbstractsModel();
				abstractsModel.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
				abstractsDetails.add(abstractsModel);
			} while (cursor.moveToNext());

		}
		cursor.close();
		dataBaseManager.close();
		return abstractsDetails;

	}

	// Getting category details from abstract
	public static ArrayList<AbstractsModel> getCategory(Context context, String query) {
		ArrayList<AbstractsModel> abstractsDetails = new ArrayList<AbstractsModel>();
		DataBaseManager dataBaseManager = new DataBaseManager(context);
		dataBaseManager.getReadableDatabase();
		SQLiteDatabase database = dataBaseManager.openDataBase();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				abstractsModel = new AbstractsModel();
				abstractsModel.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
				abstractsDetails.add(abstractsModel);
			} while (cursor.moveToNext());

		}
		cursor.close();
		dataBaseManager.close();
		return abstractsDetails;

	}

	// Performs a search for titles and keywords etc..
	public static ArrayList<AbstractsModel> searchTitles(Context context, String queryString) {
		// Joins each abstract to its participants and their affiliates so that one term can match
		// the title, a participant's keywords, seq or co-authors, the poster seq, or an
		// affiliate's first or last name.
		String strQuery = "select t1.*, t2.keywords as keywords, t2.co_authors from abstracts t1 join participants t2 on t1.abstract_id=t2.abstract_id join affiliates t3 on t2.aff_id=t3.aff_id where (";
		if (queryString != null && !queryString.trim().equalsIgnoreCase("")) {
			// Quotes are doubled so the term stays inside the SQL string literal
			String term = queryString.trim().toLowerCase().replace("'", "''");
			// The term is wrapped in % on both sides, so it matches anywhere: input "  Ozone's "
			// becomes ozone''s and the clause reads like '%ozone''s%'; LOWER turns numeric seq
			// into text, so "12" also matches 112 and 120.
			strQuery = strQuery + " ( LOWER(t1.title) like '%" + term + "%'" +
					" or LOWER(t2.keywords) like '%" + term + "%'" +
					" or LOWER(t2.seq) like '%" + term + "%' " +
					" or LOWER(t1.poster_seq) like '%" + term + "%' " +
					" or LOWER(t3.fname) like '%" + term + "%'" +
					" or LOWER(t3.lname) like '%" + term + "%'" +
					" or LOWER(t2.co_authors) like '%" + term + "%') ";
		}
		
		// Grouping by abstract_id, keywords and co_authors folds the extra rows from several
		// affiliates into one row per abstract and participant text, and the result is then sorted
		// by title.
		strQuery = strQuery + ") group by t1.abstract_id, t2.keywords, t2.co_authors order by title asc";

		return AbstractQuery.getAbstractDetails(context,strQuery);
	}

	public static ArrayList<AbstractsModel> searchPosters(Context context, String queryString) {
		// Same search as searchTitles, but the inner join on sessions keeps only abstracts whose
		// session has poster_ssn = 1, and the abstract's own seq is matched as well.
		String strQuery = "select t1.*, t2.keywords as keywords, t2.co_authors from abstracts t1 join participants t2 on t1.abstract_id=t2.abstract_id join affiliates t3 on t2.aff_id=t3.aff_id inner join sessions s on t1.ssn_id=s.ssn_id where s.poster_ssn=1 and (";
		if (queryString != null && !queryString.trim().equalsIgnoreCase("")) {
			// Quotes are doubled so the term stays inside the SQL string literal
			String term = queryString.trim().toLowerCase().replace("'", "''");
			strQuery = strQuery + " ( LOWER(t1.title) like '%" + term + "%'" +
					" or LOWER(t2.keywords) like '%" + term + "%'" +
					" or LOWER(t2.co_authors) like '%" + term + "%' " +
					" or LOWER(t1.seq) like '%" + term + "%' " +
					" or LOWER(t3.fname) like '%" + term + "%'" +
					" or LOWER(t3.lname) like '%" + term + "%'" +
					" or LOWER(t2.seq) like '%" + term + "%' " +
					" or LOWER(t1.poster_seq) like '%" + term + "%') ";
		}

		strQuery = strQuery + ") group by t1.abstract_id, t2.keywords, t2.co_authors order by title asc";

		return AbstractQuery.getAbstractDetails(context,strQuery);
	}

	public static void insertAbstracts(Context context, AbstractsModel abstractModel) {

		// Writes every scalar field of the model except co_authors, which the search queries take
		// from participants.
		ContentValues values = new ContentValues();

		values.put(ABSTRACT_ID, abstractModel.getAbstract_id());
		values.put(SSN_ID, abstractModel.getSsn_id());
		values.put(TYPE, abstractModel.getType());
		values.put(CATEGORY, abstractModel.getCategory());
		values.put(SECOND_CATEGORY, abstractModel.getSecond_category());
		values.put(TITLE, abstractModel.getTitle());
		values.put(SEQUENCE, abstractModel.getSeq());

		values.put(POSTER_SEQUENCE, abstractModel.getPoster_seq());
		values.put(KEYWORDS, abstractModel.getKeywords());
		values.put(ROOM, abstractModel.getRoom());
		values.put(DATE, abstractModel.getDate());

		values.put(START_TIME, abstractModel.getStartTime());
		values.put(END_TIME, abstractModel.getEndTime());
		// ContentValues stores the Boolean, which SQLite keeps as 1 or 0; the readers map 1 back
		// to true.
		values.put(OPEN_BOARD, abstractModel.isOpen_board());
		values.put(SUB_TYPE, abstractModel.getSub_type());

		// Uses the static handle opened by retrieveAbstractsAsync, so this only works between that
		// open and the close that follows the insert loop; insert returns -1 on failure, and that
		// result is not checked.
		database.insert(TABLE_ABSTRACTS, null, values);

	}

    public static void retrieveAbstractsAsync(Context context) {
        // Runs on the calling thread and blocks on the network; GetAbstracts is what moves it onto
        // a background thread.
        List<AbstractsModel> abstracts = new ArrayList<>();

        //Response from url
        String respAbstracts;
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(context);
        // The association id, conference id and api key from Config are sent as query parameters,
        // because the request is a GET.
        List<NameValuePair> paramsAbstracts = new ArrayList<>(3);
        paramsAbstracts.add(new BasicNameValuePair(HttpModel.ASSOC_ID, config.assocId));
        paramsAbstracts.add(new BasicNameValuePair(HttpModel.CONF_ID, config.confId));
        paramsAbstracts.add(new BasicNameValuePair(HttpModel.API_KEY, config.apiKey));

        CommonPlist commonPlist = CommonPlist.getInstance(context);
        respAbstracts = httpModel.getRequest(commonPlist.apiUrl + commonPlist.abstracts, HttpModel.GET, paramsAbstracts);

        // Parse the response of abstracts content
        if (respAbstracts != null) {
            respAbstracts.replace("'", "''");
            Log.d("Response: ", respAbstracts);
            // Add data to list
            try {
                // All records are parsed into the list before the database is opened, so malformed
                // JSON or a missing required key ends the method here and the old rows stay in
                // place.
                JSONArray response = new JSONArray(respAbstracts);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject record = response.getJSONObject(i);
                    AbstractsModel abstractModel = new AbstractsModel();
                    abstractModel.setAbstract_id(record.getInt("abstract_id"));
                    // getString, getInt and getDouble throw when their key is absent, so those
                    // keys are required; keywords, poster_seq and second_category fall back to an
                    // empty string.
                    abstractModel.setCategory(record.getString("category"));
                    abstractModel.setDate(record.getString("date"));
                    abstractModel.setEndTime(record.getDouble("end_time"));
                    abstractModel.setKeywords(record.optString("keywords", ""));
                    abstractModel.setPoster_seq(record.optString("poster_seq", ""));
                    abstractModel.setRoom(record.getString("room"));
                    abstractModel.setSecond_category(record.optString("second_category", ""));
                    // An empty seq becomes 0; otherwise getInt converts the value, so "7" and 7
                    // both give 7, while text like "7a" throws and ends the refresh.
                    abstractModel.setSeq(record.getString("seq").equalsIgnoreCase("") ? 0
                            : record.getInt("seq"));
                    abstractModel.setSsn_Id(record.getInt("ssn_id"));
                    abstractModel.setStartTime(record.getDouble("start_time"));
                    abstractModel.setTitle(record.getString("title"));
                    abstractModel.setType(record.getString("type"));
                    // Without a sub_type key, the field is left unset on the model.
                    if (record.has("sub_type"))
                        abstractModel.setSub_type(record.getString("sub_type"));
                    // open_board counts only when the key is present and reads as true; org.json
                    // also accepts the string "true" here.
                    if (record.has("open_board") && record.getBoolean("open_board") == true)
                        abstractModel.setOpen_board(true);
                    else
                        abstractModel.setOpen_board(false);
                    abstracts.add(abstractModel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            dataBaseManager = new DataBaseManager(context.getApplicationContext());
            // From here on the static fields are live; the delete with no where clause removes
            // every row and returns the count before the loop writes the new set.
            database = dataBaseManager.getWritableDatabase();
            // Delete data in table and insert new
            int count = database.delete(TABLE_ABSTRACTS, null, null);
            Log.d("GetAbstracts", "Deleted rows: "+count);
            // Inserts run one by one with no surrounding transaction, so each row commits on its
            // own.
            for (AbstractsModel abstractModel : abstracts) {
                // Inserting data into abstracts table
                AbstractQuery.insertAbstracts(context.getApplicationContext(), abstractModel);
            }
            // Both the manager and the handle are closed, so insertAbstracts cannot be used again
            // until the next refresh reopens database.
            dataBaseManager.close();
            database.close();

        } else {
            // On a null response nothing is deleted, so the previous table contents remain.
            Log.e("HttpModel", "Couldn't get any data from the url");
        }
    }

    /**
     * Wraps the refresh in an AsyncTask so the network call and database writes run on a
     * background thread; it returns nothing and has no post-execute step.
     */
    public static class GetAbstracts extends AsyncTask<Void, Void, Void> {

        final Context context;

        /**
         * Accepts only LandingPageActivity, stored as a plain Context for the refresh.
         */
        public GetAbstracts(LandingPageActivity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The activity itself is passed on; the refresh switches to its application context
            // for the database.
            AbstractQuery.retrieveAbstractsAsync(this.context);
            return null;
        }
    }

}
