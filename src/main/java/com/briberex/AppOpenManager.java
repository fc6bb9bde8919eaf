package com.briberex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.main.AppOpenAdCallback;

import b.o.e_2;
import b.o.h;
import b.o.q;
import b.o.r;

import c.d.b.b.a.j;
import c.d.b.b.a.l;
import c.d.b.b.a.s.a_2;
import c.d.b.b.a.x.b.g1;
import c.d.b.b.g.a.ak;
import c.d.b.b.g.a.bt;
import c.d.b.b.g.a.ct;
import c.d.b.b.g.a.d50;
import c.d.b.b.g.a.hq;
import c.d.b.b.g.a.lr;
import c.d.b.b.g.a.oq;
import c.d.b.b.g.a.pp;
import c.d.b.b.g.a.qp;
import c.d.b.b.g.a.qq;
import c.d.b.b.g.a.wp;

import com.briberex.compass.MyApplication;

/**
 * Holds at most one loaded app open ad and shows it when the whole process comes back to the
 * foreground. It also tracks the most recently started or resumed activity, so the ad has an
 * activity to show on.
 */
public class AppOpenManager implements h,Application.ActivityLifecycleCallbacks
{
    public a_2.a_3 loadCallback;
    public a_2 appOpenAd = null;
    public final MyApplication myApplication;
    public Activity currentActivity;
    /**
     * Static, so every instance shares one flag; onStart checks it before it shows an ad.
     */
    public static boolean isShowingAd = false;
    private static final String TAG = "AppOpenManager";



    public AppOpenManager(MyApplication myApplication)
    {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Registers this class as a lifecycle observer of the entire process lifecycle
        r.k.h.a(this);
    }

    /**
     * Starts a load only when no ad is held. A failed load leaves appOpenAd null, so the next
     * foreground start tries again.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (appOpenAd != null) {
            return;
        }

        loadCallback =
                new a_2.a_3() {
            @Override
            public void onAdLoaded(Object ad) {
                // The loaded ad is kept until it is replaced, and loadAd does nothing while it is
                // set.
                appOpenAd = (a_2) ad;
            }
            @Override
            public void onAdFailedToLoad( j loadAdError) {
            }
        };
                bt builder = new bt();
                builder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
                ct request = new ct(builder);
                l.i(myApplication, "Context cannot be null.");
                l.i("ca-app-pub-0000000000000000/0000000000", "adUnitId cannot be null.");
                d50 adapterCreator = new d50();
                pp requestFactory = pp.a;
                try {
                    qp adSize = qp.e();
                    oq clientApi = qq.f.b;
                    lr adManager = (lr) new hq(clientApi, myApplication, adSize,
                            "ca-app-pub-0000000000000000/0000000000", adapterCreator).d(myApplication, false);
                    // Portrait orientation
                    wp orientation = new wp(1);
                    // If adManager is null, the request is dropped without notice and appOpenAd
                    // stays null.
                    if (adManager != null) {
                        adManager.F3(orientation);
                        adManager.s4(new ak(loadCallback, "ca-app-pub-0000000000000000/0000000000"));
                        adManager.C2(requestFactory.a(myApplication, request));
                    }
                } catch (RemoteException e) {
                    g1.l("#007 Could not call remote method.", e);
                }
    }

    @q(e_2.a_2.ON_START)
    public void onStart()
    {

        // This method does not clear appOpenAd after showing it. currentActivity may be null here
        // if the last activity was destroyed.
        if (!isShowingAd && appOpenAd != null) {
            Log.d(TAG, "Will show ad.");

                AppOpenAdCallback appOpenAdCallback =    new AppOpenAdCallback(this);
                appOpenAd.a(appOpenAdCallback);
                appOpenAd.b(currentActivity);


        } else {
            Log.d(TAG, "Can not show ad.");
            // Nothing can be shown now, so a load starts for the next foreground start.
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
        // Cleared when any activity is destroyed, not only the current one. The next start or
        // resume sets it again.
        currentActivity = null;
    }


}
