// Stand-in for Google Maps (com.google.android.gms.maps): CameraUpdate, a camera change made by
// CameraUpdateFactory; the map applies it to its camera and its padded view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;
    private final int padding;

    /** A whole position, or a target (null keeps it) with a zoom (NaN keeps it, plus zoomBy), or bounds to fit. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition camera, int width, int height) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            // the largest zoom at which the bounds fit inside the view less the padding
            double west = bounds.southwest.longitude;
            double span = bounds.northeast.longitude - west;
            if (span < 0) {
                span += 360.0;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double fit = Math.min((width - 2.0 * padding) / (256 * span / 360.0),
                    (height - 2.0 * padding) / (256 * (south - north)));
            float fitZoom = (float) (Math.log(Math.max(fit, 1e-9)) / Math.log(2));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), west + span / 2);
            return new CameraPosition(centre, fitZoom, 0, 0);
        }
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom, camera.tilt, camera.bearing);
    }
}
