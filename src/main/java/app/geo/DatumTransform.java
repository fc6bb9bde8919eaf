/*
 * Seven-parameter datum shift: three translations, three rotations that CoordinateConverter reads
 * as arc seconds, and a scale it subtracts from one, plus a name.
 */
package app.geo;

import java.io.Serializable;

public class DatumTransform implements Serializable {

    public double dx, dy, dz;
    public double rotX, rotY, rotZ;
    public double scale;
    public String name;


    public DatumTransform(String name, double dx, double dy, double dz, double rotX, double rotY, double rotZ, double scale) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.scale = scale;
    }


    /**
     * Prints the name followed by the seven values in parentheses, separated by semicolons.
     */
    @Override
    public String toString() {
        return name + '(' + dx + "; " + dy + "; " + dz + "; " + rotX + "; " + rotY + "; " + rotZ + "; " + scale + ')';
    }
}
