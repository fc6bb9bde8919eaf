package com.briberex.compass;

import static com.briberex.compass.DistanceTest.coords;
import static com.briberex.compass.DistanceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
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

    /** Each midpoint marker sits halfway along its edge, the last one closing the ring. */
    private void assertMidpoints() {
        EditPolygon editor = editor();
        int n = editor.mks.size();
        assertEquals(n, editor.cts.size());
        for (int i = 0; i < n; i++) {
            LatLng mid = editor.getCenter(editor.mks.get(i).getPosition(), editor.mks.get((i + 1) % n).getPosition());
            assertEquals(mid, editor.cts.get(i).getPosition());
        }
    }

    /** Whether the drawn map at x, y differs from its bare background at the right edge. */
    private boolean filled(int x, int y) {
        View map = DistanceTest.mapView(activity);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y) != bitmap.getPixel(w - 4, h / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletingVertexZeroAndUndoingItKeepTheOutlineAndTheMidpoints() {
        open();
        LatLng a = tap(w / 4, h / 4), b = tap(w * 3 / 4, h / 4);
        LatLng c = tap(w * 3 / 4, h * 3 / 4), d = tap(w / 4, h * 3 / 4);
        // This screen has no delete tool: the editor is given the delete that the distance
        // screen's tool gives its editor.
        editor().deletePoint(0);
        assertEquals(Calculator.area(coords(b, c, d)), labelValue("m²"), 0.5);
        assertMidpoints();
        // The triangle b, c, d leaves the corner by the old edge d-a empty.
        assertFalse(filled(w * 5 / 16, h * 9 / 16));
        undo();
        assertEquals(4, editor().getCount());
        assertEquals(Calculator.area(coords(a, b, c, d)), labelValue("m²"), 0.5);
        assertMidpoints();
        assertTrue(filled(w * 5 / 16, h * 9 / 16));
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
