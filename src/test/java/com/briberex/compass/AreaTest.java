package com.briberex.compass;

import static com.briberex.compass.DistanceTest.coords;
import static com.briberex.compass.DistanceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** The area screen as a user drives it: vertices by taps, the area label, undo, units, search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KnownPlaces.class)
public class AreaTest {

    private Map3 activity;
    private int w, h;

    @Before
    public void setUp() {
        new DistanceTest().setUp();
    }

    /** Opens the screen and zooms the map to street level over Hanoi, as a user would. */
    private void open() {
        activity = Robolectric.buildActivity(Map3.class).setup().get();
        idle();
        activity.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21.0286, 105.8542), 16));
        w = DistanceTest.mapView(activity).getWidth();
        h = DistanceTest.mapView(activity).getHeight();
    }

    private LatLng tap(int x, int y) {
        return DistanceTest.tap(activity, activity.getMap(), x, y);
    }

    private double labelValue(String unit) {
        return DistanceTest.value((TextView) activity.findViewById(R.id.area), "Area", unit);
    }

    private EditPolygon editor() {
        return (EditPolygon) ((ViewGroup) activity.findViewById(R.id.editor_area)).getChildAt(0);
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
        assertEquals(Calculator.area(coords(a, b, c, d)), labelValue("m²"), 0.5);
    }

    @Test
    public void belowThreePointsNoAreaAndUndoAndMidpointTapInsertsAVertex() {
        open();
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w * 3 / 4, h / 4);
        assertEquals(0, labelValue("m²"), 0);
        LatLng c = tap(w / 2, h * 3 / 4);
        double triangle = Calculator.area(coords(a, b, c));
        assertEquals(triangle, labelValue("m²"), 0.5);
        // Three vertices show the polygon with a midpoint on each edge.
        assertEquals(3, editor().cts.size());
        LatLng d = tap(w / 2, h / 8);
        assertEquals(Calculator.area(coords(a, b, c, d)), labelValue("m²"), 0.5);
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
        double area = Calculator.area(coords(tap(w / 4, h / 4), tap(w * 3 / 4, h / 4), tap(w / 2, h * 3 / 4)));
        assertEquals(area / 10000, labelValue("ha"), 0.0005);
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
        DistanceTest.tapSearchButton(search);
        assertEquals(activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
    }
}
