/*
 * Geodetic latitude, longitude and height; CoordinateConverter takes and returns the angles in
 * radians.
 */
package app.geo;

import java.io.Serializable;

public class GeoPoint implements Serializable {
    public double latitude, longitude, altitude;

    public GeoPoint(double b, double l, double h) {
        this.latitude = b;
        this.longitude = l;
        this.altitude = h;
    }

}
