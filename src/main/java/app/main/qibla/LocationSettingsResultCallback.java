/*
 * Acts on the outcome of a location-settings check for ArrowQiblaActivity. When the settings are
 * satisfied, it asks the fused provider for updates. When the user can fix the settings, it opens
 * the system resolution dialog. When they cannot be changed, it either tears down the API client
 * or, if permission is held, falls back to the platform LocationManager with GPS, first asking the
 * user to turn location on if its mode is off.
 */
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

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.briberex.compass.R;
import com.briberex.compass.arrowqibla.ArrowQiblaActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {
    public final ArrowQiblaActivity activity;

    public LocationSettingsResultCallback(ArrowQiblaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        // Below API level 21 the permission check is skipped and updates are requested directly.
        int sdkVer = Build.VERSION.SDK_INT;
        Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                if (sdkVer < 21 || this.activity.hasLocationPermission()) {
                    // The activity itself is passed as the listener, so fixes arrive in its own
                    // callback.
                    LocationServices.FusedLocationApi.requestLocationUpdates(this.activity.googleApiClient, this.activity.locationRequest, this.activity);
                }
                if (!this.activity.calibrationPending) {
                    this.activity.showLoading();
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but can be resolved by showing the user a dialog
                try {
                    // The outcome returns to the activity's onActivityResult with request code
                    // 1000; if the intent cannot be sent, nothing further happens and no updates
                    // are requested.
                    status.startResolutionForResult(ArrowQiblaActivity.instance, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Without permission the client is disconnected and set to null, so a later
                // pull-to-refresh finds no connected client and calls setupLocationClient.
                if (!activity.hasLocationPermission()) {
                    activity.googleApiClient.disconnect();
                    activity.googleApiClient = null;
                    return;
                }
                activity.locationPending = true;
                // getInt returns the LOCATION_MODE_OFF default when the setting is absent, so a
                // missing value also leads to the dialog.
                if (Settings.Secure.getInt(ArrowQiblaActivity.instance.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) == Settings.Secure.LOCATION_MODE_OFF) {
                    // The dialog cannot be cancelled by back or an outside touch, so it closes
                    // only through Continue, which opens system settings, or Cancel, which falls
                    // back to the last location.
                    MaterialDialog dialog = new MaterialDialog.Builder(ArrowQiblaActivity.instance)
                            .title(ArrowQiblaActivity.instance.getResources().getString(R.string.setting_gps))
                            .contentColor(Color.parseColor("#757575"))
                            .customView(R.layout.alert_dialog_gps, true)
                            .positiveText(ArrowQiblaActivity.instance.getResources().getString(R.string.dialog_continue))
                            .negativeText(ArrowQiblaActivity.instance.getResources().getString(R.string.cancel))
                            .cancelable(false)
                            .build();

                    TextView btnContinue = dialog.getActionButton(DialogAction.POSITIVE);
                    btnContinue.setTextColor(Color.parseColor("#009688"));
                    // Setting listeners directly on the action buttons replaces the dialog's own
                    // click handling, so each listener dismisses the dialog itself.
                    btnContinue.setOnClickListener(new OpenLocationSettingsListener(activity, dialog));

                    TextView btnCancel = dialog.getActionButton(DialogAction.NEGATIVE);
                    btnCancel.setTextColor(Color.parseColor("#009688"));
                    btnCancel.setOnClickListener(new LocationCancelListener(activity, dialog));

                    dialog.show();
                } else {
                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        // Even below API 21 the inner checks still run, so either fine or coarse
                        // permission must be granted before updates start.
                        if (Build.VERSION.SDK_INT < 21
                                || activity.hasLocationPermission()) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                QiblaLocationListener locationListener = new QiblaLocationListener(activity, locationManager);
                                // A repeated check replaces the listener of the one before, and
                                // the activity removes the last one when it is destroyed.
                                if (activity.gpsListener != null) {
                                    locationManager.removeUpdates(activity.gpsListener);
                                }
                                activity.gpsListener = locationListener;
                                // The listener receives GPS fixes every 1000 ms with no minimum
                                // distance, and QiblaLocationListener removes itself after the
                                // first fix with nonzero coordinates.
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, locationListener);
                            }
                        } else {
                            // The loading view is hidden here, but the block below may show it
                            // again when no calibration is pending.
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
