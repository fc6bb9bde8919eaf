// Stand-in for Google Mobile Ads com.google.android.gms.ads.initialization.InitializationStatus:
// the status passed to OnInitializationCompleteListener. The app reads none of its members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
