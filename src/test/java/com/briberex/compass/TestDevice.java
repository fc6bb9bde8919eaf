package com.briberex.compass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helpers: a phone with location granted and a GPS fix, and a geocoder that knows the
 * places a test gives it (use @Config(shadows = TestDevice.KnownPlaces.class)).
 */
public class TestDevice {

    /** Grants fine and coarse location and turns GPS on with a last known fix at lat, lng. */
    public static Location locationOn(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** Geocoder shadow: finds the places added to PLACES by name, and their lines by position. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        public static final List<Address> PLACES = new ArrayList<>();

        public static Address add(String name, double lat, double lng) {
            Address address = new Address(Locale.US);
            address.setFeatureName(name);
            address.setAddressLine(0, name);
            address.setLatitude(lat);
            address.setLongitude(lng);
            PLACES.add(address);
            return address;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : PLACES) {
                if (address.getFeatureName().equalsIgnoreCase(name.trim()) && found.size() < max) {
                    found.add(address);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : PLACES) {
                if (Math.abs(address.getLatitude() - lat) < 1e-3
                        && Math.abs(address.getLongitude() - lng) < 1e-3 && found.size() < max) {
                    found.add(address);
                }
            }
            return found;
        }
    }
}
