package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.compass.HistoryItem;
import app.geo.Coord2D;
import app.geo.UnitPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The distance screen as a user drives it: taps on the map, the tools, the units, search, save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KnownPlaces.class)
public class DistanceTest {

    private Map4DistanceMapActivity activity;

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

    /** Grants location with GPS and network on but no fix yet, and opens the screen. */
    private void open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity = Robolectric.buildActivity(Map4DistanceMapActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix from the network provider, the one the screen's balanced request listens to. */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
        idle();
    }

    private View mapView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Taps the map view at x, y and returns the LatLng under the finger. */
    private LatLng tap(int x, int y) {
        LatLng at = activity.getMap().getProjection().fromScreenLocation(new Point(x, y));
        int[] origin = new int[2];
        mapView().getLocationInWindow(origin);
        touch(origin[0] + x, origin[1] + y, 0, 0);
        return at;
    }

    /** A finger down at x, y of the window, moved by dx, dy (if not 0) and lifted. */
    private void touch(int x, int y, int dx, int dy) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.distance)).getText().toString();
    }

    /** The number in "Distance: 1,234.500km" without grouping and unit. */
    private double labelValue(String unit) {
        String text = label();
        assertTrue(text, text.startsWith("Distance: ") && text.endsWith(unit));
        return Double.parseDouble(text.substring(10, text.length() - unit.length()).replace(",", ""));
    }

    private static double metres(LatLng... points) {
        List<Coord2D> list = new ArrayList<>();
        for (LatLng point : points) {
            list.add(new Coord2D(point.latitude, point.longitude));
        }
        return Calculator.length(list, false);
    }

    @Test
    public void twoTapsOnTheMapShowTheirGreatCircleDistance() {
        open(null);
        fix(21.0286, 105.8542);
        assertEquals(16, activity.getMap().getCameraPosition().zoom, 0);
        int w = mapView().getWidth(), h = mapView().getHeight();
        LatLng a = tap(w / 4, h / 3);
        LatLng b = tap(w * 3 / 4, h * 2 / 3);
        assertEquals(2, activity.editView.getCount());
        assertEquals(metres(a, b), labelValue("m"), 0.5);
    }

    @Test
    public void undoRemovesTheLastPointAndSelectStepsThroughThePoints() {
        open(null);
        fix(21.0286, 105.8542);
        int w = mapView().getWidth(), h = mapView().getHeight();
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w / 2, h / 2);
        LatLng c = tap(w * 3 / 4, h / 4);
        assertEquals(metres(a, b, c), labelValue("m"), 0.5);
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(2, activity.editView.getCount());
        assertEquals(metres(a, b), labelValue("m"), 0.5);

        TextView chosen = activity.findViewById(R.id.tv_choose);
        LatLng[] expected = {a, b, a};
        for (LatLng point : expected) {
            activity.findViewById(R.id.ll_select).performClick();
            assertEquals(View.VISIBLE, chosen.getVisibility());
            LatLng shown = activity.editView.getLatLongiSelected();
            assertEquals(point.latitude, shown.latitude, 1e-9);
            assertEquals(point.longitude, shown.longitude, 1e-9);
            assertEquals(shown.latitude + "," + shown.longitude, chosen.getText().toString());
        }
        // Dragging the finger handle moves the selected point a and the label follows.
        EditPolyline editor = (EditPolyline) activity.editView;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        int[] handle = new int[2];
        editor.finger.getLocationInWindow(handle);
        Point p = activity.getMap().getProjection().toScreenLocation(a);
        touch(handle[0] + 5, handle[1] + 5, 30, 40);
        LatLng moved = activity.getMap().getProjection().fromScreenLocation(new Point(p.x + 30, p.y + 40));
        assertEquals(moved.latitude, editor.getLatLongiSelected().latitude, 1e-9);
        assertEquals(metres(moved, b), labelValue("m"), 0.5);
        // Undo deselects, which records the move, and takes the move back; the next undo takes b.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(View.GONE, chosen.getVisibility());
        assertEquals(metres(a, b), labelValue("m"), 0.5);
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(1, activity.editView.getCount());
        assertEquals("Distance: 0m", label());
    }

    @Test
    public void theUnitsDialogStoresTheUnitAndTheLabelFollows() {
        open(null);
        fix(21.0286, 105.8542);
        int w = mapView().getWidth(), h = mapView().getHeight();
        double metres = metres(tap(w / 4, h / 4), tap(w * 3 / 4, h * 3 / 4));
        int[] buttons = {R.id.rad_km2, R.id.rad_ft2, R.id.rad_yd2, R.id.rad_m2};
        int[] indexes = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_units);
            View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(indexes[i], activity.getSharedPreferences("RATE_AREA_DISTANCE", 0)
                    .getInt("TYPE_DISTANCE_UNIT", -1));
            assertEquals(indexes[i], UnitPreferences.getSettings(activity)
                    .getInt(UnitPreferences.DEFAULT_LINEAR_UNIT, -1));
            app.geo.Unit unit = UnitPreferences.LINEAR_UNITS[indexes[i]];
            assertEquals(metres / unit.toMeters, labelValue(unit.symbol), unit.toMeters > 1 ? 0.0005 : 0.5);
        }
    }

    @Test
    public void searchMovesTheCameraOrToastsAndBlankStartsNothing() {
        TestDevice.KnownPlaces.add("Hoan Kiem Lake", 21.0288, 105.8525);
        open(null);
        CustomEditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        shadowOf(activity).setCurrentFocus(search);  // Robolectric keeps the activity's focus apart
        // Keyboard action with a known place.
        search.setText("Hoan Kiem Lake");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        GoogleMap map = activity.getMap();
        assertEquals(21.0288, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(105.8525, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(map.getCameraPosition().zoom >= 10);
        // The right-hand drawable with an unknown place.
        search.setText("Nowhere");
        long now = SystemClock.uptimeMillis();
        float x = search.getWidth() - 2, y = search.getHeight() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
        // A blank field: no lookup, no toast.
        ShadowToast.reset();
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(21.0288, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void savePointNeedsAFixThenStoresIt() {
        open(null);
        DBAdapter db = new DBAdapter(activity);
        activity.findViewById(R.id.btn_save_point).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, db.getListHistory().size());
        fix(48.8584, 2.2945);
        activity.findViewById(R.id.btn_save_point).performClick();
        assertEquals("Add 48.8584,2.2945", ShadowToast.getTextOfLatestToast());
        List<HistoryItem> items = db.getListHistory();
        assertEquals(1, items.size());
        assertEquals("48.8584", items.get(0).name);
        assertEquals("2.2945", items.get(0).time);
    }

    @Test
    public void aGeoViewIntentMovesTheCamera() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=48.8584,2.2945(Tower)")));
        LatLng target = activity.getMap().getCameraPosition().target;
        assertEquals(48.8584, target.latitude, 1e-6);
        assertEquals(2.2945, target.longitude, 1e-6);
        assertEquals(16, activity.getMap().getCameraPosition().zoom, 0);
    }
}
