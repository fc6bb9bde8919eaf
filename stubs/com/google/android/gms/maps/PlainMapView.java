// Stand-in for Google Maps (com.google.android.gms.maps): the view of a GoogleMap. It draws a plain
// background (its colour by map type, no tiles), the polygons, polylines and markers, the
// my-location dot and the controls the UiSettings ask for, shows info windows as child views above
// their markers, and turns touches into the app's calls: a tap on a control, a marker (first), the
// my-location dot or else the map (as a LatLng); a drag pans and a pinch zooms the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.internal.OverlayHost;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

final class PlainMapView extends FrameLayout implements OverlayHost {
    /** Background by map type: none, normal, satellite, terrain, hybrid. */
    private static final int[] BACKGROUND = {0xFFF0F0F0, 0xFFF2EFE9, 0xFF2E3B2E, 0xFFE6EDD8, 0xFF34443A};
    private static final int ZOOM_IN = 0, ZOOM_OUT = 1, MY_LOCATION = 2, COMPASS = 3;

    private final GoogleMap map;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private boolean moving;
    private Marker infoWindowMarker;
    private View infoWindow;
    private FrameLayout contentsFrame;

    PlainMapView(Context context, final GoogleMap map) {
        super(context);
        this.map = map;
        dp = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Only single taps are handled here; unlike the library, a double tap does not zoom in
            // and a two-finger tap does not zoom out.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            // Drags only pan, with no fling; the library also turns and tilts the map with two
            // fingers, which this view never does.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!map.uiSettings.scrollGestures) {
                    return false;
                }
                Projection projection = map.getProjection();
                CameraPosition camera = map.camera;
                Point centre = projection.toScreenLocation(camera.target);
                LatLng target = projection.fromScreenLocation(new Point(centre.x + Math.round(distanceX),
                        centre.y + Math.round(distanceY)));
                map.setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                moving = true;
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!map.uiSettings.zoomGestures) {
                    return false;
                }
                CameraPosition camera = map.camera;
                float zoomBy = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.setCamera(new CameraPosition(camera.target, camera.zoom + zoomBy, camera.tilt, camera.bearing));
                moving = true;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaling.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving) {
            moving = false;
            map.cameraIdle();
        }
        return true;
    }

    private void tap(float x, float y) {
        // An info window here is a live child view that keeps its own taps; the library draws it
        // as a still image and sends taps on it to the info-window click listener instead.
        if (infoWindow != null && x >= infoWindow.getX() && x < infoWindow.getX() + infoWindow.getMeasuredWidth()
                && y >= infoWindow.getY() && y < infoWindow.getY() + infoWindow.getMeasuredHeight()) {
            return;  // the info window takes the tap
        }
        CameraPosition camera = map.camera;
        if (map.uiSettings.zoomControls && control(ZOOM_IN).contains(x, y)) {
            map.animateCamera(CameraUpdateFactory.zoomIn());
            return;
        }
        if (map.uiSettings.zoomControls && control(ZOOM_OUT).contains(x, y)) {
            map.animateCamera(CameraUpdateFactory.zoomOut());
            return;
        }
        // The compass shows and acts only on a non-zero bearing, and its tap keeps the tilt; the
        // library also shows it for a tilted camera and resets both.
        if (map.uiSettings.compass && camera.bearing != 0 && control(COMPASS).contains(x, y)) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(camera.target, camera.zoom, camera.tilt, 0)));
            return;
        }
        Location location = myLocation();
        if (map.myLocationEnabled && map.uiSettings.myLocationButton && control(MY_LOCATION).contains(x, y)) {
            if ((map.onMyLocationButtonClickListener == null
                    || !map.onMyLocationButtonClickListener.onMyLocationButtonClick()) && location != null) {
                map.animateCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(location.getLatitude(), location.getLongitude())));
            }
            return;
        }
        Projection projection = map.getProjection();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.contains(projection, x, y, 8 * dp)) {
                if (map.onMarkerClickListener == null || !map.onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker, true);
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (location != null && map.onMyLocationClickListener != null) {
            Point dot = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            if (Math.hypot(dot.x - x, dot.y - y) < 16 * dp) {
                map.onMyLocationClickListener.onMyLocationClick(location);
                return;
            }
        }
        showInfoWindow(null, false);
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** The device's newest last known fix while the my-location layer is on, else null. */
    private Location myLocation() {
        // The library's layer follows live location updates; this reads the newest last known fix
        // from each enabled provider at every draw and tap, and asks for no updates.
        if (!map.myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;  // no location permission: the layer stays empty
        }
        return best;
    }

    /** Where a control sits: zoom buttons bottom right, my-location top right, compass top left. */
    private RectF control(int which) {
        float size = 40 * dp, margin = 12 * dp;
        float left = which == COMPASS ? map.padding[0] + margin : getWidth() - map.padding[2] - margin - size;
        float top = which >= MY_LOCATION ? map.padding[1] + margin
                : getHeight() - map.padding[3] - margin - (2 - which) * size;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.mapType;
        canvas.drawColor(BACKGROUND[type >= 0 && type < BACKGROUND.length ? type : 0]);
        Projection projection = map.getProjection();
        for (Polygon polygon : map.polygons) {
            polygon.draw(canvas, projection);
        }
        for (Polyline polyline : map.polylines) {
            polyline.draw(canvas, projection);
        }
        for (Marker marker : map.markers) {
            marker.draw(canvas, projection);
        }
        // Only a plain dot is drawn, with no accuracy circle or heading, unlike the library's
        // my-location layer.
        Location location = myLocation();
        if (location != null) {
            Point dot = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(dot.x, dot.y, 9 * dp, paint);
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawCircle(dot.x, dot.y, 7 * dp, paint);
        }
        if (map.uiSettings.zoomControls) {
            drawControl(canvas, control(ZOOM_IN), "+");
            drawControl(canvas, control(ZOOM_OUT), "\u2212");
        }
        if (map.myLocationEnabled && map.uiSettings.myLocationButton) {
            RectF button = drawControl(canvas, control(MY_LOCATION), null);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(button.centerX(), button.centerY(), 8 * dp, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(button.centerX(), button.centerY(), 3 * dp, paint);
        }
        float bearing = map.camera.bearing;
        if (map.uiSettings.compass && bearing != 0) {
            RectF compass = drawControl(canvas, control(COMPASS), null);
            canvas.save();
            canvas.rotate(-bearing, compass.centerX(), compass.centerY());
            paint.setStrokeWidth(3 * dp);
            paint.setColor(Color.RED);
            canvas.drawLine(compass.centerX(), compass.centerY(), compass.centerX(), compass.top + 6 * dp, paint);
            paint.setColor(Color.GRAY);
            canvas.drawLine(compass.centerX(), compass.centerY(), compass.centerX(), compass.bottom - 6 * dp, paint);
            canvas.restore();
        }
        placeInfoWindow();
    }

    /** A white square button with an optional label; leaves the paint grey for the caller's symbol. */
    private RectF drawControl(Canvas canvas, RectF button, String label) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(button, 2 * dp, 2 * dp, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * dp);
        if (label != null) {
            paint.setTextSize(22 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, button.centerX(),
                    button.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return button;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        deliverMapLoaded();
    }

    /** Calls the map-loaded callback once the view has a size. */
    void deliverMapLoaded() {
        // Fires on the first layout with a width, not when map tiles finish rendering as in the
        // library, since this view draws no tiles.
        final GoogleMap.OnMapLoadedCallback callback = map.onMapLoadedCallback;
        if (callback == null || getWidth() == 0) {
            return;
        }
        map.onMapLoadedCallback = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    @Override
    public void showInfoWindow(Marker marker, boolean shown) {
        if (!shown && marker != null && marker != infoWindowMarker) {
            return;
        }
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
        // With no InfoWindowAdapter no window is shown, unlike the library, which then shows a
        // default window with the marker's title and snippet.
        if (!shown || map.infoWindowAdapter == null || !map.markers.contains(marker)) {
            return;
        }
        View window = map.infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = map.infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                return;
            }
            // Contents sit in a padded white box instead of the library's default speech-bubble
            // frame.
            if (contentsFrame == null) {
                contentsFrame = new FrameLayout(getContext());
                contentsFrame.setBackgroundColor(Color.WHITE);
                int padding = Math.round(8 * dp);
                contentsFrame.setPadding(padding, padding, padding, padding);
            }
            contentsFrame.removeAllViews();
            detach(contents);
            contentsFrame.addView(contents);
            window = contentsFrame;
        }
        detach(window);
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        infoWindow = window;
        infoWindowMarker = marker;
        placeInfoWindow();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Puts the info window's bottom centre on its marker's info-window anchor. */
    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        if (infoWindow.getMeasuredWidth() == 0 && infoWindow.getMeasuredHeight() == 0) {
            infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        Point anchor = infoWindowMarker.getInfoWindowPoint(map.getProjection());
        infoWindow.setTranslationX(anchor.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(anchor.y - infoWindow.getMeasuredHeight());
    }

    @Override
    public void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            showInfoWindow(infoWindowMarker, false);
        }
        map.markers.remove(overlay);
        map.polylines.remove(overlay);
        map.polygons.remove(overlay);
        invalidate();
    }
}
