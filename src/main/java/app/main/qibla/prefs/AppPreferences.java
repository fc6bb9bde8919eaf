package app.main.qibla.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The qibla screen's preferences file: the THEME setting, the last location and NEVER_WARN_AGAIN.
 * The constructor opens it; the static members read and write it.
 */
public class AppPreferences {
    public static SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("QIBLA_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * The location saved by an earlier fix, or null when none has been saved.
     */
    public static Location getLastLocation() {
        String latitude = sharedPreferences.getString("LAST_LATITUDE", null);
        String longitude = sharedPreferences.getString("LAST_LONGITUDE", null);
        if (latitude == null || longitude == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        return location;
    }

    public static void saveLocation(Location location) {
        sharedPreferences.edit()
                .putString("LAST_LATITUDE", String.valueOf(location.getLatitude()))
                .putString("LAST_LONGITUDE", String.valueOf(location.getLongitude()))
                .apply();
    }
}
