package com.briberex.compass;

import android.content.Context;
import android.content.res.Resources;

/**
 * System bar sizes for the map padding, and whether the elevation measure can be offered.
 */
public class UtilsConstants {

    /**
     * The status bar height in pixels, from the system's status_bar_height dimension, or 0.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * The navigation bar height in pixels, from the system's navigation_bar_height dimension, or 0.
     */
    public static int getNavBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Elevations are looked up online, so the measure needs a connected network.
     */
    public static boolean isElevationAvailable(Context context) {
        return Constant.getConnectStatus(context) != Constant.TYPE_NOT_CONNECTED;
    }
}
