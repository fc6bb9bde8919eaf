// Stand-in for Google Maps (com.google.android.gms.maps): Projection, a snapshot of the camera and
// the map view's size that turns LatLng into screen pixels and back by Web Mercator: a 256 px world
// at zoom 0, doubled at each zoom level, the camera target at the centre of the padded view and the
// map turned by the camera bearing (tilt is not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double cos;
    private final double sin;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        worldSize = 256 * Math.pow(2, camera.zoom);
        targetX = x(camera.target.longitude) * worldSize;
        targetY = y(camera.target.latitude) * worldSize;
        double bearing = Math.toRadians(camera.bearing);
        cos = Math.cos(bearing);
        sin = Math.sin(bearing);
        left = padding[0];
        top = padding[1];
        right = width - padding[2];
        bottom = height - padding[3];
    }

    /** Web-Mercator x of a longitude, 0 to 1 from west to east. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Web-Mercator y of a latitude, 0 to 1 from north to south. */
    static double y(double latitude) {
        double sinLatitude = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * worldSize - targetX;
        dx -= worldSize * Math.floor(dx / worldSize + 0.5);  // the copy of the world nearest the target
        double dy = y(location.latitude) * worldSize - targetY;
        return new Point((int) Math.round((left + right) / 2.0 + dx * cos + dy * sin),
                (int) Math.round((top + bottom) / 2.0 - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] world = world(point.x, point.y);
        return new LatLng(latitude(Math.max(0, Math.min(1, world[1] / worldSize))),
                world[0] / worldSize * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (int[] corner : new int[][]{{left, top}, {right, top}, {left, bottom}, {right, bottom}}) {
            double[] world = world(corner[0], corner[1]);
            minX = Math.min(minX, world[0]);
            maxX = Math.max(maxX, world[0]);
            minY = Math.min(minY, world[1]);
            maxY = Math.max(maxY, world[1]);
        }
        double south = latitude(Math.min(1, maxY / worldSize));
        double north = latitude(Math.max(0, minY / worldSize));
        boolean wholeWorld = maxX - minX >= worldSize;
        double west = wholeWorld ? -180.0 : minX / worldSize * 360.0 - 180.0;
        double east = wholeWorld ? 179.999999 : maxX / worldSize * 360.0 - 180.0;
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** World pixel coordinates of a screen point: the bearing turned back. */
    private double[] world(double screenX, double screenY) {
        double dx = screenX - (left + right) / 2.0;
        double dy = screenY - (top + bottom) / 2.0;
        return new double[]{targetX + dx * cos - dy * sin, targetY + dx * sin + dy * cos};
    }
}
