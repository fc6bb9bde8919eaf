// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdListener: banner events that AdView
// reports (loaded, clicked, failed).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
