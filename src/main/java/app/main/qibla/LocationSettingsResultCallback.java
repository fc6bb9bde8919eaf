package app.main.qibla;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import c.a.a.b_2;
import c.a.a.g_2;

import com.briberex.compass.R;
import com.briberex.compass.arrowqibla.ArrowQiblaActivity;
import com.google.android.gms.common.api.Status;

/**
 * Branches on the location-settings status code: 0 requests updates through the API client, 6 asks
 * the user to resolve, 8502 falls back to LocationManager or a GPS prompt. Other codes do nothing.
 */
public class LocationSettingsResultCallback implements c.d.b.b.d.m.j {
    public final ArrowQiblaActivity activity;

    public LocationSettingsResultCallback(ArrowQiblaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(c.d.b.b.d.m.i result) {
        c.d.b.b.h.g_2 locationSettingsResult = (c.d.b.b.h.g_2) result;
        int sdkVer = Build.VERSION.SDK_INT;
        Status status = locationSettingsResult.c_4;
        switch (status.d) {
            case 0:
                // Below API 21 updates are requested without a permission check.
                if (sdkVer < 21 || this.activity.hasLocationPermission()) {
                    c.d.b.b.h.d_2.d.a(this.activity.googleApiClient, this.activity.locationRequest, this.activity);
                }
                if (!this.activity.calibrationPending) {
                    this.activity.showLoading();
                }
                break;
            case 6:
                // Location settings are not satisfied, but can be resolved by showing the user a dialog
                try {
                    // The resolution result returns to the activity with request code 1000.
                    status.e(ArrowQiblaActivity.instance, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            case 8502:
                ArrowQiblaActivity activity = this.activity;
                // Without permission the API client is released and nothing else runs;
                // locationPending stays unchanged.
                if (!activity.hasLocationPermission()) {
                    activity.googleApiClient.e();
                    activity.googleApiClient = null;
                    return;
                }
                activity.locationPending = true;
                // A location_mode of 0 means location is off on the device, so the user is asked
                // to open settings. The default 0 also covers a missing setting.
                if (Settings.Secure.getInt(ArrowQiblaActivity.instance.getContentResolver(), "location_mode", 0) == 0) {
                    final g_2.a_2 builder = new g_2.a_2(ArrowQiblaActivity.instance);
                    builder.b_4 = ArrowQiblaActivity.instance.getResources().getString(R.string.setting_gps);
                    builder.j = Color.parseColor("#757575");

                    com.briberex.compass.R = true;
                    builder.a(R.layout.alert_dialog_gps, true);
                    builder.l = ArrowQiblaActivity.instance.getResources().getString(R.string.dialog_continue);
                    builder.m = ArrowQiblaActivity.instance.getResources().getString(R.string.cancel);
                    builder.u = false;
                    builder.v = false;
                    g_2 dialog = new g_2(builder);

                    // Each button gets its own listener: continue opens settings, cancel falls
                    // back to the last fix.
                    TextView post_btn = dialog.h(b_2.POSITIVE);
                    post_btn.setTextColor(Color.parseColor("#009688"));
                    post_btn.setOnClickListener(new OpenLocationSettingsListener(activity, dialog));

                    TextView btnCancel = dialog.h(b_2.NEGATIVE);
                    btnCancel.setTextColor(Color.parseColor("#009688"));
                    btnCancel.setOnClickListener(new LocationCancelListener(activity, dialog));

                    dialog.show();
                } else {
                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        if (Build.VERSION.SDK_INT < 21
                                || activity.hasLocationPermission()) {
                            // Either a fine or a coarse grant passes this check.
                            if (b.i.c.a_2.a(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    b.i.c.a_2.a(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                QiblaLocationListener mLocationListener = new QiblaLocationListener(activity, locationManager);
                                // Requests GPS updates every 1000 ms with no minimum distance.
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, mLocationListener);
                            }
                        } else {
                            // On API 21+ without permission the spinner is hidden instead of
                            // requesting updates.
                            activity.hideLoading();
                        }
                    }

                    if (!activity.calibrationPending) {
                        activity.showLoading();
                    }
                }
                break;
        }
    }
}
