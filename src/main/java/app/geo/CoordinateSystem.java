/*
 * Serializable bundle of a datum, zone, label, two scale factors and a flag for a coordinate
 * system; CoordinateConverter reads only its datum.
 */
package app.geo;

import java.io.Serializable;

public class CoordinateSystem implements Serializable, Cloneable {

    public String label;
    public Datum datum;
    public Zone zone;
    public float scaleX;
    public float scaleY;
    public boolean flag;


    public CoordinateSystem(LatLng2 origin, Zone zone, String label, float scale, float scaleX, float scaleY, boolean b, Datum datum) {
        this.zone = zone;
        this.label = label;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.flag = b;
        this.datum = datum;
    }

    /**
     * Shallow copy: the clone shares the same Datum and Zone objects, so a change through one
     * affects the other.
     */
    @Override
    public Object clone() {
        CoordinateSystem o = null;
        try {
            o = (CoordinateSystem) super.clone();
        } catch (CloneNotSupportedException e) {
            // not reachable: this class implements Cloneable
        }
        return o;
    }

}
