/*
 * Serves as the app's main menu: it loads an adaptive banner ad, asks the user to open location
 * settings when TrackerGPS reports no location, and wires each menu row to launch another screen.
 * The map and current-address rows first pass through checkLocationPermission on API 23 and above.
 * When a runtime request is needed, the launch resumes in onRequestPermissionsResult, keyed by the
 * request code passed along. The "RATE_AREA_DISTANCE" preferences are shared by onCreate, which
 * counts launches, and onBackPressed. Both show a RatingDialog until RATED_IN_STORE is true, and
 * only after that does back exit the app, by double press.
 */
package com.briberex.compass;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.ExitListener;
import app.dialog.RatingDialog;

import com.briberex.compass.arrowqibla.ArrowQiblaActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Implements ExitListener so the activity itself can be handed to RatingDialog as the callback
 * whose exitApp finishes this screen.
 */
public class MenuMainActivity extends AppCompatActivity implements ExitListener {
    /**
     * Becomes true on the first back press once the app is rated, and a delayed runnable clears it
     * 2000 ms later; a second press while it is true exits.
     */
    public boolean doubleBackToExitPressedOnce = false;
    private LinearLayout llQibla, llMaps, llDistance, llArea, llMyLocation, llCompass;
    private TextView tvVersion, tvAds;
    private AdView adView;
    private FrameLayout adContainerView;
    /**
     * Each request code identifies which screen to open once the permission is granted: 99 leads
     * to CompassMapActivity and 100 to CurrentAddressActivity.
     */
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public final int MY_PERMISSIONS_REQUEST_LOCATION2 = 100;
    public SharedPreferences sharedPreferences;

    private FrameLayout frameLayout;

