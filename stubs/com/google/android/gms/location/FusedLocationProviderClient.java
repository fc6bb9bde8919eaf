// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Play services
// location): fixes come from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    // Each callback's listener, for any client to remove, as Play services keeps them.
    private static final Map<LocationCallback, android.location.LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    public FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // The newest last known fix of the enabled providers, or null when none has one.
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            source.setResult(newest);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    // High accuracy listens to gps and network, other priorities to network (gps if the device has
    // no network provider). Fixes closer together than the fastest interval are dropped; updates
    // stop after numUpdates fixes.
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        Looper target = looper != null ? looper : Looper.getMainLooper();
        List<String> existing = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (existing.contains(LocationManager.GPS_PROVIDER)
                && (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || providers.isEmpty())) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        final android.location.LocationListener listener = new android.location.LocationListener() {
            private int delivered;
            private long lastDelivery;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (delivered > 0 && now - lastDelivery < request.fastestInterval) {
                    return;
                }
                delivered++;
                lastDelivery = now;
                if (delivered >= request.numUpdates) {
                    locationManager.removeUpdates(this);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, target);
        }
        LISTENERS.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
