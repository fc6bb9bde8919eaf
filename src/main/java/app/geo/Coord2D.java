/*
 * Mutable x/y pair with a text label, which the no-argument constructor leaves null.
 */
package app.geo;

public class Coord2D {
    public double x;
    public double y;

    public String label;

    public Coord2D() {
    }

    public Coord2D(double x, double y) {
        this.x = x;
        this.y = y;
        this.label = "";
    }

}
