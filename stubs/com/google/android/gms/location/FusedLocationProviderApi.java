// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services location,
// an interface there): the legacy GoogleApiClient form of FusedLocationProviderClient.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The client need not be connected here: only its context is read, and each call returns success
 * at once, whereas Play services requires a connected client.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, LocationCallback> callbacks = new HashMap<>();

    FusedLocationProviderApi() {
    }

    // Fixes arrive on the calling thread's looper (the main looper when it has none).
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                for (Location location : result.getLocations()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        callbacks.put(listener, callback);
        new FusedLocationProviderClient(client.getContext()).requestLocationUpdates(request, callback, Looper.myLooper());
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationCallback callback = callbacks.remove(listener);
        if (callback != null) {
            new FusedLocationProviderClient(client.getContext()).removeLocationUpdates(callback);
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
