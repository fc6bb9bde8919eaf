package com.briberex.compass;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shared flags, settings keys and coordinate formatting. An instance looks up addresses.
 */
public class Constant {

    /**
     * Cleared by CompassSensorListener when the accelerometer or the magnetometer is missing.
     */
    public static boolean IS_SENSOR = true;

    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * Preferences file read and written by MapString.getSetting / saveSettings.
     */
    public static final String Pref = "compass_settings";
    public static final String UNIT_MEASURE = "unit_measure";
    public static final String METRIC = "metric";

    private final Context context;

    public Constant(Context context) {
        this.context = context;
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or TYPE_NOT_CONNECTED.
     */
    public static int getConnectStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * N or S for a latitude, E or W for a longitude.
     */
    public static String getSymbol(double value, boolean latitude) {
        if (latitude) {
            return value >= 0 ? "N" : "S";
        }
        return value >= 0 ? "E" : "W";
    }

    /**
     * Degrees, minutes and seconds of the absolute value, for example 21.0285 → 21°1'42.6".
     */
    public static String decimalToDMS(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60;
        int minutes = (int) minutesFull;
        double seconds = (minutesFull - minutes) * 60;
        return degrees + "\u00B0" + minutes + "'" + String.format(Locale.US, "%.1f", seconds) + "\"";
    }

    /**
     * The first address line of the point, or an empty string when the geocoder has none.
     */
    public String getLocationNameCompass(LatLng latLng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                String line = addresses.get(0).getAddressLine(0);
                return line == null ? "" : line;
            }
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
        return "";
    }
}
