/*
 * Callback through which a caller receives one Location result.
 */
package com.briberex.compass;

import android.location.Location;

public interface CallbackLocation {
    void gotLocation(Location location);
}
