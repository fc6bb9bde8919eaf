// Stand-in for Google Maps (com.google.android.gms.maps): Polyline, a line through LatLng points
// drawn on the plain map as straight screen segments; getPoints gives a fresh mutable copy.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.OverlayHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real Polyline, which the Maps SDK renders itself and whose width and colour can later
 * be changed through setWidth and setColor, this stub paints straight screen segments in draw,
 * with width and colour fixed when it is built.
 */
public final class Polyline {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final OverlayHost host;
    private final float width;
    private final int color;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, OverlayHost host) {
        this.host = host;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        host.invalidate();
    }

    public void remove() {
        host.removeOverlay(this);
    }

    public void draw(Canvas canvas, Projection projection) {
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(width);
        PAINT.setColor(color);
        canvas.drawPath(path(points, projection), PAINT);
    }

    static Path path(List<LatLng> points, Projection projection) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }
}
