// Stand-in for garin.artemiy.compassview.library.CompassUtility (compass-view library): whether the
// device has the accelerometer and compass that CompassView needs.
package garin.artemiy.compassview.library;

import android.content.Context;
import android.content.pm.PackageManager;

public class CompassUtility {

    private CompassUtility() {
    }

    public static boolean isDeviceCompatible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager != null
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }
}
