/*
 * Fills the given DisplayMetrics with the display's full real size, including system decoration
 * areas, through a call available from API level 17.
 */
package com.briberex.compass;

import android.annotation.TargetApi;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Wraps the API 17 call to {@link Display#getRealMetrics}.
 */
@TargetApi(17)
public abstract class API17Wrapper {

    public static void getRealMetrics(Display display, DisplayMetrics displayMetrics) {
        display.getRealMetrics(displayMetrics);
    }
}
