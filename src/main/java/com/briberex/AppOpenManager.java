/*
 * Shows a full-screen app-open ad when the app as a whole comes to the foreground, and keeps one
 * ad loaded in between. Per-activity callbacks record the activity last started or resumed in
 * currentActivity. The process lifecycle calls onStart, which shows the held ad on that activity
 * or, with none held, asks loadAd for one. The load callback stores the result in appOpenAd, the
 * field both methods share.
 */
package com.briberex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.main.AppOpenAdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import com.briberex.compass.MyApplication;

public class AppOpenManager implements LifecycleObserver,Application.ActivityLifecycleCallbacks
{
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public AppOpenAd appOpenAd = null;
    public final MyApplication myApplication;
    public Activity currentActivity;
    /**
     * Static, so every instance shares it; onStart reads it, but nothing in this class sets it.
     */
    public static boolean isShowingAd = false;
    private static final String TAG = "AppOpenManager";



    public AppOpenManager(MyApplication myApplication)
    {
        this.myApplication = myApplication;
        // If the process is already started, adding the observer below delivers ON_START at once,
        // so onStart can run inside this constructor.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Registers this class as a lifecycle observer of the entire process lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * The ad arrives later through loadCallback, and appOpenAd stays null until then, so an
     * onStart in between starts a second load.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (appOpenAd != null) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
            // A failure leaves appOpenAd null, so the next foreground start tries again.
            @Override
            public void onAdFailedToLoad( LoadAdError loadAdError) {
            }
        };
                AdRequest request = new AdRequest.Builder().build();
                // Portrait orientation
                AppOpenAd.load(myApplication, "ca-app-pub-0000000000000000/0000000000", request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {

        // Any other case calls loadAd, which returns at once while an ad is held, for example one
        // that is showing.
        if (!isShowingAd && appOpenAd != null) {
            Log.d(TAG, "Will show ad.");

                AppOpenAdCallback appOpenAdCallback =    new AppOpenAdCallback(this);
                appOpenAd.setFullScreenContentCallback(appOpenAdCallback);
                appOpenAd.show(currentActivity);


        } else {
            Log.d(TAG, "Can not show ad.");
            loadAd();
        }
        Log.d(TAG, "onStart");

    }


    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState) {


    }

    @Override
    public void onActivityStarted( Activity activity) {
        currentActivity = activity;
    }

    @Override

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped( Activity activity) {
    }

    @Override

    public void onActivityPaused( Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(
             Activity activity,  Bundle outState) {
    }

    @Override
    public void onActivityDestroyed( Activity activity) {
        // Cleared only when the current activity is destroyed, not another. The next start or
        // resume sets it again.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }


}
