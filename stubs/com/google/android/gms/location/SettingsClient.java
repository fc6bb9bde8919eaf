// Stand-in for com.google.android.gms.location.SettingsClient (Play services location): location
// is usable when the gps or the network provider is on; otherwise the system location settings
// screen is the resolution.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class SettingsClient {

    private final Context context;

    public SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationSettingsResult result = check(request);
        Status status = result.getStatus();
        if (status.isSuccess()) {
            source.setResult(new LocationSettingsResponse(result));
        } else if (status.hasResolution()) {
            source.setException(new ResolvableApiException(status));
        } else {
            source.setException(new ApiException(status));
        }
        return source.getTask();
    }

    // SUCCESS when nothing is asked or a provider is on, RESOLUTION_REQUIRED (opening the location
    // settings) when both are off, SETTINGS_CHANGE_UNAVAILABLE when the device has neither.
    LocationSettingsResult check(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (request.requests.isEmpty()
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new LocationSettingsResult(Status.RESULT_SUCCESS);
        }
        List<String> existing = locationManager.getAllProviders();
        if (!existing.contains(LocationManager.GPS_PROVIDER) && !existing.contains(LocationManager.NETWORK_PROVIDER)) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE));
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution));
    }
}
