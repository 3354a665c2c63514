package com.renviro.Api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the latest notification list for the whole app; one instance is shared through getInstance
 * and is never replaced once made.
 */
public class NotificationManager {

    /** Number of seconds to wait between loads */
    protected static final int SECONDS_BETWEEN_LOADS = 60;

    /** True if loading data from the API */
    protected boolean loading = false;

    /** The api manager instance */
    protected static NotificationManager instance;

    /** Date of the last time data was loaded from the API */
    protected Date lastLoad;

    /** Listener of calls to update the data */
    public static interface Listener {
        public void onSuccess();
        public void onError();
    }

    /** List of notifications */
    protected List<NotificationModel> data;
    protected Context context;

    private NotificationManager( Context context ) {
        this.context = context;
        data = new ArrayList<NotificationModel>();
    }

    /**
     * Lazily creates the shared instance without locking, so it should only be called from one
     * thread. The context passed on the first call is the one kept for good.
     */
    public static NotificationManager getInstance( Context context ) {
        if( instance == null ) {
            instance = new NotificationManager(context);
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy. After a successful load it is replaced by a fixed-size
     * list, so callers must not add to or remove from it.
     */
    public List<NotificationModel> getData() {
        return this.data;
    }

    /**
     * Loads notifications from the api
     */
    public void loadNotifications(final Listener listener) {

        // don't do anything if we're already loading
        if (loading) {
            // A second call made while a request is running returns without ever calling its
            // listener.
            return;
        }

        // keep a minimum amount of time between loads
        if (lastLoad != null) {
            Date now = new Date();
            long diffMilliseconds = now.getTime() - lastLoad.getTime();
            long diffSeconds = diffMilliseconds / 1000;
            // A load finished less than 60 seconds ago counts as fresh, and the cached data is
            // reported as a success. For example, a load 59 seconds ago is skipped, while one 60
            // seconds ago is fetched again.
            if (diffSeconds < SECONDS_BETWEEN_LOADS) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        }

        Config config = Config.getInstance(context);
        CommonPlist common = CommonPlist.getInstance(context);
        String url = String.format("%s%s?assoc_id=%s&api_key=%s&conf_id=%s",
            common.apiUrl,
            common.notification,
            config.assocId,
            config.apiKey,
            config.confId);
        AsyncHttpClient client = new AsyncHttpClient();

        // Set only just before the request goes out, so a URL-building failure never leaves the
        // flag stuck. Every callback clears it again.
        loading = true;
        client.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                Gson gson = new GsonBuilder().create();
                NotificationModel[] notifications = gson.fromJson(response.toString(), NotificationModel[].class);
                // Arrays.asList gives a fixed-size view over the array. Sorting it in place is
                // allowed.
                data = Arrays.asList(notifications);
                Collections.sort(data);
                loading = false;
                // Only a success stamps lastLoad, so a failed request can be retried at once.
                lastLoad = new Date();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading = false;
                Log.e("api", "error loading notifications", throwable);
                if (listener != null) {
                    listener.onError();
                }
            }

            // A JSON error reply, no reply at all, or an object where the list belongs fail the
            // same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                onFailure(statusCode, headers, String.valueOf(response), null);
            }
        });

    }
}
