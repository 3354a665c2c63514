/*
 * Fetches a JSON list of timed splash images, shows them one after another, then hands over to the
 * programs list. loadSplashScreens parses the response into SplashImage entries. showSplashScreen
 * and startTimerAndshowNext then move currentIndex forward, keeping each image on screen for its
 * duration in seconds once Glide has drawn it. Incomplete entries and images that fail to load are
 * skipped, and every error, empty list or end of list ends in finish.
 */
package com.renviro;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.Network;
import com.renviro.View.BaseActivity;
import com.renviro.View.ProgramsActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    protected ImageView imageView;
    protected int currentIndex = 0;
    protected SplashImage[] splashImages;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final Handler screenHandler = new Handler(Looper.getMainLooper());

    /**
     * Gson fills these fields by name from each array element; the boxed types stay null when a
     * key is missing, and showSplashScreen skips such entries.
     */
    private class SplashImage {
        Long duration;
        String img;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        imageView = findViewById(R.id.imageView);

        loadSplashScreens();
    }

    protected void loadSplashScreens() {
        Config config = Config.getInstance(this);
        CommonPlist plist = CommonPlist.getInstance(this);
        // Joins the plist's API base and splash path with the association, conference and API key
        // held by Config.
        String url =  plist.apiUrl + plist.conf_splash_pages + "?assoc_id=" + config.assocId + "&conf_id=" + config.confId + "&api_key=" + config.apiKey;

        if (Network.networkState(this)) {

            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Gson gson = new GsonBuilder().create();
                    splashImages = gson.fromJson(response.toString(), SplashImage[].class);

                    if (splashImages != null && splashImages.length > 0) {
                        showSplashScreen();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    Log.e("splash", "error loading splash screens", t);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("splash", "error loading splash screens", throwable);
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    protected void showSplashScreen() {
        // Ends the screen when the list is missing, empty or fully shown; after three images, for
        // example, currentIndex is 3 and the length is 3.
        if (splashImages == null || currentIndex >= splashImages.length || splashImages.length == 0) {
            finish();
            return;
        }

        SplashImage image = splashImages[currentIndex];

        // An incomplete entry is skipped by recursing with the next index, once for each such
        // entry in a row.
        if (image.img == null || image.duration == null) {
            currentIndex++;
            showSplashScreen();
            return;
        }

        // The timer starts only when the drawable is ready, so download time does not count toward
        // the duration; returning false lets Glide still put the image into the view.
        Glide.with(this).load(image.img).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                currentIndex++;
                showSplashScreen();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                startTimerAndshowNext();
                return false;
            }
        }).into(imageView);
    }

    private void startTimerAndshowNext() {
        // The delay is read from the entry shown now: a duration of 3 gives 3 * 1000 = 3000 ms
        // before the index moves on.
        screenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex++;
                showSplashScreen();
            }
        }, splashImages[currentIndex].duration * 1000);
    }

    // Leaving the splash screen always continues to the programs list.
    @Override
    public void finish() {
        // Every exit path, including errors and the end of the images, goes through here, so the
        // programs list is always started, once: a later call while finishing starts nothing.
        if (!isFinishing()) {
            startActivity(new Intent(this, ProgramsActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen, also one rotated away, shows no more images and starts nothing.
        screenHandler.removeCallbacksAndMessages(null);
        client.cancelAllRequests(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while images remain; before the list arrives or after the last image,
        // it ends the screen like any other exit.
        if (splashImages == null || currentIndex >= splashImages.length) {
            finish();
        }
    }
}
