// Stand-in for Google Maps (com.google.android.gms.maps): Polygon, a filled and outlined area drawn
// on the plain map. As in the real one the outline is closed: getPoints gives a fresh mutable copy
// whose last vertex repeats the first.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.OverlayHost;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final OverlayHost host;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private List<LatLng> points;

    public Polygon(PolygonOptions options, OverlayHost host) {
        this.host = host;
        points = closed(options.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = closed(points);
        host.invalidate();
    }

    public void remove() {
        host.removeOverlay(this);
    }

    public void draw(Canvas canvas, Projection projection) {
        Path path = Polyline.path(points, projection);
        path.close();
        PAINT.setStyle(Paint.Style.FILL);
        PAINT.setColor(fillColor);
        canvas.drawPath(path, PAINT);
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(strokeWidth);
        PAINT.setColor(strokeColor);
        canvas.drawPath(path, PAINT);
    }

    private static List<LatLng> closed(List<LatLng> points) {
        List<LatLng> list = new ArrayList<>(points);
        if (!list.isEmpty() && !list.get(0).equals(list.get(list.size() - 1))) {
            list.add(list.get(0));
        }
        return list;
    }
}
