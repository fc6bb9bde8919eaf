/*
 * Reference ellipsoid given by semi-major axis and inverse flattening; CoordinateConverter gets
 * the flattening as 1 / inverseFlattening.
 */
package app.geo;

import java.io.Serializable;

public class Ellipsoid implements Serializable {

    public double semiMajorAxis;
    public double inverseFlattening;

    public Ellipsoid(String abbr, double semiMajorAxis, double inverseFlattening) {
        this.semiMajorAxis = semiMajorAxis;
        this.inverseFlattening = inverseFlattening;
    }


}
