// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdView: a banner view. loadAd fills it
// on the main looper with a blank placeholder of the ad size and reports onAdLoaded; a tap on the
// placeholder reports onAdClicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // The blank placeholder is the same for every ad unit.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Releases the ad: a load still pending reports to no listener.
    public void destroy() {
        adListener = null;
    }

    public void loadAd(AdRequest adRequest) {
        final float density = getResources().getDisplayMetrics().density;
        final AdSize size = adSize;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                View placeholder = new View(getContext());
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }
                });
                addView(placeholder, new LayoutParams(Math.round(size.width * density),
                        Math.round(size.height * density)));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
