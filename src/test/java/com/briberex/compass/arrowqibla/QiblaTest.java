/*
 * Exercises ArrowQiblaActivity under Robolectric, from saved location, GPS fixes, settings and
 * permission results through to refresh, calibration and leaving. setUp resets the activity's
 * static fields and reports a compass by default. The helpers seed a stored location, start the
 * activity, deliver fixes and run the paused main looper. bearing() works out the expected text on
 * its own, so each check compares the screen against an independent great-circle result. Work
 * queued on the main looper runs only when a test idles it, so the order of idle calls decides
 * which callbacks have run at each assertion.
 */
package com.briberex.compass.arrowqibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briberex.compass.InstertialUtils;
import com.briberex.compass.R;
import com.briberex.compass.TestDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import app.main.qibla.QiblaLocationListener;
import app.main.qibla.prefs.AppPreferences;
import app.main.qibla.util.LocationPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The qibla screen: bearing to the Kaaba, the location flow, refresh, calibration and leaving. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    /**
     * Set again before every test in setUp, so no test sees another test's objects.
     */
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        // These two are static on the activity and would otherwise carry over from an earlier test
        // in the same JVM. The calibration test's final assertNull relies on this reset.
        ArrowQiblaActivity.compassView = null;
        ArrowQiblaActivity.calibrationDialog = null;
        // A compass is reported by default; the sensor tests call compass(false) again before
        // start().
        compass(true);
    }

    /**
     * Sets the accelerometer and compass features together, so they are always both present or
     * both absent.
     */
    private void compass(boolean present) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, present);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, present);
    }

    /**
     * A GPS fix stamped with the current time; it only builds the Location and does not deliver
     * it.
     */
    private static Location place(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A location stored by an earlier run of the screen. */
    private void stored(double lat, double lng) {
        // The new instance is discarded. It is created just before the static saveLocation, which
        // takes no context.
        new AppPreferences(app);
        AppPreferences.saveLocation(place(lat, lng));
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ArrowQiblaActivity start() {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // whatever those steps posted.
        ArrowQiblaActivity activity = Robolectric.buildActivity(ArrowQiblaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The GPS reports a fix, as the device would. */
    private void fix(double lat, double lng) {
        // simulateLocation hands the fix to the listeners registered with the shadow manager. The
        // idle then runs any callbacks they posted.
        shadowOf(locationManager).simulateLocation(place(lat, lng));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Great-circle initial bearing to the Kaaba, in the usual sin/cos form, as the screen shows it. */
    private static String bearing(double lat, double lng) {
        // 21.42250833 and 39.82616111 are the target latitude and longitude, and dl is the
        // longitude gap toward it.
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.42250833);
        double dl = Math.toRadians(39.82616111 - lng);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        // atan2 returns -180..180. Adding 360 and taking the remainder maps -65 to 295 and leaves
        // 136 at 136. Locale.US keeps '.' as the decimal mark, so the text matches the screen and
        // the parseDouble checks below do not depend on the device locale.
        return String.format(Locale.US, "%.2f°", (b + 360) % 360);
    }

    private static String degree(Activity activity) {
        return ((TextView) activity.findViewById(R.id.degree)).getText().toString();
    }

    private static boolean loadingShown(ArrowQiblaActivity activity) {
        // A dialog that was never created counts as not shown.
        return activity.loadingDialog != null && activity.loadingDialog.isShowing();
    }

    @Test
    public void storedLocationShowsQiblaBearingAtOnce() {
        stored(48.8566, 2.3522);
        ArrowQiblaActivity activity = start();

        // The stored location alone gives the bearing on the first frame, without a GPS fix or a
        // loading dialog.
        assertEquals(bearing(48.8566, 2.3522), degree(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.degree_label).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compassView1).getVisibility());
        assertFalse(loadingShown(activity));
    }

    @Test
    public void bearingEastOfKaabaWrapsTo360AndWestStaysInAtan2Range() {
        stored(48.8566, 2.3522);
        ArrowQiblaActivity activity = start();

        // Jakarta lies east: atan2 gives a negative angle, shown as 360 plus it (about 295).
        activity.lastLocation = place(-6.2088, 106.8456);
        activity.updateQiblaDegree();
        assertEquals(bearing(-6.2088, 106.8456), degree(activity));
        // The degree sign is stripped first because parseDouble rejects it.
        assertTrue(Double.parseDouble(degree(activity).replace("°", "")) > 290);
        // Cairo lies west (and north): a positive angle, shown as it is (about 136).
        activity.lastLocation = place(30.0444, 31.2357);
        activity.updateQiblaDegree();
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
        assertTrue(Double.parseDouble(degree(activity).replace("°", "")) < 180);
    }

    @Test
    public void fixWithZeroLatitudeOrLongitudeIsIgnored() {
        TestDevice.locationOn(48.8566, 2.3522);
        ArrowQiblaActivity activity = start();
        assertTrue(loadingShown(activity));

        // Latitude 0 and longitude 0 are each sent once, through the activity and through a
        // listener built by hand. The checks below expect neither to be kept, stored or shown.
        activity.onLocationChanged(place(0.0, 30.0));
        new QiblaLocationListener(activity, locationManager).onLocationChanged(place(30.0, 0.0));

        assertNull(activity.lastLocation);
        assertNull(AppPreferences.getLastLocation());
        assertEquals("", degree(activity));
        // With no usable fix, the loading dialog stays up.
        assertTrue(loadingShown(activity));
    }

    @Test
    public void settingsStatus0RequestsUpdatesAndStoresAndShowsFirstFix() {
        // Grants permission and enables GPS with a last known fix at 1,1. The asserted bearing
        // comes from the later simulated fix.
        TestDevice.locationOn(1, 1);
        ArrowQiblaActivity activity = start();
        assertNotNull(activity.googleApiClient);
        assertTrue(loadingShown(activity));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.pull_to_refresh);
        // Set by hand so the test can see the first fix clear the refresh spinner.
        swipe.setRefreshing(true);

        fix(48.8566, 2.3522);

        assertEquals(bearing(48.8566, 2.3522), degree(activity));
        assertEquals(48.8566, AppPreferences.getLastLocation().getLatitude(), 1e-9);
        assertEquals(2.3522, AppPreferences.getLastLocation().getLongitude(), 1e-9);
        assertFalse(loadingShown(activity));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void settingsStatus6StartsResolutionThenOkStartsUpdatesAndCancelToasts() {
        TestDevice.locationOn(1, 1);
        // With both GPS and network off, the screen starts a settings resolution for result, with
        // request code 1000.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ArrowQiblaActivity activity = start();

        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(resolution);
        assertEquals(1000, resolution.requestCode);
        // The user turns location on in the settings screen and comes back a few seconds later.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Stands for the time the user spends in settings before coming back with RESULT_OK. After
        // that, the screen waits with the loading dialog until a fix arrives.
        idle(5);
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingShown(activity));
        fix(30.0444, 31.2357);
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
        assertFalse(loadingShown(activity));

        // A second opening without a stored location where the user backs out of the settings.
        app.getSharedPreferences("QIBLA_PREFS", 0).edit().clear().commit();
        // The prefs file is cleared just above, so this second screen has no stored location to
        // fall back on. RESULT_CANCELED must then show a toast and the no-location title.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ArrowQiblaActivity cancelled = start();
        resolution = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertFalse(loadingShown(cancelled));
        assertEquals(app.getString(R.string.location_required), ShadowToast.getTextOfLatestToast());
        // locationTitle is a static view on the activity, read here after the cancelled screen set
        // it.
        assertEquals(app.getString(R.string.no_location), ArrowQiblaActivity.locationTitle.getText().toString());
    }

    @Test
    public void permissionIsRequestedWith102DenialToastsAndGrantStartsUpdates() throws Exception {
        TestDevice.locationOn(1, 1);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ArrowQiblaActivity activity = start();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 102 is the request code the screen uses for location permission.
        assertEquals(102, request.requestCode);
        idle(3);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Each grant result lines up with requestedPermissions by position. Denying both must
        // dismiss the loading dialog, show a toast and store nothing.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, denied);
        assertFalse(loadingShown(activity));
        assertEquals(app.getString(R.string.location_permission), ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getLastLocation());

        // Asked again (pull to refresh), the user grants it this time.
        pullToRefresh(activity);
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        idle(3);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(102, request.requestedPermissions, granted);
        fix(-6.2088, 106.8456);
        assertEquals(bearing(-6.2088, 106.8456), degree(activity));
        assertFalse(loadingShown(activity));
    }

    @Test
    public void grantingOnlyApproximateLocationFetchesTheLocation() {
        TestDevice.locationOn(1, 1);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ArrowQiblaActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Grants only the entry in first position, together with the shadow's coarse grant, and
        // expects the location fetch to go ahead anyway.
        int[] coarseOnly = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(102, request.requestedPermissions, coarseOnly);
        fix(30.0444, 31.2357);
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
        assertFalse(loadingShown(activity));
        // The last request is still the first one, so a partial grant does not lead to a second
        // permission prompt.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void noCompassSensorHidesCompassViewBlinksWarningAndStillShowsBearing() {
        compass(false);
        stored(30.0444, 31.2357);
        ArrowQiblaActivity activity = start();

        // Without the sensors, the compass view is removed, the error layout shows and the warning
        // has an animation. The bearing text is still filled in.
        assertEquals(View.GONE, activity.findViewById(R.id.compassView1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compass_error_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.compass_warn).getAnimation());
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
    }

    @Test
    public void noCompassSensorUpdateLocationDeniedKeepsTheStoredBearing() {
        compass(false);
        stored(30.0444, 31.2357);
        TestDevice.locationOn(1, 1);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ArrowQiblaActivity activity = start();

        // With the sensors missing and permission denied, the update item still asks for
        // permission. Denial keeps the stored bearing and leaves the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_update_location);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(102, request.requestedPermissions, denied);
        assertEquals(app.getString(R.string.location_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pullToRefreshAndUpdateLocationItemFetchTheLocationAgain() throws Exception {
        TestDevice.locationOn(1, 1);
        ArrowQiblaActivity activity = start();
        fix(48.8566, 2.3522);
        assertEquals(bearing(48.8566, 2.3522), degree(activity));

        // Later, on another place, the user pulls the screen down.
        idle(60);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.pull_to_refresh);
        // Set by hand, as in the first-fix test, so that the refresh's fix can be seen clearing
        // it.
        swipe.setRefreshing(true);
        pullToRefresh(activity);
        shadowOf(Looper.getMainLooper()).idle();
        fix(30.0444, 31.2357);
        assertEquals(bearing(30.0444, 31.2357), degree(activity));
        assertFalse(swipe.isRefreshing());

        idle(60);
        shadowOf(activity).clickMenuItem(R.id.action_update_location);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingShown(activity));
        fix(-6.2088, 106.8456);
        assertEquals(bearing(-6.2088, 106.8456), degree(activity));
        assertEquals(-6.2088, AppPreferences.getLastLocation().getLatitude(), 1e-9);
        assertFalse(loadingShown(activity));
    }

    @Test
    public void openingWithAStoredLocationWarnsToCalibrateUntilNeverWarn() throws Exception {
        stored(48.8566, 2.3522);
        ArrowQiblaActivity activity = start();
        MaterialDialog dialog = ArrowQiblaActivity.calibrationDialog;
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.calib_msg), dialog.getTitleView().getText().toString());
        WebView web = (WebView) dialog.findViewById(R.id.webview);
        assertEquals("file:///android_asset/calib.gif", shadowOf(web).getLastLoadedUrl());
        // Reading one byte shows that the asset the web view loads exists and is not empty.
        assertTrue(activity.getAssets().open("calib.gif").read() >= 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // Dismissing with the positive button does not stop the dialog from coming back on the
        // next opening.
        start();
        dialog = ArrowQiblaActivity.calibrationDialog;
        TextView neverWarn = dialog.getActionButton(DialogAction.NEGATIVE);
        assertEquals(app.getString(R.string.never_warn), neverWarn.getText().toString());
        neverWarn.performClick();
        assertFalse(dialog.isShowing());
        // Never-warn writes NEVER_WARN_AGAIN into LocationPrefs. The third opening then leaves the
        // static dialog null, which is unset since setUp.
        assertTrue(new LocationPrefs(app).preferences.getBoolean("NEVER_WARN_AGAIN", false));
        start();
        assertNull(ArrowQiblaActivity.calibrationDialog);
    }

    @Test
    public void backAndHomeShowTheInterstitialAndThenClose() {
        // The interstitial helper is set up first, and the idle runs whatever its setup posted to
        // the main looper.
        InstertialUtils.getShareInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        stored(48.8566, 2.3522);
        ArrowQiblaActivity activity = start();

        activity.onBackPressed();
        // Back does not close at once. The screen finishes only after the idle runs the work
        // posted to the main looper; the home item follows the same order.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        ArrowQiblaActivity other = start();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertFalse(other.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    /** Runs the refresh listener that the screen registered on its SwipeRefreshLayout. */
    private static void pullToRefresh(Activity activity) throws Exception {
        // The field is private, so it is looked up by name and made accessible. A missing field
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.pull_to_refresh))).onRefresh();
    }
}
