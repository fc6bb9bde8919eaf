package com.briberex.compass;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Opens the distance map on the point of a geo: VIEW intent.
 */
public class Utils4Contants {

    /**
     * Reads "geo:lat,lng" or "geo:0,0?q=lat,lng(label)" (the query wins when it holds
     * coordinates) and moves the map there. Other data is ignored.
     */
    public static void handleIntentData(Uri data, Map4DistanceMapActivity activity) {
        if (data == null || !"geo".equals(data.getScheme())) {
            return;
        }
        String coordinates = data.getSchemeSpecificPart();
        int queryStart = coordinates.indexOf('?');
        if (queryStart >= 0) {
            String query = coordinates.substring(queryStart + 1);
            coordinates = coordinates.substring(0, queryStart);
            if (query.startsWith("q=") && parse(query.substring(2)) != null) {
                coordinates = query.substring(2);
            }
        }
        LatLng point = parse(coordinates);
        if (point != null) {
            activity.moveCamera(point);
        }
    }

    /**
     * "lat,lng" with anything after the longitude (";u=..", "(label)", "&..") left out, or null.
     */
    private static LatLng parse(String text) {
        String[] parts = text.split(",");
        if (parts.length < 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].replaceAll("[;(&].*$", "").trim());
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
