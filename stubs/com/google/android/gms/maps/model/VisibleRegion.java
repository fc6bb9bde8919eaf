// Stand-in for Google Maps (com.google.android.gms.maps): VisibleRegion, the smallest LatLngBounds
// holding the map's (padded) view, as Projection.getVisibleRegion gives it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
