/*
 * Serializable holder for a zone number, a band index and an offset, carried inside
 * CoordinateSystem.
 */
package app.geo;

import java.io.Serializable;

public class Zone implements Serializable {
    public int number;
    public int bandIndex;
    public double offset;


    public Zone(int number, int bandIndex, double offset) {
        this.number = number;
        this.bandIndex = bandIndex;
        this.offset = offset;
    }


}
