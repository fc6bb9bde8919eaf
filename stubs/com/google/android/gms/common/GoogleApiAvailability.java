// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services base): the
// stand-ins are the Play services host, installed at this client library's version.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    // The one-argument form (inherited) asks for GOOGLE_PLAY_SERVICES_VERSION_CODE.
    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return minApkVersion <= GOOGLE_PLAY_SERVICES_VERSION_CODE
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }
}
