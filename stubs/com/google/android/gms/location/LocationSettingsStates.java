// Stand-in for com.google.android.gms.location.LocationSettingsStates (Play services location):
// the states a settings resolution returns in its result.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {

    private static final String EXTRA_STATES = "com.google.android.gms.location.LOCATION_SETTINGS_STATES";

    private LocationSettingsStates() {
    }

    // Null when the result carries no states, as after the system location settings screen that
    // this stand-in uses as the resolution (its result has no data at all).
    public static LocationSettingsStates fromIntent(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_STATES) ? new LocationSettingsStates() : null;
    }
}
