package com.renviro.Util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renviro.SplashActivity;

/**
 * Class for determining if it is needed to show the welcome screen. It intercepts activities lifecycle and decides whether to show the splash screen based on:
 *
 * <ol>
 * <li>Config.getInstance(activity).show_splash_pages is enabled</li>
 * <li>CommonPlist.getInstance(activity).conf_splash_pages is not null</li>
 * <li>Network can be reached</li>
 * <li>On each start (foreground) of an activity, it will access the last time the app was on background and if it is more than 10 minutes ago, and a new session will be started.</li>
 * </ol>
 */
public class SessionLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Active activities count or number of activities on foreground
     */
    private int activeActivities = 0;

    /**
     * Last time in millis when the activity was on the background; the launch counts as such, so
     * the launcher's own splash is not doubled.
     */
    private long backgroundTime = System.currentTimeMillis();

    /**
     * Time to start a new session not on foreground
     */
    private static final int TIME_BETWEEN_SESSIONS_IN_SECONDS = 10 * 60;


    private Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts started-but-not-stopped activities; a transition between two activities starts
        // the new one before stopping the old, so the count stays above zero and no new session
        // begins.
        activeActivities += 1;
        // Clamps to zero so a stray extra callback cannot leave the count negative and hide the
        // next foreground transition.
        if (activeActivities < 0) {
            activeActivities = 0;
        }

        // Only the first visible activity after a full background period checks the gap; later
        // starts in the same session are ignored.
        if (activeActivities == 1) {
            Log.i("session", "session started");

            // 1. Calculates the seconds since the app went to background
            long now = System.currentTimeMillis();
            // On the first start the delta runs from when this object was created, so no session
            // is created at launch; InitialActivity opens the splash itself.
            long delta = now - backgroundTime;
            // Example: 601000 ms in background gives 601 seconds, which is over the 600-second
            // limit; exactly 600 seconds is not.
            long deltaSeconds = delta / 1000;

            // 2. Delta bigger than 10 minutes, shows the splash screen
            if (deltaSeconds > TIME_BETWEEN_SESSIONS_IN_SECONDS) {
                //Checks the network connection
                createSession(activity); //create a new session
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActivities -= 1;
        if (activeActivities < 0) {
            activeActivities = 0;
        }

        // Records the moment the last visible activity stopped, which is what onActivityStarted
        // measures against.
        if (activeActivities == 0) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Opens the splash screen only when splash pages are enabled in Config, splash content exists
     * and the network is reachable; otherwise nothing happens.
     */
    public void createSession(Activity activity) {
        Boolean network = Network.networkState(activity);
        if (Config.getInstance(activity).show_splash_pages &&
                CommonPlist.getInstance(activity).conf_splash_pages != null && network) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
        }
    }

}
