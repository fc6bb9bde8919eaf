// Stand-in for Google Maps (com.google.android.gms.maps): Marker, an icon at a LatLng on the plain
// map (a small red circle when it has no icon). draw and contains serve the map view: a tap within
// a few dp of the icon hits the marker; the info window sits at the icon's info-window anchor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.OverlayHost;

public final class Marker {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final OverlayHost host;
    private final float infoWindowAnchorU;
    private final float infoWindowAnchorV;
    private LatLng position;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;

    public Marker(MarkerOptions options, OverlayHost host) {
        this.host = host;
        position = options.position;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.invalidate();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.invalidate();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        host.invalidate();
    }

    public void showInfoWindow() {
        host.showInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        host.showInfoWindow(this, false);
    }

    public void remove() {
        host.removeOverlay(this);
    }

    /**
     * Google Maps Marker has no public draw, contains or getInfoWindowPoint; here the map view
     * paints, hit-tests and places the info window through them.
     */
    public void draw(Canvas canvas, Projection projection) {
        RectF rect = getIconRect(projection);
        if (icon != null) {
            canvas.drawBitmap(icon.getBitmap(host.getContext()), null, rect, null);
            return;
        }
        float radius = rect.width() / 2;
        PAINT.setStyle(Paint.Style.FILL);
        PAINT.setColor(Color.rgb(234, 67, 53));
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, PAINT);
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(radius / 4);
        PAINT.setColor(Color.WHITE);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius * 7 / 8, PAINT);
    }

    public boolean contains(Projection projection, float x, float y, float slop) {
        RectF rect = getIconRect(projection);
        rect.inset(-slop, -slop);
        return rect.contains(x, y);
    }

    public Point getInfoWindowPoint(Projection projection) {
        RectF rect = getIconRect(projection);
        return new Point(Math.round(rect.left + infoWindowAnchorU * rect.width()),
                Math.round(rect.top + infoWindowAnchorV * rect.height()));
    }

    private RectF getIconRect(Projection projection) {
        Point point = projection.toScreenLocation(position);
        float width;
        float height;
        if (icon != null) {
            Bitmap bitmap = icon.getBitmap(host.getContext());
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            // With no icon the marker is a 20 dp square holding a red circle, not the default red
            // pin bitmap that Google Maps shows.
            width = height = 20 * host.getContext().getResources().getDisplayMetrics().density;
        }
        float left = point.x - anchorU * width;
        float top = point.y - anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }
}
