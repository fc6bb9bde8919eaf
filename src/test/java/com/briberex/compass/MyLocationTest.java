/*
 * Drives the my-location screen under Robolectric, both as CurrentAddressActivity and as
 * AddressFragment hosted beside a framework MapFragment. Each test seeds a location through
 * TestDevice.locationOn and, where an address should appear, registers it in the KnownPlaces
 * shadow. It then starts the screen and idles the main looper before reading coordinates, address,
 * camera and map type. The tests cover the copy and share buttons, map-type tabs kept in shared
 * preferences across starts, the permission request and its answers, and the settings resolution
 * when providers are off.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The my-location screen (CurrentAddressActivity) and its fragment form (AddressFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KnownPlaces.class)
public class MyLocationTest {

    /**
     * Expected toast after a successful copy; the copy test also checks that no toast appears when
     * there is no address to copy.
     */
    private static final String COPIED = "You copied the address to the clipboard";

    @Before
    public void setUp() {
        // PLACES is a static registry on the shadow, so it outlives a single test; clearing it
        // first keeps a place added by one test from answering lookups in another.
        TestDevice.KnownPlaces.PLACES.clear();
    }

    private static CurrentAddressActivity start() {
        // setup() carries the activity through create, start, resume and visible; the looper idle
        // then runs work posted during those steps, such as map-ready callbacks, so callers can
        // read the camera straight away.
        CurrentAddressActivity activity = Robolectric.buildActivity(CurrentAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** True when the tab shows the selected drawable with white text, false when normal and black. */
    private static boolean selected(View root, int id) {
        TextView tab = (TextView) root.findViewById(id);
        int background = shadowOf(tab.getBackground()).getCreatedFromResId();
        int color = tab.getCurrentTextColor();
        if (background == R.drawable.rec_btn_selected && color == ContextCompat.getColor(tab.getContext(), R.color.white)) {
            return true;
        }
        // A mismatch does not just return false: anything other than the selected look must be
        // exactly the normal drawable with black text, so a mixed state such as the selected
        // background with black text fails here.
        assertEquals(R.drawable.reg_normal_btn, background);
        assertEquals(ContextCompat.getColor(tab.getContext(), R.color.black_color), color);
        return false;
    }

    @Test
    public void showsTheFixInDegreesMinutesSecondsWithItsAddressAndCentresTheMap() {
        // Expected strings, worked: 21.0286 gives 21°, 0.0286 × 60 = 1.716 gives 1', 0.716 × 60 =
        // 42.96 rounds to 43; 105.8542 gives 105°, 0.8542 × 60 = 51.252 gives 51', 0.252 × 60 =
        // 15.12 gives 15. The place uses the same coordinates so the address lookup finds it.
        TestDevice.locationOn(21.0286, 105.8542);
        TestDevice.KnownPlaces.add("Hoan Kiem, Ha Noi", 21.0286, 105.8542);

        CurrentAddressActivity activity = start();

        assertEquals("21°1'43 N", text(activity, R.id.txt_address_lat));
        assertEquals("105°51'15 E", text(activity, R.id.txt_address_long));
        assertEquals("Hoan Kiem, Ha Noi", text(activity, R.id.tv_address_location));
        assertEquals(21.0286, activity.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(105.8542, activity.mMap.getCameraPosition().target.longitude, 1e-9);
        // The camera centres on the location at zoom 12, and type 4 is GoogleMap's hybrid type,
        // the tab selected when nothing is stored.
        assertEquals(12f, activity.mMap.getCameraPosition().zoom, 0f);
        assertEquals(4, activity.mMap.getMapType());
    }

    @Test
    public void copyPutsTheAddressOnTheClipboardOnlyWhenThereIsOne() {
        TestDevice.locationOn(-33.8568, 151.2153);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CLIPBOARD_SERVICE);

        // No place is registered for this location yet, so the address stays empty and a copy tap
        // must neither set a clip nor toast.
        CurrentAddressActivity nowhere = start();
        assertEquals("", text(nowhere, R.id.tv_address_location));
        nowhere.findViewById(R.id.img_cpy).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getTextOfLatestToast());

        TestDevice.KnownPlaces.add("Sydney Opera House", -33.8568, 151.2153);
        CurrentAddressActivity opera = start();
        opera.findViewById(R.id.img_cpy).performClick();
        assertEquals("Sydney Opera House", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(COPIED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAMapLinkToTheCameraTargetWithSixDecimals() {
        TestDevice.locationOn(21.0286, 105.8542);
        CurrentAddressActivity activity = start();
        // Moving the camera away shows the link follows the camera target rather than the device
        // location: -12.5 and 7.25 become -12.500000 and 7.250000.
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-12.5, 7.25)));

        activity.findViewById(R.id.img_share).performClick();

        // The tap starts a chooser wrapping the real send intent, so ACTION_SEND is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://www.google.com/maps/place/-12.500000,7.250000", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedMapTypeIsShownAppliedAndKeptForTheNextStart() {
        TestDevice.locationOn(21.0286, 105.8542);
        CurrentAddressActivity first = start();
        View root = first.getWindow().getDecorView();
        assertEquals(true, selected(root, R.id.tv_hydrid));

        first.findViewById(R.id.tv_terrain).performClick();

        assertEquals(true, selected(root, R.id.tv_terrain));
        assertFalse(selected(root, R.id.tv_hydrid));
        assertFalse(selected(root, R.id.tv_normal));
        assertFalse(selected(root, R.id.tv_satallite));
        // Terrain is type 3 both on the map and as TYPE_MAP3 in the RATE_DIGITAL_COMPASS
        // preferences, which the next start reads back instead of the hybrid default.
        assertEquals(3, first.mMap.getMapType());
        assertEquals(3, first.getSharedPreferences("RATE_DIGITAL_COMPASS", 0).getInt("TYPE_MAP3", 0));

        CurrentAddressActivity next = start();
        assertEquals(true, selected(next.getWindow().getDecorView(), R.id.tv_terrain));
        assertFalse(selected(next.getWindow().getDecorView(), R.id.tv_hydrid));
        assertEquals(3, next.mMap.getMapType());
    }

    @Test
    public void withoutPermissionItAsksAndADenialToastsWhileAGrantSetsUpTheMap() {
        CurrentAddressActivity activity = Robolectric.buildActivity(CurrentAddressActivity.class).setup().get();
        // checkPermission asks under 123 and the map setup under 100 (the one a phone drops while 123 is open).
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // A denial under 123 only toasts: the activity stays open and the camera keeps zoom 2, not
        // the 12 used when centring on a location.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to access your location,please grant its ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(2f, activity.mMap.getCameraPosition().zoom, 0f);

        // The location is seeded before the grant so the granted path has somewhere to centre; the
        // idle lets the camera move land.
        TestDevice.locationOn(48.8584, 2.2945);
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8584, activity.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, activity.mMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aGrantOnFirstLaunchFillsTheCoordinatesAndAddress() {
        CurrentAddressActivity activity = start();
        TestDevice.locationOn(48.8584, 2.2945);
        TestDevice.KnownPlaces.add("Eiffel Tower", 48.8584, 2.2945);

        // Coordinates and address are checked before any idle, so the grant fills them at once and
        // only the camera waits for the looper. 48.8584 gives 48°, 0.8584 × 60 = 51.504 gives 51',
        // 0.504 × 60 = 30.24 gives 30.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("48°51'30 N", text(activity, R.id.txt_address_lat));
        assertEquals("Eiffel Tower", text(activity, R.id.tv_address_location));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8584, activity.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, activity.mMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void withLocationServicesOffTheSettingsCheckAsksToTurnThemOn() {
        TestDevice.locationOn(21.0286, 105.8542);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With both GPS and network providers off, the settings check asks for a resolution under
        // 214 and opens the location source settings, while the activity stays open.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        CurrentAddressActivity activity = start();

        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(resolution);
        assertEquals(214, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addressFragmentHostedBesideAFrameworkMapFragmentShowsTheFixAndKeepsATab() {
        TestDevice.locationOn(21.0286, 105.8542);
        TestDevice.KnownPlaces.add("Hoan Kiem, Ha Noi", 21.0286, 105.8542);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddressFragment fragment = addressFragment(host);
        shadowOf(Looper.getMainLooper()).idle();

        View root = fragment.getView();
        assertEquals("21°1'43 N", ((TextView) root.findViewById(R.id.txt_address_lat)).getText().toString());
        assertEquals("105°51'15 E", ((TextView) root.findViewById(R.id.txt_address_long)).getText().toString());
        assertEquals("Hoan Kiem, Ha Noi", fragment.tvAddress.getText().toString());
        assertEquals(12f, fragment.mMap.getCameraPosition().zoom, 0f);
        assertEquals(true, selected(root, R.id.tv_hydrid));
        assertEquals(4, fragment.mMap.getMapType());

        // Satellite is type 2, stored under the same TYPE_MAP3 key in the host's
        // RATE_DIGITAL_COMPASS preferences, so the activity and the fragment share one stored map
        // type.
        root.findViewById(R.id.tv_satallite).performClick();
        assertEquals(true, selected(root, R.id.tv_satallite));
        assertFalse(selected(root, R.id.tv_hydrid));
        assertEquals(2, fragment.mMap.getMapType());
        assertEquals(2, host.getSharedPreferences("RATE_DIGITAL_COMPASS", 0).getInt("TYPE_MAP3", 0));
    }

    @Test
    public void addressFragmentGrantedBeforeItsMapIsReadyShowsTheFixAndThenCentresTheMap() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is attached before any location is seeded and the grant arrives before the
        // looper runs; the text must still fill at once, and the camera centres only after the
        // idle.
        AddressFragment fragment = addressFragment(host);
        TestDevice.locationOn(21.0286, 105.8542);
        TestDevice.KnownPlaces.add("Hoan Kiem, Ha Noi", 21.0286, 105.8542);

        fragment.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("21°1'43 N", fragment.tvLat.getText().toString());
        assertEquals("Hoan Kiem, Ha Noi", fragment.tvAddress.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21.0286, fragment.mMap.getCameraPosition().target.latitude, 1e-9);
    }

    /** Hosts an AddressFragment beside a framework MapFragment with id fr_map, as its initView needs. */
    private static AddressFragment addressFragment(AppCompatActivity host) {
        FrameLayout mapFrame = new FrameLayout(host);
        mapFrame.setId(R.id.fr_map);
        FrameLayout content = new FrameLayout(host);
        // A generated id for the fragment's container keeps it from clashing with fr_map or other
        // app ids in the same content view.
        content.setId(View.generateViewId());
        FrameLayout page = new FrameLayout(host);
        page.addView(mapFrame);
        page.addView(content);
        host.setContentView(page);
        // The framework MapFragment goes through getFragmentManager and AddressFragment through
        // the support manager; committing the map first with commitNow makes it exist before
        // AddressFragment builds its views.
        host.getFragmentManager().beginTransaction().add(R.id.fr_map, new MapFragment()).commitNow();
        AddressFragment fragment = new AddressFragment();
        host.getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commitNow();
        return fragment;
    }
}
