package com.renviro;

import android.app.Application;

import com.renviro.Util.SessionLifecycle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application: holds the programme filter selections that FilterActivity publishes and the
 * programme screen reads, and registers SessionLifecycle so splash pages return after a long
 * background period. It sets up the image loader that the people lists draw their pictures with.
 */
public class MainApplication extends Application {

    public ArrayList<String> selectedDateFilter = new ArrayList<>();
    public ArrayList<String> selectedTypeFilter = new ArrayList<>();
    public ArrayList<String> selectedCategoryFilter = new ArrayList<>();
    public ArrayList<String> selectedSubCategoryFilter = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new SessionLifecycle());
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
    }
}
