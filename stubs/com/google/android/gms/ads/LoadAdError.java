// Stand-in for Google Mobile Ads com.google.android.gms.ads.LoadAdError: the error type of a failed
// ad load. The app reads none of its members.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
