/*
 * Reacts to the full-screen events of an app-open ad for an AppOpenManager. It raises the
 * manager's shared static isShowingAd flag while the ad is on screen. On dismissal it clears that
 * flag, drops the spent ad and loads the next one.
 */
package app.main;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.briberex.AppOpenManager;

public class AppOpenAdCallback extends FullScreenContentCallback {
    public final AppOpenManager appManager;

    public AppOpenAdCallback(AppOpenManager appManager) {
        this.appManager = appManager;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        appManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appManager.loadAd();
    }
}
