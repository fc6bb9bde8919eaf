/*
 * Checks the app's entry path under Robolectric: the launcher start, then SplashActivity's gate of
 * location permission and location settings before it hands off to MenuMainActivity. It also
 * covers the menu's GPS dialog and checks that each home tile opens its screen. Provider state is
 * set on the shadow LocationManager and permissions on the application shadow. After starting a
 * screen, the tests idle the main looper for a second so posted work, dialogs and map callbacks
 * complete. Started activities are read back from the shadow's queue, and each read consumes one
 * entry.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the splash's gate, the home menu's GPS dialog and each tile's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fetched once per test so providers() and the tests toggle the same shadow manager.
        locationManager = app.getSystemService(LocationManager.class);
    }

    private void providers(boolean on) {
        // Sets GPS and network to the same state, which the tests use for an all-off or all-on
        // device.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static void idle() {
        // Advances one second of looper time rather than running only ready tasks, so delayed
        // posts within that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent gives a plain start; the tile test passes the intent the menu fired so
        // each screen sees the same extras.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void launcherLeadsToTheMenu() throws Exception {
        Activity screen = AppStart.launch().get();
        assertTrue(screen instanceof MenuMainActivity);
        assertEquals("Version 1.2.6", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void splashWithLocationShowsVersionAndPolicyWritesValuesAndGoesToMenu() {
        // A seeded location lets the splash pass its permission and settings checks and go
        // straight on to the menu.
        TestDevice.locationOn(21.0, 105.8);
        SplashActivity splash = open(SplashActivity.class, null);

        assertEquals("Version 1.2.6", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuMainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The defaults passed to each read would fail its assertion, so every value must have been
        // written by the splash.
        SharedPreferences prefs = app.getSharedPreferences("RATE_AREA_DISTANCE", 0);
        assertTrue(prefs.getBoolean("IS_ON_IN_STORE", false));
        assertEquals(2, prefs.getInt("AD_PRIORITY", 0));
        assertEquals(240, prefs.getInt("TIME_SHOW_BETTWEN_IN_APP", 0));
        assertEquals("com.briberex.compass", prefs.getString("PACKAGE_NAME_RAPLACE", null));

        TextView privacy = splash.findViewById(R.id.tv_privacy_policy);
        Spanned text = (Spanned) privacy.getText();
        // The policy text carries exactly one underline span, and tapping it opens an https
        // ACTION_VIEW intent.
        assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        privacy.performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
    }

    @Test
    public void splashWithoutPermissionAsksThenDenialToastsAndGrantGoesOn() {
        providers(true);
        SplashActivity splash = open(SplashActivity.class, null);
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Providers are on but no permission is granted, so the splash requests fine location
        // under its own request code.
        assertEquals(SplashActivity.MY_PERMISSIONS_REQUEST_LOCATION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Replies use 99, the code the rationale test sees requested. A denial toasts
        // permission_denied, and an empty result array, as for a cancelled request, neither starts
        // the menu nor finishes.
        splash.onRequestPermissionsResult(99, fine, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        splash.onRequestPermissionsResult(99, fine, new int[0]);
        assertFalse(startedMenu(shadow));
        assertFalse(splash.isFinishing());

        // The permission is granted on the application shadow as well as in the result array, so
        // any check the splash makes after the callback also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(99, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(startedMenu(shadow));
        assertTrue(splash.isFinishing());
    }

    /** Takes every activity started so far and tells whether one of them is the home menu. */
    private static boolean startedMenu(ShadowActivity shadow) {
        // Draining the queue means each call sees only activities started since the previous call;
        // intents with no component, such as the settings action, are skipped by the null check.
        boolean menu = false;
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            menu |= next.getComponent() != null
                    && next.getComponent().getClassName().equals(MenuMainActivity.class.getName());
        }
        return menu;
    }

    @Test
    public void splashShowsTheRationaleWhenTheSystemAsksAndContinueRequests() {
        providers(true);
        // With the rationale flag set, the splash shows a dialog first and makes no request until
        // its positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        SplashActivity splash = open(SplashActivity.class, null);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(99, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void splashWithGpsOffStartsTheSettingsResolutionAndFollowsItsResult() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        providers(false);
        SplashActivity splash = open(SplashActivity.class, null);
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.IntentSenderRequest resolution = shadow.getLastIntentSenderRequest();
        assertNotNull(resolution);
        // With permission granted and providers off, the splash asks for the settings resolution
        // under 111 and also starts the location source settings screen.
        assertEquals(111, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());

        // A cancelled resolution toasts and keeps the splash open; RESULT_OK on the same code
        // moves on to the menu and finishes.
        shadow.callOnActivityResult(111, Activity.RESULT_CANCELED, null);
        assertEquals("You has clicked on NO, THANKS - So GPS is still off.", ShadowToast.getTextOfLatestToast());
        assertFalse(startedMenu(shadow));
        assertFalse(splash.isFinishing());

        shadow.callOnActivityResult(111, Activity.RESULT_OK, null);
        assertTrue(startedMenu(shadow));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuWithNoProviderOnShowsTheGpsDialogWhoseContinueOpensSettings() {
        providers(false);
        MenuMainActivity menu = open(MenuMainActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

        // The shadow keeps the last dialog across activities, so it is reset before checking that
        // a menu with providers on shows none.
        ShadowDialog.reset();
        providers(true);
        open(MenuMainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachMenuTileOpensItsScreen() {
        TestDevice.locationOn(21.0286, 105.8542);
        MenuMainActivity menu = open(MenuMainActivity.class, null);
        // Each row pairs a tile's view id with the activity class its click must start.
        Object[][] tiles = {
                {R.id.ll_compass, MainActivity.class},
                {R.id.ll_qibla, ArrowQiblaActivity.class},
                {R.id.ll_maps, CompassMapActivity.class},
                {R.id.ll_distance, Map4DistanceMapActivity.class},
                {R.id.ll_area, Map3.class},
                {R.id.ll_location, CurrentAddressActivity.class},
        };
        for (Object[] tile : tiles) {
            menu.findViewById((Integer) tile[0]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) tile[1], intent);
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
            // The map screens must also have their map ready after the one-second idle, checked
            // through each one's field or getter.
            if (screen instanceof CompassMapActivity) {
                assertNotNull(((CompassMapActivity) screen).mMap);
            } else if (screen instanceof Map4DistanceMapActivity) {
                assertNotNull(((Map4DistanceMapActivity) screen).getMap());
            } else if (screen instanceof Map3) {
                assertNotNull(((Map3) screen).getMap());
            } else if (screen instanceof CurrentAddressActivity) {
                assertNotNull(((CurrentAddressActivity) screen).mMap);
            }
        }
    }
}