    /**
     * Converts the display width from pixels to density-independent units, which is what the
     * adaptive banner API expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // For example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp, so the banner is sized
        // for a 392 dp wide anchored slot in the current orientation.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The size must be set on the AdView before loadAd is called; onCreate calls this only after
     * the view is in its container and the listener is attached, so every load outcome reaches the
     * listener.
     */
    private void loadBanner(){
        // Create an ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_main);

        //ads & ad container
        tvAds = findViewById(R.id.tv_ads);
        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView is built in code rather than inflated, so the ad unit id has to be set here,
        // before the first load.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);

        // tvAds is a label shown in the ad slot until the outcome is known: a loaded ad hides only
        // the label, while a click or a failed load hides the whole container as well.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                tvAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                adContainerView.setVisibility(View.GONE);
                tvAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                adContainerView.setVisibility(View.GONE);
                tvAds.setVisibility(View.GONE);

            }
        });

        loadBanner();

        //gps
        TrackerGPS gps = new TrackerGPS(MenuMainActivity.this);
        // When location is unavailable, the dialog offers the system location-source settings; the
        // cancel button has a null listener, so it just dismisses the dialog and the menu stays
        // usable.
        if (!gps.canGetLocation()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuMainActivity.this);
            builder.setTitle(R.string.setting_gps);
            builder.setMessage(getString(R.string.body_setting_gps));
            builder.setPositiveButton(
                    getString(R.string.dialog_continue),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    null);
            builder.show();
        }

        //get version
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.version)+"1.2.6");

        //linearlayout
        llQibla = findViewById(R.id.ll_qibla);
        llMaps = findViewById(R.id.ll_maps);
        llCompass = findViewById(R.id.ll_compass);
        llDistance = findViewById(R.id.ll_distance);
        llArea = findViewById(R.id.ll_area);
        llMyLocation = findViewById(R.id.ll_location);

        llMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 there is no runtime permission request, so the map opens at once.
                if(Build.VERSION.SDK_INT>=23){
                    // A false result means a permission request or explanation dialog has been
                    // started; the click stops here and onRequestPermissionsResult opens the map
                    // if the user grants access.
                    if(!checkLocationPermission(MY_PERMISSIONS_REQUEST_LOCATION)){
                        return;
                    }
                    startActivity(new Intent(MenuMainActivity.this, CompassMapActivity.class));
                }else{
                    startActivity(new Intent(MenuMainActivity.this, CompassMapActivity.class));
                }
            }
        });

        // This listener is replaced by the one set on the same view further down, because
        // setOnClickListener keeps only the last listener; tapping this row opens
        // ArrowQiblaActivity.
        llQibla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, MainActivity.class));
            }
        });

        llArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainActivity.this, Map3.class);
                startActivity(intent);
            }
        });

        llDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainActivity.this, Map4DistanceMapActivity.class);
                startActivity(intent);
            }
        });

        llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the map row, but with request code 100, so a later grant opens
                // CurrentAddressActivity instead.
                if(Build.VERSION.SDK_INT>=23){
                    if(!checkLocationPermission(MY_PERMISSIONS_REQUEST_LOCATION2)){
                        return;
                    }
                    startActivity(new Intent(MenuMainActivity.this, CurrentAddressActivity.class));
                }else{
                    startActivity(new Intent(MenuMainActivity.this, CurrentAddressActivity.class));
                }
            }
        });

        llQibla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, ArrowQiblaActivity.class));
            }
        });

        // The compass row opens MainActivity, the same target the earlier qibla listener pointed
        // to before it was replaced.
        llCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, MainActivity.class));
            }
        });

        /*********** Rate Dialog ***********/
        //show rate dialog after 2 times into app
        sharedPreferences = getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);
        // The count stops rising at 2. The first launch stores 1 and the second stores 2; from the
        // third launch on, the rating dialog appears unless RATED_IN_STORE is true.
        int timesIntoApp = sharedPreferences.getInt("TIME_INTO_APP", 0);
        if (timesIntoApp < 2) {
            sharedPreferences.edit().putInt("TIME_INTO_APP", ++timesIntoApp).apply();
        } else {
            if (!sharedPreferences.getBoolean("RATED_IN_STORE", false)) {
                // Skips the dialog if the activity is already finishing; any exception thrown
                // while building or showing it is caught and ignored, so the menu still opens.
                if (!isFinishing()) {
                    try {
                        RatingDialog rateDialog = new RatingDialog(MenuMainActivity.this, MenuMainActivity.this);
                        rateDialog.show();
                    } catch (Exception ex) {

                    }
                }
            }
        }

    }

    /**
     * Shows a continue/cancel dialog; only the continue button issues the actual system permission
     * request with the caller's request code, and cancel leaves the permission ungranted with no
     * callback.
     */
    public void showExplainPermission(final Context context, String title, String message, final String[] permissions, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MenuMainActivity.this, permissions, requestCode);
                    }
                }).create().show();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it shows the explanation
     * dialog if the system says a rationale is due, or else requests directly, and returns false
     * either way.
     */
    public boolean checkLocationPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                showExplainPermission(this, getResources().getString(R.string.request_permission), getResources().getString(R.string.request_permission), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The case labels compile because the request-code fields are final and initialised with
        // constants; any new request code needs its own case here.
        switch (requestCode) {
            // An empty grantResults array, for example when the request is cancelled, falls into
            // the denied branch and shows the toast instead of opening the screen.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MenuMainActivity.this, CompassMapActivity.class));
                }else{
                    Toast.makeText(MenuMainActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Mirrors the case above for the current-address row; only the first result is
            // checked, which matches the single fine-location permission requested.
            case MY_PERMISSIONS_REQUEST_LOCATION2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MenuMainActivity.this, CurrentAddressActivity.class));
                }else{
                    Toast.makeText(MenuMainActivity.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Callback for the ExitListener handed to RatingDialog; it closes only this activity.
     */
    @Override
    public void exitApp() {
        this.finish();
    }

    @Override
    public void onDestroy() {
        // The banner is released with the screen that created it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Until RATED_IN_STORE is true, back never exits and shows the rating dialog instead. After
     * that, the first press shows a toast and a second press within 2000 ms runs the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        // check whether the app was rated in the store
        boolean ratedInStore = getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE).getBoolean("RATED_IN_STORE", false);
        if (ratedInStore) {
            if (this.doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.back_again), Toast.LENGTH_SHORT).show();

            // The Handler is created on the thread running onBackPressed, the main thread, so the
            // reset runs there; if no second press comes, the flag returns to false and the next
            // press starts over.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } else {
            if (!isFinishing()) {
                try {
                    RatingDialog ratingDialog = new RatingDialog(MenuMainActivity.this, MenuMainActivity.this);
                    ratingDialog.show();
                } catch (Exception ex) {

                }
            }
        }
    }
}
