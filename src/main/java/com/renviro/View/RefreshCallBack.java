package com.renviro.View;

/**
 * Called by BaseActivity.checkForUpdates once a refresh has finished, so a screen can reload its
 * views.
 */
public interface RefreshCallBack {
    void callBack();
}
