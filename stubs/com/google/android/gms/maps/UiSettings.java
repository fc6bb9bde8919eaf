// Stand-in for Google Maps (com.google.android.gms.maps): UiSettings, the map's controls and
// gestures. The plain map view draws the compass (while the map is turned), the my-location button
// and the zoom buttons, and follows the scroll and zoom gestures; it has no tilt or rotate gesture.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compass = true;
    boolean myLocationButton = true;
    boolean zoomControls;
    boolean scrollGestures = true;
    boolean zoomGestures = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
