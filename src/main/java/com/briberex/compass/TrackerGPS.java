package com.briberex.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the location providers' state and their last known fixes; it requests no updates.
 */
public class TrackerGPS {

    private final LocationManager locationManager;

    public TrackerGPS(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The newest last known fix of the enabled providers, or null when there is none or the
     * location permission is missing.
     */
    public Location getLocation() {
        Location best = null;
        if (locationManager == null) {
            return null;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
