package app.compass;

import java.io.Serializable;

/**
 * A saved point, handed back under "POINT" as a list; latitude and longitude are kept as text.
 */
public class CompassSnapshot implements Serializable {
    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
