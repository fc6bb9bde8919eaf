package com.briberex.compass;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Lazily created singleton, built without locking. It holds at most one loaded interstitial at a
 * time.
 */
public class InstertialUtils {
    // khai báo đọc file trạng thài
    private SharedPreferences sharedPreferences;
    private static InstertialUtils shareInstance;
    public static InstertialUtils getShareInstance() {
        if (shareInstance == null) {
            shareInstance = new InstertialUtils();
        }

        return shareInstance;
    }

    private AdCloseListener adCloseListener;

    public InstertialUtils() {

    }

    public interface AdCloseListener {
          void onAdClosed() ;
    }

    private InterstitialAd mInterstitialAd;

    private final String INSTERTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    private Context context;

     /**
      * Must run before showInsterstitialAd. Until a load succeeds, show calls the listener
      * straight away.
      */
     public void init(Context contextt) {
         MobileAds.initialize(contextt, new OnInitializationCompleteListener() {
             @Override
             public void onInitializationComplete(InitializationStatus initializationStatus) {

             }
         });

         sharedPreferences = contextt.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);

         loadInterstitialAds(contextt);

     }

    /**
     * After a failed load there is no retry, so later show calls skip the ad and call the listener
     * directly.
     */
    private void loadInterstitialAds(final Context contextt) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(contextt, INSTERTITIAL_AD_UNIT, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        if (mInterstitialAd != null) {
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show. The caller
                                    // moves on as after a dismissal, and a fresh ad is loaded.
                                    mInterstitialAd = null;
                                    if (adCloseListener != null) {
                                        adCloseListener.onAdClosed();
                                    }
                                    loadInterstitialAds(contextt);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    if (adCloseListener != null) {
                                        adCloseListener.onAdClosed();
                                    }
                                    // Reloads with the context captured at load time, so the next
                                    // show has an ad ready.
                                    loadInterstitialAds(contextt);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;

                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.

                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;

                    }
                });
    }

    private boolean isReloaded = false;

    /**
     * The context must be an AppCompatActivity, or the cast throws ClassCastException. Each call
     * replaces the stored listener. With an ad, the listener fires on dismissal. If showing fails,
     * the listener is called at once.
     */
    public void showInsterstitialAd(AdCloseListener adCloseListener, Context context) {
        if (mInterstitialAd != null) {
            isReloaded = false;
            this.adCloseListener = adCloseListener;
            this.context = context;
            mInterstitialAd.show((AppCompatActivity) context);
        } else {
            this.adCloseListener = adCloseListener;
            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
        }

    }

    private boolean isReloadedFB = false;

}
