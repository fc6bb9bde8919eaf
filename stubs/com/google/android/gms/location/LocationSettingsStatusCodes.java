// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (Play services
// location): the settings-check codes beside the common ones (RESOLUTION_REQUIRED is 6 there).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
