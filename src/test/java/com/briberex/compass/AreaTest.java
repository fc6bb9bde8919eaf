package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.geo.Coord2D;
import app.geo.UnitPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The area screen as a user drives it: vertices by taps, the area label, undo, units, search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KnownPlaces.class)
public class AreaTest {

    private Map3 activity;
    private int w, h;

    @Before
    public void setUp() {
        TestDevice.KnownPlaces.PLACES.clear();
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Opens the screen and zooms the map to street level over Hanoi, as a user would. */
    private void open() {
        activity = Robolectric.buildActivity(Map3.class).setup().get();
        idle();
        activity.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21.0286, 105.8542), 16));
        w = mapView().getWidth();
        h = mapView().getHeight();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View mapView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private LatLng tap(int x, int y) {
        LatLng at = activity.getMap().getProjection().fromScreenLocation(new Point(x, y));
        int[] origin = new int[2];
        mapView().getLocationInWindow(origin);
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, origin[0] + x, origin[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, origin[0] + x, origin[1] + y, 0));
        idle();
        return at;
    }

    private double labelValue(String unit) {
        String text = ((TextView) activity.findViewById(R.id.area)).getText().toString();
        assertTrue(text, text.startsWith("Area: ") && text.endsWith(unit));
        return Double.parseDouble(text.substring(6, text.length() - unit.length()).replace(",", ""));
    }

    private static double squareMetres(LatLng... points) {
        List<Coord2D> list = new ArrayList<>();
        for (LatLng point : points) {
            list.add(new Coord2D(point.latitude, point.longitude));
        }
        return Calculator.area(list);
    }

    private EditPolygon editor() {
        return (EditPolygon) ((android.view.ViewGroup) activity.findViewById(R.id.editor_area)).getChildAt(0);
    }

    private void undo() {
        activity.findViewById(R.id.ll_undo).performClick();
        idle();
    }

    @Test
    public void fourTapsShowTheAreaOfTheirPolygon() {
        open();
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w * 3 / 4, h / 4);
        LatLng c = tap(w * 3 / 4, h * 3 / 4);
        LatLng d = tap(w / 4, h * 3 / 4);
        assertEquals(4, editor().getCount());
        assertEquals(squareMetres(a, b, c, d), labelValue("m²"), 0.5);
    }

    @Test
    public void belowThreePointsNoAreaAndUndoAndMidpointTapInsertsAVertex() {
        open();
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w * 3 / 4, h / 4);
        assertEquals(0, labelValue("m²"), 0);
        LatLng c = tap(w / 2, h * 3 / 4);
        double triangle = squareMetres(a, b, c);
        assertEquals(triangle, labelValue("m²"), 0.5);
        // Three vertices show the polygon with a midpoint on each edge.
        assertEquals(3, editor().cts.size());
        LatLng d = tap(w / 2, h / 8);
        assertEquals(squareMetres(a, b, c, d), labelValue("m²"), 0.5);
        undo();
        assertEquals(3, editor().getCount());
        assertEquals(triangle, labelValue("m²"), 0.5);
        // A tap on the midpoint of the edge a-b makes it a vertex; undo takes it out again.
        tap(w / 2, h / 4);
        assertEquals(4, editor().getCount());
        assertEquals(triangle, labelValue("m²"), 1);
        undo();
        assertEquals(3, editor().getCount());
        undo();
        assertEquals(2, editor().getCount());
        assertEquals(0, labelValue("m²"), 0);
    }

    @Test
    public void theAreaIsShownInTheChosenSquareUnit() {
        UnitPreferences.getSettings(RuntimeEnvironment.getApplication()).edit()
                .putInt(UnitPreferences.DEFAULT_SQUARE_UNIT, 1).commit();
        open();
        double metres = squareMetres(tap(w / 4, h / 4), tap(w * 3 / 4, h / 4), tap(w / 2, h * 3 / 4));
        assertEquals(metres / 10000, labelValue("ha"), 0.0005);
    }

    @Test
    public void searchMovesTheCameraOrToasts() {
        TestDevice.KnownPlaces.add("Hoan Kiem Lake", 21.0288, 105.8525);
        open();
        CustomEditText search = activity.findViewById(R.id.et_search);
        search.setText("Hoan Kiem Lake");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        GoogleMap map = activity.getMap();
        assertEquals(21.0288, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(105.8525, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(map.getCameraPosition().zoom >= 10);
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertNull(ShadowToast.getLatestToast());
        search.setText("Nowhere");
        long now = SystemClock.uptimeMillis();
        float x = search.getWidth() - 2, y = search.getHeight() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
    }
}
