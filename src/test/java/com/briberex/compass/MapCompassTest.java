/*
 * Robolectric tests that drive the two map-compass activities and the map compass fragment through
 * their lifecycles, using a fake GPS fix at LAT/LNG, fake accelerometer and magnetometer events,
 * and a Geocoder shadow that answers only from TestDevice.KnownPlaces. setUp runs before every
 * test: it empties the known places, resets Constant.IS_SENSOR and registers both sensors before
 * any screen starts. Helpers open a screen and drain the main looper, send sensor events, read
 * text views, and check the shared coordinate panel. The tests then check the camera target,
 * heading text, level ball, map-type cycling, share and SMS intents, search results, back-press
 * handling, shutdown on destroy, and location setup after a late permission grant.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The two map-compass screens and the fragment form of the map compass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapCompassTest.KnownPlacesAnswering.class)
public class MapCompassTest {
    /**
     * Every test puts this fix on the device through TestDevice.locationOn, and the strings in
     * assertTargetShown are these two values formatted.
     */
    private static final double LAT = 21.0286, LNG = 105.8542;
    /**
     * The text that share and SMS must carry for the fix above: the coordinates written with six
     * decimals.
     */
    private static final String LINK = "http://www.google.com/maps/place/21.028600,105.854200";
    /** TestDevice.KnownPlaces, also answering the listener form of the name search (API 33+). */
    @Implements(Geocoder.class)
    public static class KnownPlacesAnswering extends TestDevice.KnownPlaces {
        /**
         * The listener overload calls onGeocode synchronously with the result of the plain lookup,
         * so the listener runs on the calling thread before this method returns.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocationName(name, max));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return super.getFromLocationName(name, max);
        }

        /**
         * Reverse lookups are answered in the same way by the known-places table.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return super.getFromLocation(lat, lng, max);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept for the whole test: it is used to add sensors, to push events to listeners and to check
     * that no listeners remain after a pause.
     */
    private ShadowSensorManager sensors;
    private Sensor accel, mag;

    @Before
    public void setUp() {
        // PLACES is static, so places added by one test would otherwise still be found in the
        // next.
        TestDevice.KnownPlaces.PLACES.clear();
        // A static flag, so a value left by an earlier test would survive; it is set again before
        // each test.
        Constant.IS_SENSOR = true;
        // Both sensors are registered before any screen is built, so a screen that looks them up
        // while starting finds them.
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accel);
        sensors.addSensor(mag);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock forward;
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible; the idle() that
        // follows runs the work the screen posted while starting.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        idle();
        return activity;
    }

    private void send(Sensor sensor, float... values) {
        // Each event carries the fixed timestamp 1 and reaches only the listeners registered for
        // that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(1).build(), sensor);
    }

    /** Device flat, magnetic north along -x: the top of the phone points east (90°). */
    private void faceEast() {
        // The same pair is sent 200 times, so any smoothing the screens apply to readings settles
        // on this heading.
        for (int i = 0; i < 200; i++) {
            send(accel, 0, 0, 9.81f);
            send(mag, -30, 0, -40);
        }
    }

    private static String text(Object screen, int id) {
        // Any object that is not an Activity is cast to a Fragment, so other types throw
        // ClassCastException.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((androidx.fragment.app.Fragment) screen).requireView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Where the level ball's running animation ends, as {x, y} in pixels. */
    private static float[] ballEnd(Activity activity) {
        Animation animation = activity.findViewById(R.id.iv_ball_maps).getAnimation();
        Transformation t = new Transformation();
        // Sizes for the ball (16×16) and its parent (64×64) are fixed here, so relative
        // translations resolve the same way on every run.
        animation.initialize(16, 16, 64, 64);
        // The call at time 0 starts the animation; the call at 10000 ms lands past its end and
        // leaves the final matrix in t, provided the animation is shorter than 10 s.
        animation.getTransformation(0, t);
        animation.getTransformation(10000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // In the 3×3 Matrix value layout, index 2 is the x translation and index 5 is the y
        // translation.
        return new float[]{values[2], values[5]};
    }

    private static void assertTargetShown(Object screen) {
        // Three formats per axis: degrees with decimal minutes, decimal degrees with six places,
        // and degrees-minutes-seconds with hemisphere. For example, 0.0286° × 3600 = 102.96 s,
        // which rounds to 1'43.
        assertEquals("21°1.717", text(screen, R.id.tv_lat1));
        assertEquals("105°51.250", text(screen, R.id.tv_lon1));
        assertEquals("21.028600°", text(screen, R.id.tv_lat2));
        assertEquals("105.854200°", text(screen, R.id.tv_lon2));
        assertEquals("21°1'43 N", text(screen, R.id.tv_lat3));
        assertEquals("105°51'15 E", text(screen, R.id.tv_lon3));
    }

    private void assertHeadingAndBall(Activity activity) {
        faceEast();
        assertEquals("90", text(activity, R.id.tv_number_direction));
        assertEquals("°E", text(activity, R.id.tv_direction_map));
        assertEquals("90°", text(activity, R.id.tv_handing));
        // Tilting the phone to its right side sends the ball across the level.
        send(accel, 4.9f, 0, 8.5f);
        // Only the direction is checked: the ball's final x translation must be more than one
        // pixel to the right.
        assertTrue(ballEnd(activity)[0] > 1);
    }

    @Test
    public void compassMapScreenCentresOnTheFixAndShowsHeadingTargetAndClock() throws Exception {
        TestDevice.locationOn(LAT, LNG);
        CompassMapActivity activity = open(CompassMapActivity.class);
        CameraPosition camera = activity.mMap.getCameraPosition();
        assertEquals(new LatLng(LAT, LNG), camera.target);
        // The screen is expected to open at zoom 14 exactly.
        assertEquals(14, camera.zoom, 0);
        assertTargetShown(activity);
        assertHeadingAndBall(activity);
        // The clock thread ticks once a second: wait for its first tick, up to 10 s.
        for (int i = 0; i < 100 && !text(activity, R.id.tv_local_time).startsWith("Local "); i++) {
            // The clock runs on its own thread, so real time must pass; idle() then runs the text
            // updates it posted to the main looper.
            Thread.sleep(100);
            idle();
        }
        assertTrue(text(activity, R.id.tv_local_time).matches("Local \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.tv_gmt_time).matches("GMT \\d\\d:\\d\\d:\\d\\d"));
        // The day name is upper-case letters with an optional trailing dot, followed by a date
        // with dots between the parts.
        assertTrue(text(activity, R.id.tv_day).matches("[A-Z]+\\.? \\d\\d\\.\\d\\d\\.\\d{4}"));
        // rl_show_title hides and shows the coordinates panel.
        View panel = activity.findViewById(R.id.ll_my_location);
        activity.findViewById(R.id.rl_show_title).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.rl_show_title).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void mapsCompassScreenCentresOnTheFixAndShowsHeadingAndTarget() {
        TestDevice.locationOn(LAT, LNG);
        ActivityController<MapsCompassActivity> screen =
                Robolectric.buildActivity(MapsCompassActivity.class).setup();
        idle();
        MapsCompassActivity activity = screen.get();
        assertEquals(new LatLng(LAT, LNG), activity.mMap.getCameraPosition().target);
        assertEquals(14, activity.mMap.getCameraPosition().zoom, 0);
        assertTargetShown(activity);
        // The map turns with the heading.
        faceEast();
        // A tolerance of 1° allows for the smoothed heading not landing exactly on 90.
        assertEquals(90, activity.mMap.getCameraPosition().bearing, 1);
        assertHeadingAndBall(activity);
        // Paused, the screen no longer hears the sensors.
        screen.pause();
        // The listener list must be empty, so the screen unregisters from the sensors on pause,
        // not only on destroy.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void directionSectorsAtTheirEdges() {
        TestDevice.locationOn(LAT, LNG);
        // Sectors are 45° wide and centred on the eight compass points; each pair checks the last
        // and first whole degree of a sector. For example, 22 is still N and 23 is NE, and 338
        // wraps back to N.
        Object[][] edges = {{0f, "°N"}, {22f, "°N"}, {23f, "°NE"}, {67f, "°NE"}, {68f, "°E"},
                {112f, "°E"}, {113f, "°SE"}, {157f, "°SE"}, {158f, "°S"}, {202f, "°S"}, {203f, "°SW"},
                {247f, "°SW"}, {248f, "°W"}, {292f, "°W"}, {293f, "°NW"}, {337f, "°NW"}, {338f, "°N"},
                {359f, "°N"}};
        CompassMapActivity menuScreen = open(CompassMapActivity.class);
        MapsCompassActivity compassScreen = open(MapsCompassActivity.class);
        for (Object[] edge : edges) {
            // changeCoordinate is called directly, bypassing the sensors, so each angle is exact.
            menuScreen.changeCoordinate((Float) edge[0]);
            compassScreen.changeCoordinate((Float) edge[0]);
            assertEquals("" + edge[0], edge[1], text(menuScreen, R.id.tv_direction_map));
            assertEquals("" + edge[0], edge[1], text(compassScreen, R.id.tv_direction_map));
        }
        // The loop ends on 359, so these last checks read the numeric text that the final call
        // left.
        assertEquals("359", text(menuScreen, R.id.tv_number_direction));
        assertEquals("359°", text(compassScreen, R.id.tv_handing));
    }

    @Test
    public void mapTypeButtonCyclesAndIsKept() {
        TestDevice.locationOn(LAT, LNG);
        CompassMapActivity activity = open(CompassMapActivity.class);
        // Numbers are GoogleMap map-type constants; a fresh screen with nothing saved opens on 4
        // (hybrid).
        assertEquals(4, activity.mMap.getMapType());
        View button = activity.findViewById(R.id.iv_type_map);
        TextView direction = activity.findViewById(R.id.tv_direction_map);
        // Each click moves through hybrid 4 → satellite 2 → terrain 3 → normal 1 → 4 again; the
        // list runs more than one full turn to show the wrap.
        int[] cycle = {2, 3, 1, 4, 2, 3, 1};
        for (int type : cycle) {
            button.performClick();
            assertEquals(type, activity.mMap.getMapType());
            // The chosen type is written under "TYPE_MAP3" on each click, not only when the screen
            // closes.
            assertEquals(type, activity.sharedPreferences.getInt("TYPE_MAP3", 0));
            // Direction text is black over the normal and terrain maps and white over satellite
            // and hybrid.
            int colour = type == 1 || type == 3 ? R.color.black : R.color.white;
            assertEquals(ContextCompat.getColor(activity, colour), direction.getCurrentTextColor());
        }
        // A new visit opens on the saved type.
        assertEquals(1, open(CompassMapActivity.class).mMap.getMapType());
    }

    @Test
    public void shareAndSmsSendTheCameraTargetOnceTheMapIsReady() {
        TestDevice.locationOn(LAT, LNG);
        MapsCompassActivity activity = open(MapsCompassActivity.class);
        activity.findViewById(R.id.iv_share_map).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        CompassMapActivity menuScreen = open(CompassMapActivity.class);
        menuScreen.findViewById(R.id.img_sms).performClick();
        Intent sms = shadowOf(menuScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // "smsto:" has no number, so the user picks the recipient; the link goes in the "sms_body"
        // extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(LINK, sms.getStringExtra("sms_body"));
    }

    /** Taps search, types the name into the autocomplete screen and hands its answer back. */
    private void search(Activity screen, String name) {
        screen.findViewById(R.id.iv_search_maps).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Both screens are expected to start the autocomplete screen with request code 113.
        assertEquals(113, request.requestCode);
        AutocompleteActivity autocomplete =
                Robolectric.buildActivity(AutocompleteActivity.class, request.intent).setup().get();
        View content = autocomplete.findViewById(android.R.id.content);
        // The input and its submit control are reached by position: child 0 of the form is the
        // text field and child 1 is the button.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) content).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        // One simulated second lets the lookup finish and the autocomplete screen set its result
        // and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(autocomplete.isFinishing());
        // The result is handed back with the original request intent, which stands in for the
        // requestCode match in onActivityResult.
        shadowOf(screen).receiveResult(request.intent, shadowOf(autocomplete).getResultCode(),
                shadowOf(autocomplete).getResultIntent());
    }

    @Test
    public void searchFillsTheDestinationOnlyWhenAPlaceIsFound() {
        TestDevice.locationOn(LAT, LNG);
        TestDevice.KnownPlaces.add("Hoan Kiem Lake", 21.0287, 105.8524);
        for (Class<? extends Activity> screenClass : java.util.Arrays.asList(
                CompassMapActivity.class, MapsCompassActivity.class)) {
            Activity screen = open(screenClass);
            EditText destination = screen.findViewById(R.id.places_autocomplete_search_input);
            // "Atlantis" is not in the known places, so the lookup comes back empty and the
            // destination field must stay blank.
            search(screen, "Atlantis");
            assertEquals("", destination.getText().toString());
            search(screen, "Hoan Kiem Lake");
            assertEquals("Hoan Kiem Lake", destination.getText().toString());
        }
    }

    @Test
    public void backShowsTheInterstitialAfterAFixAndClosesAtOnceBefore() {
        android.location.Location fix = TestDevice.locationOn(LAT, LNG);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // With no last-known GPS fix, each screen below opens without a location.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        InstertialUtils.getShareInstance().init(app);
        for (Class<? extends Activity> screenClass : java.util.Arrays.asList(
                CompassMapActivity.class, MapsCompassActivity.class)) {
            Activity before = open(screenClass);
            before.onBackPressed();
            // Without a fix, back finishes the screen at once.
            assertTrue(before.isFinishing());
        }
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        for (Class<? extends Activity> screenClass : java.util.Arrays.asList(
                CompassMapActivity.class, MapsCompassActivity.class)) {
            Activity screen = open(screenClass);
            screen.onBackPressed();
            // With a fix, back does not finish the screen right away; it finishes only after the
            // queued main-thread work runs.
            assertFalse(screen.isFinishing());
            idle();
            assertTrue(screen.isFinishing());
        }
    }

    /** A fix somewhere else, as the GPS reports it. */
    private static Location elsewhere() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10);
        fix.setLongitude(20);
        // The fix is stamped with the current time and, at latitude 10, differs clearly from LAT.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static double lastLatitude(Object screen) {
        // Any screen that is neither activity type is cast to MapCompassFragment.
        return screen instanceof CompassMapActivity ? ((CompassMapActivity) screen).mLastLatitude
                : screen instanceof MapsCompassActivity ? ((MapsCompassActivity) screen).mLastLatitude
                : ((MapCompassFragment) screen).mLastLatitude;
    }

    /** Fixes reach the screen while it lives; once destroyed, its clock and updates stop. */
    private void assertStopsWhenDestroyed(Object screen, Thread clock, Runnable destroy)
            throws InterruptedException {
        // While the screen lives, a simulated fix must reach it and move mLastLatitude to 10.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(elsewhere());
        idle();
        assertEquals(10, lastLatitude(screen), 0);
        destroy.run();
        idle();
        // The clock thread gets up to 3 s to end after destroy; it must not be alive afterwards.
        clock.join(3000);
        assertFalse(clock.isAlive());
        Location later = elsewhere();
        later.setLatitude(11);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(later);
        idle();
        // The fix at latitude 11, sent after destroy, must not be delivered, so the value stays at
        // 10.
        assertEquals(10, lastLatitude(screen), 0);
    }

    @Test
    public void mapScreensStopTheirClockUpdatesAndTimerWhenClosed() throws Exception {
        TestDevice.locationOn(LAT, LNG);
        final ActivityController<CompassMapActivity> menu =
                Robolectric.buildActivity(CompassMapActivity.class).setup();
        idle();
        assertStopsWhenDestroyed(menu.get(), menu.get().thread, new Runnable() {
            @Override
            public void run() {
                // The controller is taken through pause, stop and destroy in that order, as
                // Android would.
                menu.pause().stop().destroy();
            }
        });
        final ActivityController<MapsCompassActivity> compass =
                Robolectric.buildActivity(MapsCompassActivity.class).setup();
        idle();
        assertStopsWhenDestroyed(compass.get(), compass.get().thread, new Runnable() {
            @Override
            public void run() {
                compass.pause().stop().destroy();
            }
        });
        // Nothing is left to run on the main thread: the location timers are gone too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void mapScreensSetUpLocationWhenItIsGrantedOnFirstLaunch() {
        TestDevice.locationOn(LAT, LNG);
        for (Class<? extends Activity> screenClass : java.util.Arrays.asList(
                CompassMapActivity.class, MapsCompassActivity.class)) {
            // Permissions are denied before the screen opens, so it must ask for them while
            // starting.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity screen = open(screenClass);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // One grant result is passed even though two permissions may have been requested; it
            // is enough for the screen to go on with location setup.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // Five simulated seconds cover the location setup and the camera move that follows the
            // grant.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            com.google.android.gms.maps.GoogleMap map = screen instanceof CompassMapActivity
                    ? ((CompassMapActivity) screen).mMap : ((MapsCompassActivity) screen).mMap;
            assertEquals(screenClass.getName(), new LatLng(LAT, LNG), map.getCameraPosition().target);
        }
    }

    @Test
    public void fragmentFormInAPlainActivityShowsTargetAndHeading() {
        TestDevice.locationOn(LAT, LNG);
        // The host is a plain AppCompatActivity with no layout of its own, so the fragment goes
        // into android.R.id.content.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapCompassFragment fragment = new MapCompassFragment();
        // commitNow attaches the fragment and creates its view synchronously, so requireView works
        // right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(new LatLng(LAT, LNG), fragment.mMap.getCameraPosition().target);
        assertTargetShown(fragment);
        faceEast();
        assertEquals("90", text(fragment, R.id.tv_number_direction));
        assertEquals("°E", text(fragment, R.id.tv_direction_map));
    }

    @Test
    public void fragmentFormRecentresOnTapAndStopsWhenRemoved() throws Exception {
        TestDevice.locationOn(LAT, LNG);
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final MapCompassFragment fragment = new MapCompassFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The user pans away, then taps my-location.
        fragment.mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        fragment.requireView().findViewById(R.id.iv_location_map).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new LatLng(LAT, LNG), fragment.mMap.getCameraPosition().target);
        assertStopsWhenDestroyed(fragment, fragment.thread, new Runnable() {
            @Override
            public void run() {
                // Removing the fragment with commitNow destroys its view and the fragment at once,
                // before the checks that follow.
                host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        });
    }

    @Test
    public void fragmentFormSetsUpLocationWhenItsRequestIsGranted() {
        TestDevice.locationOn(LAT, LNG);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapCompassFragment fragment = new MapCompassFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The answer to the fragment's own request, code 123.
        fragment.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(new LatLng(LAT, LNG), fragment.mMap.getCameraPosition().target);
    }
}
