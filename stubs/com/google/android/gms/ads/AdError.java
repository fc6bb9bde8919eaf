// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdError: the error type handed to
// FullScreenContentCallback.onAdFailedToShowFullScreenContent. The app reads none of its members.
package com.google.android.gms.ads;

public class AdError {
}
