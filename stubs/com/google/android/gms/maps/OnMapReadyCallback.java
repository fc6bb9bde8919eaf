// Stand-in for Google Maps (com.google.android.gms.maps): OnMapReadyCallback, called by
// getMapAsync of SupportMapFragment or MapFragment with the ready map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
