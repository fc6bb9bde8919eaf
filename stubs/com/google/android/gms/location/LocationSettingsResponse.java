// Stand-in for com.google.android.gms.location.LocationSettingsResponse (Play services location):
// the successful outcome of SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Response;

public class LocationSettingsResponse extends Response<LocationSettingsResult> {

    LocationSettingsResponse(LocationSettingsResult result) {
        super(result);
    }
}
