// Stand-in for Google Maps (com.google.android.gms.maps): the part that MapFragment and
// SupportMapFragment share (package-private): it builds the map with the fragment's view and hands
// it to the callbacks that asked for it before or after.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class MapHolder {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    View createView(Context context) {
        map = new GoogleMap(context);
        for (OnMapReadyCallback callback : waiting) {
            map.deliverTo(callback);
        }
        waiting.clear();
        return map.view;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            map.deliverTo(callback);
        }
    }
}
