package app.main;

import c.d.b.b.a.i;

import com.briberex.AppOpenManager;

public class AppOpenAdCallback extends i {
    public final AppOpenManager appManager;

    public AppOpenAdCallback(AppOpenManager appManager) {
        this.appManager = appManager;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(c.d.b.b.a.a_2 adError) {}

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the ad and the shared flag before loadAd lets a fresh ad be fetched and shown
        // next time.
        appManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appManager.loadAd();
    }
}
