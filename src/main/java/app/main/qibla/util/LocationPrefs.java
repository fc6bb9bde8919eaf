/*
 * Gives an instance view of the qibla preferences file by opening it through AppPreferences and
 * keeping the static field that constructor sets.
 */
package app.main.qibla.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.main.qibla.prefs.AppPreferences;

/**
 * The same preferences file as AppPreferences, seen through an instance.
 */
public class LocationPrefs {
    public final SharedPreferences preferences;

    public LocationPrefs(Context context) {
        // Must run first, since it assigns AppPreferences.sharedPreferences, which the next line
        // reads.
        new AppPreferences(context);
        this.preferences = AppPreferences.sharedPreferences;
    }

    public static void saveLocation(Location location) {
        AppPreferences.saveLocation(location);
    }
}
