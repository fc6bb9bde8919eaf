/*
 * Drives Map4DistanceMapActivity through Robolectric as a user would, comparing what the screen
 * shows with Calculator's length or area over the LatLngs found under each tap. open builds the
 * screen with location set up and the network provider enabled, fix sends one network location
 * through the shadow LocationManager, and tap touches the window over a map-view point and returns
 * the LatLng the projection gives for it. idle advances the main looper 500 ms, so successive taps
 * are not read as a double tap. The static helpers idle, mapView, tap, touch, tapSearchButton,
 * value and coords are also used by AreaTest, which runs this setUp too, so changes to them reach
 * both tests.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.compass.HistoryItem;
import app.geo.Coord2D;
import app.geo.Unit;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The distance screen as a user drives it: taps on the map, the tools, the units, search, save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KnownPlaces.class)
public class DistanceTest {

    private Map4DistanceMapActivity activity;
    /**
     * The controller is kept so tests can recreate the screen or take it through pause, stop and
     * destroy.
     */
    private ActivityController<Map4DistanceMapActivity> controller;
    /**
     * Size of the map view in pixels, read after setup, and the base for every tap position.
     */
    private int w, h;

    /** Known places only, and AsyncTasks run at once (their results are posted to the main looper). */
    @Before
    public void setUp() {
        // Only places a test adds can be found, so a search for "Nowhere" gives the not-found
        // toast.
        TestDevice.KnownPlaces.PLACES.clear();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Location granted, GPS and network on; the screen has no fix until fix() sends one. */
    private void open(Intent intent) {
        TestDevice.locationOn(0, 0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // setup takes the activity through create, start, resume and visible before the map's size
        // is read.
        controller = Robolectric.buildActivity(Map4DistanceMapActivity.class, intent).setup();
        activity = controller.get();
        idle();
        w = mapView(activity).getWidth();
        h = mapView(activity).getHeight();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));  // taps further apart than a double tap
    }

    /** A fix from the network provider, the one the screen's balanced request listens to. */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());  // updates are spaced by this clock
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
        idle();
    }

    static View mapView(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Taps the window over the map view's x, y and returns the LatLng under the finger. */
    static LatLng tap(androidx.fragment.app.FragmentActivity activity, GoogleMap map, int x, int y) {
        int[] origin = new int[2];
        // Touches go to the decor view in window coordinates, so the map view's origin in the
        // window is added to x and y.
        mapView(activity).getLocationInWindow(origin);
        touch(activity, origin[0] + x, origin[1] + y, 0, 0);
        // The LatLng is taken from the same view point after the tap, with the camera as the tap
        // left it.
        return map.getProjection().fromScreenLocation(new Point(x, y));
    }

    private LatLng tap(int x, int y) {
        return tap(activity, activity.getMap(), x, y);
    }

    /** A finger down at x, y of the window, moved by dx, dy (if not 0) and lifted. */
    static void touch(Activity activity, int x, int y, int dx, int dy) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // All events share one down time; the up comes 50 ms later, and a move at 20 ms only when
        // dx or dy is set, which makes it a drag instead of a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Taps the right-hand drawable of a search field. */
    static void tapSearchButton(TextView search) {
        long now = SystemClock.uptimeMillis();
        // Two pixels inside the right edge, at half height, where the right-hand drawable lies.
        float x = search.getWidth() - 2, y = search.getHeight() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The number in "<prefix>: 1,234.500<unit>" of a label, checking prefix and unit. */
    static double value(TextView label, String prefix, String unit) {
        String text = label.getText().toString();
        assertTrue(text, text.startsWith(prefix + ": ") && text.endsWith(unit));
        // For "Distance: 1,234.500m" the number starts after "Distance" plus ": " (10 characters)
        // and ends before the one-character unit, leaving "1,234.500", which without commas parses
        // as 1234.5.
        return Double.parseDouble(text.substring(prefix.length() + 2, text.length() - unit.length()).replace(",", ""));
    }

    private double labelValue(String unit) {
        return value((TextView) activity.findViewById(R.id.distance), "Distance", unit);
    }

    /**
     * Converts each LatLng to a Coord2D with the same latitude and longitude, the form Calculator
     * takes.
     */
    static List<Coord2D> coords(LatLng... points) {
        List<Coord2D> list = new ArrayList<>();
        for (LatLng point : points) {
            list.add(new Coord2D(point.latitude, point.longitude));
        }
        return list;
    }

    private static double metres(LatLng... points) {
        return Calculator.length(coords(points), false);
    }

    @Test
    public void twoTapsOnTheMapShowTheirGreatCircleDistance() {
        open(null);
        fix(21.0286, 105.8542);
        // The first fix moves the camera to street level, zoom 16.
        assertEquals(16, activity.getMap().getCameraPosition().zoom, 0);
        LatLng a = tap(w / 4, h / 3);
        LatLng b = tap(w * 3 / 4, h * 2 / 3);
        assertEquals(2, activity.editView.getCount());
        // Label and calculation may differ by half a metre.
        assertEquals(metres(a, b), labelValue("m"), 0.5);
    }

    @Test
    public void undoSelectAndDragKeepTheLabelOnTheEditorsPoints() {
        open(null);
        fix(21.0286, 105.8542);
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w / 2, h / 2);
        LatLng c = tap(w * 3 / 4, h / 4);
        assertEquals(metres(a, b, c), labelValue("m"), 0.5);
        // Undo takes off the last point, c, and the label falls back to the length a to b.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(2, activity.editView.getCount());
        assertEquals(metres(a, b), labelValue("m"), 0.5);
        // Select steps a, b and wraps to a, showing "lat,lon" of the selected point.
        TextView chosen = activity.findViewById(R.id.tv_choose);
        // Each click of select moves to the next point and wraps after the last.
        for (LatLng point : new LatLng[]{a, b, a}) {
            activity.findViewById(R.id.ll_select).performClick();
            LatLng shown = activity.editView.getLatLongiSelected();
            assertEquals(point.latitude, shown.latitude, 1e-9);
            assertEquals(point.longitude, shown.longitude, 1e-9);
            assertEquals(shown.latitude + "," + shown.longitude, chosen.getText().toString());
        }
        // Dragging the finger handle moves the selected point a and the label follows.
        idle();
        int[] handle = new int[2];
        ((EditPolyline) activity.editView).finger.getLocationInWindow(handle);
        Point p = activity.getMap().getProjection().toScreenLocation(a);
        // The finger is pressed 5 px inside the handle and moved by 30, 40; the selected point
        // must end where its screen position shifted by the same amount lies.
        touch(activity, handle[0] + 5, handle[1] + 5, 30, 40);
        LatLng moved = activity.getMap().getProjection().fromScreenLocation(new Point(p.x + 30, p.y + 40));
        assertEquals(moved.latitude, activity.editView.getLatLongiSelected().latitude, 1e-9);
        assertEquals(metres(moved, b), labelValue("m"), 0.5);
        // Undo deselects, which records the move, and takes the move back; the next undo takes b.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(View.GONE, chosen.getVisibility());
        assertEquals(metres(a, b), labelValue("m"), 0.5);
        // After the move has been taken back, the second undo removes b, leaving one point and a
        // zero length.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(1, activity.editView.getCount());
        assertEquals(0, labelValue("m"), 0);
    }

    @Test
    public void undoAfterAMidpointDragTakesTheNewPointBack() {
        open(null);
        fix(21.0286, 105.8542);
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w * 3 / 4, h / 4);
        // Point 1 selected and deselected unmoved, then the midpoint dragged into a new point.
        activity.findViewById(R.id.ll_select).performClick();
        tap(w / 2, h * 3 / 4);
        EditPolyline editor = (EditPolyline) activity.editView;
        // The first midpoint marker sits on the edge a to b; tapping it and then dragging the
        // handle makes it a new vertex, and the tap at 711 deselects.
        Point mid = activity.getMap().getProjection().toScreenLocation(editor.cts.get(0).getPosition());
        tap(mid.x, mid.y);
        int[] handle = new int[2];
        editor.finger.getLocationInWindow(handle);
        touch(activity, handle[0] + 5, handle[1] + 5, 30, 40);
        tap(w / 2, h * 3 / 4);
        assertEquals(3, activity.editView.getCount());
        // A single undo takes the new point off, so the line is a to b again.
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(2, activity.editView.getCount());
        assertEquals(metres(a, b), labelValue("m"), 0.5);
    }

    @Test
    public void undoOfDeletingTheFirstPointPutsItsControlBackMidway() {
        open(null);
        fix(21.0286, 105.8542);
        LatLng a = tap(w / 4, h / 4);
        LatLng b = tap(w * 3 / 4, h / 4);
        tap(w / 2, h * 3 / 4);
        activity.findViewById(R.id.ll_select).performClick();
        // Delete removes the selected point; the next undo must restore it.
        activity.findViewById(R.id.ll_delete).performClick();
        assertEquals(2, activity.editView.getCount());
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(3, activity.editView.getCount());
        LatLng control = ((EditPolyline) activity.editView).cts.get(0).getPosition();
        // The restored midpoint is the plain average of a's and b's degrees, checked to 1e-9.
        assertEquals((a.latitude + b.latitude) / 2, control.latitude, 1e-9);
        assertEquals((a.longitude + b.longitude) / 2, control.longitude, 1e-9);
    }

    @Test
    public void theAreaTypeShowsTheAreaOfThePointsAndKeepsItThroughEdits() {
        open(null);
        fix(21.0286, 105.8542);
        LatLng a = tap(w / 4, h / 4), b = tap(w * 3 / 4, h / 4), c = tap(w / 2, h * 3 / 4);
        TextView label = activity.findViewById(R.id.distance);
        // The area button turns the label into "Area" in m², and points added later update it.
        activity.findViewById(R.id.ll_area).performClick();
        assertEquals(Calculator.area(coords(a, b, c)), value(label, "Area", "m²"), 0.5);
        LatLng d = tap(w / 4, h * 3 / 4);
        assertEquals(Calculator.area(coords(a, b, c, d)), value(label, "Area", "m²"), 0.5);
        // The distance button returns to the length over all four points, in the order they were
        // tapped.
        activity.findViewById(R.id.ll_distance).performClick();
        assertEquals(metres(a, b, c, d), labelValue("m"), 0.5);
    }

    /** Taps the map's my-location button, top right under the status bar. */
    private void tapMyLocationButton() {
        float dp = activity.getResources().getDisplayMetrics().density;
        // 32 dp from the right edge and 32 dp below the status bar, turned into pixels with the
        // display density.
        tap(w - Math.round(32 * dp), UtilsConstants.getStatusBarHeight(activity) + Math.round(32 * dp));
    }

    private double panelMetres() {
        activity.findViewById(R.id.ll_unit).performClick();
        String length = ((TextView) activity.findViewById(R.id.distance_unit)).getText().toString();
        // The panel text starts with "<length> m\n", so the number is what comes before " m\n",
        // without commas.
        return Double.parseDouble(length.substring(0, length.indexOf(" m\n")).replace(",", ""));
    }

    @Test
    public void myLocationButtonCentresThenMarksTheFixAndARotationKeepsTheMarks() {
        open(null);
        fix(21.0286, 105.8542);
        shadowOf(activity).clickMenuItem(R.id.acction_current);
        // The camera is on the first fix already, so the tap marks it.
        tapMyLocationButton();
        assertEquals(activity.getString(R.string.marker_on_current_location), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Time passes by the update interval, so the next fix is delivered as a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // the updates' interval
        fix(21.0300, 105.8560);
        // The first tap after a fix away from the camera only centres it, with no toast; the next
        // one, with the camera on the fix, marks it.
        tapMyLocationButton();
        assertNull(ShadowToast.getLatestToast());
        LatLng target = activity.getMap().getCameraPosition().target;
        assertEquals(21.0300, target.latitude, 1e-6);
        assertEquals(105.8560, target.longitude, 1e-6);
        tapMyLocationButton();
        assertEquals(activity.getString(R.string.marker_on_current_location), ShadowToast.getTextOfLatestToast());
        // The panel's length is then the great-circle distance between the two marked fixes,
        // within one metre.
        double metres = metres(new LatLng(21.0286, 105.8542), new LatLng(21.0300, 105.8560));
        assertEquals(metres, panelMetres(), 1);
        // Recreating the screen keeps the marks' length and the camera on the last fix.
        activity = controller.recreate().get();
        idle();
        assertEquals(metres, panelMetres(), 1);
        assertEquals(21.0300, activity.getMap().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void approximateLocationAloneIsNotAskedForAgainAndLeavingStopsTheUpdates() {
        TestDevice.locationOn(0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(Map4DistanceMapActivity.class).setup().get();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The reply grants the first requested permission and denies the second.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        idle();
        // After that reply the screen starts no further request.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With both granted the screen listens to the network provider until it is destroyed.
        open(null);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // One request on the network provider while the screen lives, and none once it is
        // destroyed.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void unitsDialogStoresTheUnitTheLabelFollowsAndThePanelListsTheMeasure() {
        open(null);
        fix(21.0286, 105.8542);
        LatLng a = tap(w / 4, h / 4), b = tap(w * 3 / 4, h / 4), c = tap(w / 2, h * 3 / 4);
        double metres = metres(a, b, c);
        int[] buttons = {R.id.rad_km2, R.id.rad_ft2, R.id.rad_yd2, R.id.rad_m2};
        // The index each radio button stores, in the same order; both preference files must hold
        // it.
        int[] indexes = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_units);
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(indexes[i], activity.getSharedPreferences("RATE_AREA_DISTANCE", 0)
                    .getInt("TYPE_DISTANCE_UNIT", -1));
            assertEquals(indexes[i], UnitPreferences.getSettings(activity)
                    .getInt(UnitPreferences.DEFAULT_LINEAR_UNIT, -1));
            Unit unit = UnitPreferences.LINEAR_UNITS[indexes[i]];
            // The label shows metres divided by the unit's size in metres; units larger than a
            // metre give small numbers, so they get 0.0005, the rest 0.5.
            assertEquals(metres / unit.toMeters, labelValue(unit.symbol), unit.toMeters > 1 ? 0.0005 : 0.5);
        }
        // The unit panel lists the measured length and the area of the points, first in m and m².
        activity.findViewById(R.id.ll_unit).performClick();
        String length = ((TextView) activity.findViewById(R.id.distance_unit)).getText().toString();
        assertEquals(metres, Double.parseDouble(length.substring(0, length.indexOf(" m\n")).replace(",", "")), 0.01);
        String area = ((TextView) activity.findViewById(R.id.area)).getText().toString();
        assertEquals(Calculator.area(coords(a, b, c)),
                Double.parseDouble(area.substring(0, area.indexOf(" m²")).replace(",", "")), 0.01);
        // isMetric is static, so the test compares with whatever value it held before the click.
        boolean metric = Map4DistanceMapActivity.isMetric;
        activity.findViewById(R.id.metric).performClick();
        assertEquals(!metric, Map4DistanceMapActivity.isMetric);
        // The toggled value is also stored under "metric" in the "settings" preferences.
        assertEquals(!metric, activity.getSharedPreferences("settings", 0).getBoolean("metric", metric));
    }

    @Test
    public void searchMovesTheCameraOrToastsAndBlankStartsNothing() {
        TestDevice.KnownPlaces.add("Hoan Kiem Lake", 21.0288, 105.8525);
        open(null);
        CustomEditText search = activity.findViewById(R.id.et_search);
        search.requestFocus();
        shadowOf(activity).setCurrentFocus(search);  // Robolectric keeps the activity's focus apart
        search.setText("Hoan Kiem Lake");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        GoogleMap map = activity.getMap();
        assertEquals(21.0288, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(105.8525, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(map.getCameraPosition().zoom >= 10);
        search.setText("Nowhere");
        // A search sent by the field's button instead of the keyboard action.
        tapSearchButton(search);
        assertEquals(activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A blank query through both the keyboard action and the button starts no search: no
        // toast, and the camera stays on the lake.
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapSearchButton(search);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(21.0288, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void savePointNeedsAFixThenStoresIt() {
        open(null);
        DBAdapter db = new DBAdapter(activity);
        // Before any fix, saving shows no toast and stores nothing.
        activity.findViewById(R.id.btn_save_point).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, db.getListHistory().size());
        fix(48.8584, 2.2945);
        activity.findViewById(R.id.btn_save_point).performClick();
        assertEquals("Add 48.8584,2.2945", ShadowToast.getTextOfLatestToast());
        List<HistoryItem> items = db.getListHistory();
        assertEquals(1, items.size());
        // The stored item's name holds the latitude and its time the longitude.
        assertEquals("48.8584,2.2945", items.get(0).name + "," + items.get(0).time);
    }

    @Test
    public void aGeoViewIntentMovesTheCamera() {
        // The coordinates in the geo URI's q parameter, not the 0,0 in its path, decide where the
        // camera goes.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=48.8584,2.2945(Tower)")));
        LatLng target = activity.getMap().getCameraPosition().target;
        assertEquals(48.8584, target.latitude, 1e-6);
        assertEquals(2.2945, target.longitude, 1e-6);
        assertEquals(16, activity.getMap().getCameraPosition().zoom, 0);
    }

    @Test
    public void infoWindowShowsProjectedXYOrTheShiftedDatum() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
        // With this flag set the info window shows projected X and Y instead of latitude and
        // longitude.
        prefs.edit().putBoolean("kieuhhienthiXY", true).commit();
        open(null);
        fix(21, 110);
        // Zoomed in all the way, the tap lands within 4 cm of the fix.
        activity.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21, 110), 21));
        Point fixPoint = activity.getMap().getProjection().toScreenLocation(new LatLng(21, 110));
        // At zoom 21 a tap on the fix's screen position adds a point on the fix; b is a second
        // point away from it.
        tap(fixPoint.x, fixPoint.y);
        LatLng b = tap(w / 4, h / 4);
        // The first select chooses the point on the fix, whose info window is read next.
        activity.findViewById(R.id.ll_select).performClick();
        // Transverse Mercator of 21° N, 110° E on the default 105° meridian, scale 0.9999, false
        // easting 500000.
        assertEquals(1020294.147, value(infoWindow(R.id.tv_lng), "Y", ""), 0.05);
        // Another datum without the flag: a 100 m shift along z moves b's latitude by 100 cos(lat) / rho.
        prefs.edit().putBoolean("kieuhhienthiXY", false).putString("hequychieudatum", "VN-2000")
                .putString("configdatumdz", "100").commit();
        // A second select moves on to b, whose info window now shows latitude shifted to the other
        // datum.
        activity.findViewById(R.id.ll_select).performClick();
        double lat = Math.toRadians(b.latitude);
        // Meridian radius of curvature at b's latitude on the WGS 84 ellipsoid, with a = 6378137
        // and e² = 0.00669438.
        double rho = 6378137.0 * (1 - 0.00669438) / Math.pow(1 - 0.00669438 * Math.pow(Math.sin(lat), 2), 1.5);
        assertEquals(b.latitude - Math.toDegrees(100 * Math.cos(lat) / rho),
                value(infoWindow(R.id.tv_lat), "Lat", ""), 1e-5);
    }

    private TextView infoWindow(int id) {
        // The info window's views are found inside the map view.
        return mapView(activity).findViewById(id);
    }
}
