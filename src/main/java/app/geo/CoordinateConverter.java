/*
 * Moves a geodetic point between WGS84 and the datum of a CoordinateSystem using first-order
 * differential formulas. The target ellipsoid's difference from WGS84 in semi-major axis and
 * flattening, together with the datum's translations, rotations and scale, gives small
 * corrections. These are added to the input latitude, longitude and height.
 */
package app.geo;

public class CoordinateConverter {
    // WGS84 ellipsoid parameters
    private static final double SEMI_MAJOR_AXIS = 6378137.0;
    private static final double SEMI_MINOR_AXIS = 6356752.314897855;
    private static final double FLATTENING = 0.003352810562417396;
    private static final double E_SQUARED = 0.006694379786167368;

    /**
     * Shifts a geodetic point (angles in radians) using the datum and transform
     * parameters of the given coordinate system.
     */
    public static GeoPoint convert(CoordinateSystem coordinateSystem, GeoPoint geoPoint) {
        Ellipsoid ellipsoid = coordinateSystem.datum.ellipsoid;
        DatumTransform datumTransform = coordinateSystem.datum.transform;

        // Translations and rotations are negated, so the datum's parameters are applied in the
        // reverse sense.
        double dx = -datumTransform.dx;
        double dy = -datumTransform.dy;
        double dz = -datumTransform.dz;
        // rotations are given in arc seconds
        double x1 = -datumTransform.rotX * Math.PI / 648000;
        double y1 = -datumTransform.rotY * Math.PI / 648000;
        double z1 = -datumTransform.rotZ * Math.PI / 648000;
        // Scale enters as one minus its value, so a scale of 1 adds nothing.
        double ds = 1 - datumTransform.scale;

        double latitude = geoPoint.latitude,
                longitude = geoPoint.longitude,
                altitude = geoPoint.altitude;
        double sinLat = Math.sin(latitude), cosLat = Math.cos(latitude);
        double sinLon = Math.sin(longitude), cosLon = Math.cos(longitude);

        // Meridian radius of curvature, whose numerator equals SEMI_MAJOR_AXIS × (1 − E_SQUARED);
        // rn is the prime-vertical radius.
        double rm = 6335439.328593793 / Math.pow(1 - sinLat * sinLat * E_SQUARED, 1.5);
        double rn = SEMI_MAJOR_AXIS / Math.pow(1 - sinLat * sinLat * E_SQUARED, 0.5);
        double da = ellipsoid.semiMajorAxis - SEMI_MAJOR_AXIS;
        // A target inverseFlattening of zero would make df infinite.
        double df = 1 / ellipsoid.inverseFlattening - FLATTENING;

        // Distance from the polar axis; it is zero at a pole, where the longitude division below
        // gives infinity or NaN.
        double parallelRadius = cosLat * (rn + altitude);
        double nh = (1 - Math.pow(sinLat, 2) * E_SQUARED) * rn + altitude;
        double zRotation = 0.0 * z1;
        double rnE2 = rn * E_SQUARED;

        double latRotation = cosLon * nh * y1 + sinLon * -nh * x1 + zRotation;
        double heightRotation = cosLon * (cosLat * (sinLat * rnE2)) * y1
                + sinLon * (cosLat * (sinLat * (-rn * E_SQUARED))) * x1 + zRotation;
        double latShift = cosLat * dz + (cosLon * -sinLat * dx - sinLon * sinLat * dy);
        double ellipsoidShift = cosLat * (sinLat * (SEMI_MINOR_AXIS * rn / SEMI_MAJOR_AXIS
                + rm * SEMI_MAJOR_AXIS / SEMI_MINOR_AXIS)) * df
                + cosLat * (sinLat * (1.567855942887398e-07 * rn * E_SQUARED)) * da;

        // The summed shifts divided by the meridian radius plus height give the latitude
        // correction in radians.
        double b = (ellipsoidShift - cosLat * (sinLat * rnE2) * ds + latShift + latRotation)
                / (rm + altitude) + latitude;

        double l = (sinLon * (sinLat * nh) * y1 + cosLon * (sinLat * nh) * x1
                - parallelRadius * z1 + (cosLon * dy + -sinLon * dx)) / parallelRadius + longitude;

        double heightShift = sinLat * dz + (sinLon * cosLat * dy + (cosLon * cosLat * dx + altitude))
                + -(da * SEMI_MAJOR_AXIS / rn);
        double h = nh * ds + (Math.pow(sinLat, 2) * (0.9966471894375826 * df * rn) + heightShift)
                + heightRotation;


        return new GeoPoint(b, l, h);
    }


}
