/*
 * Latitude/longitude pair whose toString joins the two values with a spaced colon, so 10.5 and
 * 106.7 print as "10.5 : 106.7".
 */
package app.geo;

import java.io.Serializable;

public class LatLng2 implements Serializable {

    public double latitude;
    public double longitude;

    public LatLng2(double latitude, double longitude, double altitude, String label, double angle, double truncatedLatitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }




    @Override
    public String toString() {
        return Double.toString(latitude) + " : " + Double.toString(longitude);
    }
}
