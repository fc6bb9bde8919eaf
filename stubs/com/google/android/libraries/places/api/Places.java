// Stand-in for com.google.android.libraries.places.api.Places (Places SDK): the autocomplete
// stand-ins work only after initialize(), as in the SDK. They search with android.location.Geocoder
// in the device locale, which is the locale the app passes.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        if (context == null) {
            throw new NullPointerException("Application context must not be null.");
        }
        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
