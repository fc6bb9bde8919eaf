/*
 * Platform location listener for the GPS fallback path. A fix whose latitude and longitude are
 * both nonzero is stored on the activity and in LocationPrefs. If permission holds, the listener
 * then unregisters itself, clears calibrationPending and redraws the compass against
 * kaabaLocation. After that it hides the dimmer, updates the Qibla degree and location title, and
 * hides the loading view.
 */
package app.main.qibla;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import app.main.qibla.util.LocationPrefs;

import com.briberex.compass.R;
import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

public class QiblaLocationListener implements LocationListener {
    public final ArrowQiblaActivity activity;
    public final LocationManager locationManager;

    public QiblaLocationListener(ArrowQiblaActivity activity, LocationManager locationManager) {
        this.activity = activity;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both coordinates must be nonzero: a fix on the equator or prime meridian, such as
        // latitude 0.0 with longitude 39.8, is ignored, as is the point 0,0.
        if (location.getLongitude() != 0.0d && location.getLatitude() != 0.0d) {
            this.activity.lastLocation = location;
            LocationPrefs.saveLocation(location);
            try {
                // On API 21 and up without permission, the fix is still saved but updates keep
                // running, and only the loading view is hidden.
                if (Build.VERSION.SDK_INT >= 21 && !this.activity.hasLocationPermission()) {
                    this.activity.hideLoading();
                } else {
                    // The listener removes itself first, so only one fix leads to the compass
                    // refresh.
                    this.locationManager.removeUpdates(this);
                    this.activity.calibrationPending = false;
                    if (ArrowQiblaActivity.compassView != null) ArrowQiblaActivity.compassView.initializeCompass(this.activity.lastLocation, ArrowQiblaActivity.kaabaLocation, R.drawable.download);
                    ArrowQiblaActivity.setDimmerVisible(false);
                    try {
                        this.activity.updateQiblaDegree();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ArrowQiblaActivity.instance.showLocationTitle();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        this.activity.hideLoading();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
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
}
