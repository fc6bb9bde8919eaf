/*
 * Drives MainActivity, which hosts CompassFragment, through Robolectric on a shadow sensor manager
 * and checks the heading text, the eased angle, the accuracy icon, the dialogs and the buttons
 * that open other screens. setUp resets the static sensor flag and makes fresh accelerometer and
 * magnetometer instances, and open registers them only when asked, so open(false) stands for a
 * device without them. Each test opens its own activity and then feeds sensor events with send,
 * calls fragment methods directly or clicks views. A permission request shows up as a started
 * intent, so tap, screen, next and answer tell it apart from a started screen, and answer replies
 * to it.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;

import app.dialog.NoInternetDialog;
import app.dialog.NoSensorDialog;
import app.dialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** The compass screen as the menu opens it: MainActivity hosting CompassFragment. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreenTest {

    /**
     * Intent extra keys of a permission request: answer reads the requested names under the first
     * key and returns one result per name under the second.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Context app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        // The flag is static, so it is set before every test instead of keeping what an earlier
        // test left in it.
        Constant.IS_SENSOR = true;
        app = RuntimeEnvironment.getApplication();
        // The shadow of the application's sensor manager; sensors added here and events sent
        // through it reach the listeners registered on it.
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Sensors are added before the activity is built, and with false none are added, which is how
     * the no-sensor dialog test gets its dialog.
     */
    private MainActivity open(boolean withSensors) {
        if (withSensors) {
            sensors.addSensor(accelerometer);
            sensors.addSensor(magnetometer);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        // Runs the work the start posted to the main looper, so the fragment's views and any
        // dialog exist before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        // Looks the label up in the fragment's own view rather than in the activity.
        return ((TextView) activity.compassFragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * One event with x, y, z values sent to every registered listener, so a single call reaches
     * the fragment.
     */
    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void headingTextFollowsTheSensorsThroughTheScreen() {
        MainActivity activity = open(true);
        assertEquals(app.getString(R.string.compass_tab), activity.mTabLayout.getTabAt(0).getText());
        assertNull(ShadowDialog.getLatestDialog());

        // Lying flat, its top pointing east: the field's horizontal part points to the left.
        for (int i = 0; i < 150; i++) {
            // If the angle moves 5% of the gap per event, as the seam test checks, 150 rounds
            // leave about 90 × 0.95^150 ≈ 0.04° of the way, so the text settles on exactly 90.
            send(accelerometer, 0, 0, 9.81f);
            // The field's magnitude is sqrt(30² + 40²) = 50, the 50μT the magnetic label must show
            // at the end.
            send(magnetometer, -30, 0, -40);
            if (i == 9) {
                // Eased: still on its way from north.
                float angle = activity.compassFragment.currentAngle;
                // At 5% per step, ten steps give 90 × (1 − 0.95^10) ≈ 36° and twenty give about
                // 58°, so the bounds 10 to 76 hold whether one or both events of a pair move the
                // angle.
                assertTrue(angle > 10 && angle < 76);
            }
        }
        assertEquals("90°E", text(activity, R.id.tvDirection));
        assertEquals(app.getString(R.string.east), text(activity, R.id.tv_angle));
        assertEquals("50μT", text(activity, R.id.compass_tv_magnetic));
        assertTrue(activity.compassFragment.imageViewCompass.getAnimation() != null);
    }

    @Test
    public void textNumberBandEdgesAndSmoothAngleAcrossTheSeam() {
        MainActivity activity = open(true);
        CompassFragment fragment = activity.compassFragment;
        // Each row holds a heading, the text textNumber must return and the name of the string
        // tv_angle must show after that call; the rows sit on both sides of each band edge, 15/16,
        // 75/76 and 344/345, plus a negative heading.
        String[][] cases = {{"15", "15°N", "north"}, {"16", "16°NE", "northeast"},
                {"75", "75°NE", "northeast"}, {"76", "76°E", "east"}, {"344", "344°NW", "northwest"},
                {"345", "345°N", "north"}, {"-5", "-5°N", "north"}};
        for (String[] c : cases) {
            assertEquals(c[1], fragment.textNumber(Integer.parseInt(c[0])));
            // The expected string is found by its resource name, so the table can list plain names
            // instead of resource ids.
            int name = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(name), text(activity, R.id.tv_angle));
        }
        // 5% of the gap per event; across ±180 the short way, leaving ±180 if need be.
        assertEquals(4.5f, fragment.smoothAngle(90, 0), 1e-4);
        // From −170 toward 170 the short gap is −20° through −180, so the step gives −170 − 1 =
        // −171; the next line is the same case mirrored.
        assertEquals(-171f, fragment.smoothAngle(170, -170), 1e-4);
        assertEquals(171f, fragment.smoothAngle(-170, 170), 1e-4);
        // From −180 toward 179 the short gap is −1°, so the result is −180.05, just outside the
        // ±180 range.
        assertEquals(-180.05f, fragment.smoothAngle(179, -180), 1e-3);
    }

    @Test
    public void accuracyPicksIconAndPrompt() {
        CompassFragment fragment = open(true).compassFragment;
        ImageButton button = fragment.calibrateButton;
        // Each row is an accuracy, the drawable the calibrate button must show and the prompt's
        // visibility; UNRELIABLE sits between the others so the prompt also has to hide again
        // afterwards.
        int[][] cases = {
                {SensorManager.SENSOR_STATUS_ACCURACY_LOW, R.drawable.low, View.INVISIBLE},
                {SensorManager.SENSOR_STATUS_UNRELIABLE, R.drawable.cpss_infor, View.VISIBLE},
                {SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, R.drawable.medium, View.INVISIBLE},
                {SensorManager.SENSOR_STATUS_ACCURACY_HIGH, R.drawable.high, View.INVISIBLE}};
        for (int[] c : cases) {
            fragment.onAccuracyChanged(magnetometer, c[0]);
            // The shadow records which resource the button's drawable was made from.
            assertEquals(c[1], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(c[2], fragment.calibratePromptTextView.getVisibility());
        }
        // Only the magnetometer's accuracy is shown.
        fragment.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        // The last magnetometer call set HIGH, and the accelerometer call left that icon and the
        // hidden prompt as they were.
        assertEquals(R.drawable.high, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, fragment.calibratePromptTextView.getVisibility());
    }

    @Test
    public void noSensorDialogExitClosesTheScreenAndOkOnlyTheDialog() {
        // No sensors were added, so the latest dialog is the no-sensor dialog.
        MainActivity activity = open(false);
        NoSensorDialog dialog = (NoSensorDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second activity, since the first one's dialog is already closed; here exit must finish
        // the screen as well.
        activity = open(false);
        dialog = (NoSensorDialog) ShadowDialog.getLatestDialog();
        dialog.exitButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noInternetDialogShowsWithoutConnectionAndItsButtonClosesIt() {
        // A null active network stands for no connection while the screen starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(true);
        NoInternetDialog dialog = (NoInternetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.okButton.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Returns the screen the button opened, null when it asked first. */
    private static String tap(MainActivity activity, int id) {
        activity.compassFragment.getView().findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent queued; a permission request gives null here
        // and stays for answer, while a screen is taken off the queue by next.
        return screen(shadowOf(activity).peekNextStartedActivity()) == null ? null : next(activity);
    }

    /** The screen the intent opens; null for none or a permission request. */
    private static String screen(Intent intent) {
        return intent == null || intent.getComponent() == null ? null
                : intent.getComponent().getClassName();
    }

    /** The screen the activity opened next. */
    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // one.
        return screen(shadowOf(activity).getNextStartedActivity());
    }

    /** Answers the permission request the activity opened, as the user would on the phone. */
    static void answer(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(NAMES);
        // Every requested permission gets the same result.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the shadow first makes later permission checks pass, not only the
            // delivered result.
            shadowOf(activity).grantPermissions(names);
        }
        // Delivers the names and results the way the system returns a permission request to the
        // activity.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    @Test
    public void fragmentButtonsOpenTheirScreensWithLocationGranted() {
        // Location is set up before the screen opens, so each map button below opens its screen at
        // once instead of asking.
        TestDevice.locationOn(21.0286, 105.8542);
        MainActivity activity = open(true);
        assertEquals(MapsCompassActivity.class.getName(), tap(activity, R.id.img_map));
        assertEquals(CurrentAddressActivity.class.getName(), tap(activity, R.id.img_distance));
        assertEquals(Map3.class.getName(), tap(activity, R.id.img_area));
        assertEquals(Map4DistanceMapActivity.class.getName(), tap(activity, R.id.img_distance_maps));

        tap(activity, R.id.img_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        tap(activity, R.id.img_infor);
        // The info button finishes the screen.
        assertTrue(activity.isFinishing());

        // With RATED_IN_STORE stored as true, a newly opened screen hides the rate button.
        app.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE).edit()
                .putBoolean("RATED_IN_STORE", true).commit();
        assertEquals(View.GONE, open(true).compassFragment.getView()
                .findViewById(R.id.img_rate).getVisibility());
    }

    @Test
    public void mapAndAddressAskForLocationFirst() {
        MainActivity activity = open(true);
        // The compass itself asks on start; the user says no.
        answer(activity, PackageManager.PERMISSION_DENIED);

        // The first request comes from the button; a denial gives the permission_denied toast and
        // starts nothing.
        assertNull(tap(activity, R.id.img_distance));
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertNull(tap(activity, R.id.img_distance));
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(CurrentAddressActivity.class.getName(), next(activity));

        // Fine location is revoked on the shadow, so the map button asks again even after the
        // earlier grant.
        shadowOf(activity).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(tap(activity, R.id.img_map));
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(MapsCompassActivity.class.getName(), next(activity));
    }
}
