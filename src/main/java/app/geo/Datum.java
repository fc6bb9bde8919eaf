/*
 * Pairs an ellipsoid with the seven-parameter transform that CoordinateConverter applies for it.
 */
package app.geo;

import java.io.Serializable;

public class Datum implements Serializable {
    public Ellipsoid ellipsoid;
    public DatumTransform transform;

    public Datum(Ellipsoid ellipsoid, DatumTransform transform) {
        this.ellipsoid = ellipsoid;
        this.transform = transform;
    }

}
