// Stand-in for com.google.android.gms.location.LocationCallback (Play services location): receives
// the fixes that FusedLocationProviderClient.requestLocationUpdates delivers.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
