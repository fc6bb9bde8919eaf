// Stand-in for Google Maps (com.google.android.gms.maps): the link from a Marker, Polyline or
// Polygon to the map view that draws it (the real library links them through binder delegates).
package com.google.android.gms.maps.internal;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;

public interface OverlayHost {
    Context getContext();

    void invalidate();

    void removeOverlay(Object overlay);

    /** Shows the marker's info window, or hides it (a null marker hides whichever is shown). */
    void showInfoWindow(Marker marker, boolean shown);
}
