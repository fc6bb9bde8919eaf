// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdSize: a banner size in dp. The anchored
// banner keeps the given width and has a fixed placeholder height of 50 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
