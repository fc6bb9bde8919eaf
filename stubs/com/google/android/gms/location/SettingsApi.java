// Stand-in for com.google.android.gms.location.SettingsApi (Play services location, an interface
// there): the legacy GoogleApiClient form of SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>(new SettingsClient(client.getContext()).check(request));
    }
}
