package com.briberex.compass;

import android.app.Application;

import com.briberex.AppOpenManager;

/**
 * The manifest's application. It creates the AppOpenManager, which then follows the activities
 * and the process lifecycle by itself.
 */
public class MyApplication extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
