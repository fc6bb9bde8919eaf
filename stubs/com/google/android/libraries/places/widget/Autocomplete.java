// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Places SDK): starts the
// stand-in AutocompleteActivity and reads its result. The search both autocomplete stand-ins use
// is here: android.location.Geocoder finds the typed place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Autocomplete {

    static final String EXTRA_FIELDS = "autocomplete.fields";
    static final String EXTRA_PLACE = "autocomplete.place";
    static final String EXTRA_STATUS = "autocomplete.status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {

        private final List<Place.Field> fields;

        // Both modes show the same plain search screen here.
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = fields;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_FIELDS, new ArrayList<Place.Field>(fields));
        }
    }

    // Looks the text up with the Geocoder (off the main thread) and tells the listener on the main
    // thread: the first address as a Place, or an error Status. Empty text is not searched.
    static void search(final Activity activity, String text, final List<Place.Field> fields,
                       final PlaceSelectionListener listener) {
        final String query = text.trim();
        if (query.isEmpty()) {
            return;
        }
        if (!Places.isInitialized()) {
            listener.onError(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places.initialize has not been called."));
            return;
        }
        // Unlike the SDK, which lists Places API predictions for the user to pick from, the first
        // Geocoder match is taken at once. On API 33 and up the listener form of
        // getFromLocationName does the lookup; below that, a new thread calls the blocking form.
        final Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(activity, query, addresses, null, fields, listener);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(activity, query, null, String.valueOf(errorMessage), fields, listener);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(activity, query, geocoder.getFromLocationName(query, 1), null, fields, listener);
                } catch (IOException e) {
                    deliver(activity, query, null, String.valueOf(e.getMessage()), fields, listener);
                }
            }
        }).start();
    }

    private static void deliver(Activity activity, final String query, final List<Address> addresses,
                                final String error, final List<Place.Field> fields, final PlaceSelectionListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, error));
                    return;
                }
                Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
                if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                    listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for: " + query));
                    return;
                }
                // The id is made from the coordinates, so one place always gets the same id.
                Place.Builder place = Place.builder();
                // PHOTO_METADATAS is never filled here, so a Place carries at most an id, a name
                // and a LatLng. The id is a coordinate string, not a Places SDK place id.
                if (fields.contains(Place.Field.ID)) {
                    place.setId(String.format(Locale.US, "%.6f,%.6f", address.getLatitude(), address.getLongitude()));
                }
                if (fields.contains(Place.Field.NAME)) {
                    place.setName(address.getFeatureName() != null ? address.getFeatureName() : query);
                }
                if (fields.contains(Place.Field.LAT_LNG)) {
                    place.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                }
                listener.onPlaceSelected(place.build());
            }
        });
    }
}
