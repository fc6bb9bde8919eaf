// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest: a plain request with no
// targeting; the stand-in ad service fills every request with a blank placeholder ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest(Builder builder) {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
