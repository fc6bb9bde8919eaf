package app.compass;

import java.io.Serializable;

/**
 * One route of the HISTORY table as DBAdapter.getHistory reads it: its id, start and end addresses
 * and coordinates.
 */
public class CompassState implements Serializable {
    public String id;
    public String startAddress, endAddress;
    public double startLatitude, startLongitude, endLatitude, endLongitude;
}
