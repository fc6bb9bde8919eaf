// Stand-in for com.google.android.libraries.places.api.Places (Places SDK): the autocomplete
// stand-ins work only after initialize(), as in the SDK. They search with android.location.Geocoder
// in the device locale, which is the locale the app passes.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
