/*
 * Shows a compass screen that points toward the Kaaba and prints the qibla bearing in degrees with
 * the device location in the toolbar. onCreate applies the theme, checks Play services, and then
 * either uses the location stored in AppPreferences or builds a GoogleApiClient. Once connected,
 * the client runs a location settings check and can then request one high-accuracy fix.
 * onLocationChanged saves that fix, re-initializes the compass, recomputes the bearing and title,
 * and hides the loading indicators. Many views and the activity itself are kept in static fields,
 * which the static helpers and the listener classes reach through instance. Permission results
 * (101/102) and settings results (1000) lead back into startLocationUpdates.
 */
package com.briberex.compass.arrowqibla;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import app.main.qibla.LocationSettingsResultCallback;
import app.main.qibla.NeverWarnAgainListener;
import app.main.qibla.DialogCancelListener;
import app.main.qibla.CalibrationDialogCloseListener;
import app.main.qibla.DialogDismissClickListener;
import app.main.qibla.QiblaLocationListener;
import app.main.qibla.QiblaRefreshListener;
import app.main.qibla.RateDialogLauncher;
import app.main.qibla.UpdatePlayServicesListener;
import app.main.qibla.prefs.AppPreferences;
import app.main.qibla.util.LocationPrefs;

import com.briberex.compass.Constant;
import com.briberex.compass.InstertialUtils;
import com.briberex.compass.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;

import garin.artemiy.compassview.library.CompassSensorsActivity;
import garin.artemiy.compassview.library.CompassUtility;
import garin.artemiy.compassview.library.CompassView;

import java.text.DecimalFormat;

/**
 * The compass sensors come from CompassSensorsActivity. This same object receives the
 * GoogleApiClient connection callbacks and the fused location updates, because setupLocationClient
 * and startLocationUpdates register it for both.
 */
public class ArrowQiblaActivity extends CompassSensorsActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Current position, either loaded from AppPreferences in onCreate or replaced in
     * onLocationChanged. Null means no position yet. updateQiblaDegree and showNoLocation test it,
     * but showLocationTitle assumes it is set.
     */
    public Location lastLocation;
    /**
     * Stays null on devices that CompassUtility reports as incompatible, because onCreate only
     * looks it up in the compatible branch. This is why onLocationChanged and the permission
     * handlers check it for null before use.
     */
    public static CompassView compassView;

    /**
     * Set again in onCreate from CompassUtility.isDeviceCompatible, so it reflects the last
     * created screen.
     */
    public static boolean compassAvailable = true;
    /**
     * blackColor and dimGrayColor are used for the dark theme (THEME == 1), and whiteColor for the
     * light one.
     */
    public static final int blackColor = Color.parseColor("#000000");
    public static final int dimGrayColor = Color.parseColor("#4f4f4f");
    public static final int whiteColor = Color.parseColor("#ffffff");
    public TextView degreeLabel;
    public TextView degreeText;
    /**
     * Static so that showNoLocation and the listener classes can reach them. They hold the views
     * of the most recently created screen.
     */
    public static TextView orientationMessage,compassError;
    public LocationRequest locationRequest;
    /**
     * Created once, in the first setupLocationClient call, then disconnected and set back to null
     * in onDestroy, so a later setupLocationClient builds a fresh one.
     */
    public GoogleApiClient googleApiClient;
    /** The GPS listener of the settings fallback (status 8502), removed when the screen is destroyed. */
    public QiblaLocationListener gpsListener;

    static {
        Color.parseColor("#00000000");
        Color.parseColor("#D91c1c1c");
    }


    /**
     * Only builds the dialog: an indeterminate, non-cancelable progress dialog. showLoading is
     * what displays it, and hideLoading dismisses it.
     */
    public final void showLoadingDialog() {
        this.loadingDialog = new MaterialDialog.Builder(this).title(R.string.please_wait).content(R.string.your_loc)
                .cancelable(false).progress(true, 0).build();
    }

    /**
     * Built together with the client, so it wraps the LocationRequest from the first
     * setupLocationClient call. requestLastLocation builds a fresh settings request from it each
     * time, so setupLocationClient must have run first.
     */
    public LocationSettingsRequest.Builder locationSettingsBuilder;

    /**
     * onResume starts setupLocationClient again only while this is true and lastLocation is still
     * null.
     */
    public boolean locationPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Handler handler = new Handler();
        // Runs RateDialogLauncher on the main thread 6000 ms after creation, whether or not the
        // rest of setup succeeds.
        handler.postDelayed(new RateDialogLauncher(ArrowQiblaActivity.this), 6000);

        getApplicationContext();
        // Assigned before any listener is constructed, because the Play services dialog listeners
        // below and the static helpers read instance.
        instance = ArrowQiblaActivity.this;
        calibrationPending = false;
        // The fullscreen flag and requestFeature come before setContentView, because requesting a
        // window feature after content is set throws an AndroidRuntimeException.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        setContentView(R.layout.arrow_qibla_activity);
        locationPending = false;
        // An AppPreferences object is created before its static sharedPreferences is read a few
        // lines below.
        new AppPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar_qibla);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefresh = findViewById(R.id.pull_to_refresh);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#FF4081"), Color.parseColor("#2196F3"), Color.parseColor("#4CAF50"), Color.parseColor("#FFC107"));
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // The progress background follows the theme: dim gray for THEME == 1, and white for any
        // other value, including a missing key, which reads as 0.
        if (AppPreferences.sharedPreferences.getInt("THEME", 0) == 1){            swipeRefresh.setProgressBackgroundColorSchemeColor(dimGrayColor);
        } else {
            swipeRefresh.setProgressBackgroundColorSchemeColor(whiteColor);
        }
        swipeRefresh.setOnRefreshListener(new QiblaRefreshListener(ArrowQiblaActivity.this));

        // SETTING CORRECT TOP EDGE, DEPENDING ON ACTION BAR SIZE
        final TypedValue tv = new TypedValue();
        // Pushes the refresh spinner below the toolbar. For example, a 56dp action bar at density
        // 3 gives 168 px, so the spinner ends at 218 px. If the attribute does not resolve, the
        // default offset is kept.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int offsetEnd = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) + 50;
            swipeRefresh.setProgressViewOffset(true, 0, offsetEnd);
        }

        // DIMMER LAYOUT
        backgroundDimmer = findViewById(R.id.background_dimmer);

        // VIEWS
        degreeText = (TextView) findViewById(R.id.degree);
        degreeLabel = (TextView) findViewById(R.id.degree_label);
        locationImage = (ImageView) findViewById(R.id.toolbar_title_location_image);
        locationTitle = (TextView) findViewById(R.id.toolbar_title_location);
        compassError = (TextView) findViewById(R.id.compass_error);

        // MESSAGE
        orientationMessage = (TextView) findViewById(R.id.orientation_message);
        orientationMessage.setVisibility(View.INVISIBLE);
        // Looks up the same id again and hides it. The dimmer only appears when
        // setDimmerVisible(true) is called.
        backgroundDimmer = findViewById(R.id.background_dimmer);
        backgroundDimmer.setVisibility(View.GONE);

        // Theme 0 is the light palette and 1 the dark one. Any other stored value leaves the
        // layout's own colors, except the spinner background already set above.
        switch (AppPreferences.sharedPreferences.getInt("THEME", 0)) {
            case 0:
                int graycol = Color.parseColor("#565656");
                locationTitle.setTextColor(graycol);
               locationImage.setColorFilter(graycol);
                degreeText.setTextColor(graycol);
                degreeLabel.setTextColor(graycol);
                backgroundDimmer.setBackgroundResource(R.drawable.dimmer_back_white);
                swipeRefresh.setBackgroundColor(whiteColor);
                swipeRefresh.setProgressBackgroundColorSchemeColor(whiteColor);
               compassError.setTextColor(graycol);

                break;

            case 1:
                int whiteCol = Color.parseColor("#ffffff");
                locationTitle.setTextColor(whiteCol);
               locationImage.setColorFilter(whiteCol);
                degreeText.setTextColor(whiteCol);
                degreeLabel.setTextColor(whiteCol);
                backgroundDimmer.setBackgroundResource(R.drawable.dimmer_back_black);
                swipeRefresh.setBackgroundColor(blackColor);
                swipeRefresh.setProgressBackgroundColorSchemeColor(dimGrayColor);
               compassError.setTextColor(whiteCol);
                break;

        }

        // Everything after this depends on Play services. When the status is not SUCCESS, a
        // non-cancelable Update/Cancel dialog is shown and the location, compass and ad setup
        // below is skipped, so adReady stays false.
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean playServicesOk = false;
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(getString(R.string.update_services))
                    .content(getString(R.string.play_service))
                    .positiveText(getString(R.string.update))
                    .negativeText(getString(R.string.cancel))
                    .cancelable(false)
                    .build();
            dialog.show();
            TextView positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
            positiveAction.setTextColor(Color.parseColor("#E91E63"));
            positiveAction.setOnClickListener(new UpdatePlayServicesListener(instance, dialog));
            TextView negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);
            negativeAction.setTextColor(Color.parseColor("#888888"));
            negativeAction.setOnClickListener(new DialogDismissClickListener(instance, dialog));
        }else {
            playServicesOk = true;
        }

        if (playServicesOk) {// ACTIVITY
            // The loading dialog is only built here. It is shown later, by showLoading inside
            // startLocationUpdates.
            showLoadingDialog();
            new AppPreferences(this);
            // GPS
            lastLocation = AppPreferences.getLastLocation();
            // In both branches, a stored location is displayed immediately and no location client
            // is started. Without one, setupLocationClient connects, and onConnected continues the
            // flow.
            if (CompassUtility.isDeviceCompatible(getApplicationContext())) {
                compassAvailable = true;
                compassView = (CompassView) findViewById(R.id.compassView1);
                compassView.setVisibility(View.VISIBLE);
                // Making a Location object as KAABA Location
                kaabaLocation.setLatitude(21.42251);
                kaabaLocation.setLongitude(39.826168);
                // With a stored fix the screen is complete without GPS. The toolbar's update
                // action is what fetches a new one.
                if (lastLocation != null) {
                    compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.download);
                    // Getting Qibla Degree and Text
                    updateQiblaDegree();
                    showStoredLocation();
                } else {
                    setupLocationClient();
                }
            } else {
                // No usable compass sensors: the compass is hidden and the error layout is shown,
                // with the warning icon fading from 1 to 0 over 800 ms and back, forever, for a
                // 1.6 s blink. The bearing is still computed as text.
                compassAvailable = false;
                findViewById(R.id.compassView1).setVisibility(View.GONE);
                findViewById(R.id.compass_error_layout).setVisibility(View.VISIBLE);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(800);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                ((ImageView) findViewById(R.id.compass_warn)).startAnimation(anim);

                if (lastLocation != null) {
                    // Getting Qibla Degree and Text
                    updateQiblaDegree();
                    showStoredLocation();
                } else {
                    setupLocationClient();
                }

            }
            // Only set once Play services passed. Otherwise back and home finish without trying an
            // interstitial.
            adReady = true;
        }

    }

    /**
     * A non-null msg gives the warning form: msg as its title, a blinking warn icon and a "never
     * warn" button. Null gives the plain calibration form with only Done. The result replaces the
     * static calibrationDialog.
     */
    public void showCalibrationDialog(String msg) {    boolean isWarning = msg != null;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (isWarning) {
            builder.title(msg);
            builder.titleGravity(GravityEnum.CENTER);
            builder.customView(R.layout.webview_layout, true);
            builder.positiveText(getResources().getString(R.string.done));
            builder.negativeText(getResources().getString(R.string.never_warn));
            builder.cancelable(true);
            builder.iconRes(R.drawable.warn);
            builder.contentGravity(GravityEnum.START);
            // This later cancelable(false) overrides the cancelable(true) a few lines above,
            // because the last builder call wins, so the warning form cannot be dismissed by back
            // or by an outside touch.
            builder.cancelable(false);
        } else {
            builder.title(getResources().getString(R.string.compass_calibration));
            builder.titleGravity(GravityEnum.CENTER);
            builder.customView(R.layout.webview_layout, true);
            builder.positiveText(getResources().getString(R.string.done));
            builder.cancelable(true);
        }
        calibrationDialog = builder.build();
        calibrationDialog.show();


        if (isWarning) {
            // The setTextAppearance(int) overload exists from API 23. Older versions need the
            // overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calibrationDialog.getTitleView().setTextAppearance(android.R.style.TextAppearance_Medium);
            } else {
                calibrationDialog.getTitleView().setTextAppearance(instance, android.R.style.TextAppearance_Medium);
            }
        }


        // The listeners receive the activity, and the dialog is reached through the static
        // calibrationDialog, so they act on the dialog built by this call.
        calibrationDialog.setOnCancelListener(new DialogCancelListener(this));
        TextView negativeAction = calibrationDialog.getActionButton(DialogAction.NEGATIVE);
        negativeAction.setTextColor(Color.parseColor("#A9A9A9"));
        negativeAction.setOnClickListener(new NeverWarnAgainListener(this));
        TextView positiveAction = calibrationDialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setTextColor(Color.parseColor("#E91E63"));
        positiveAction.setOnClickListener(new CalibrationDialogCloseListener(this));

        WebView calibrationView = (WebView) calibrationDialog.findViewById(R.id.webview);
        calibrationView.setVisibility(View.VISIBLE);
        // The WebView inside the custom layout plays an animated GIF from the app's assets, which
        // an ImageView would not animate.
        calibrationView.loadUrl("file:///android_asset/calib.gif");
        if (isWarning) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(800);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            calibrationDialog.getIconView().startAnimation(anim);

        }
    }


    // ON BACK PRESSED

    @Override
    public void onBackPressed() {
        // Shows an interstitial first and finishes when it closes. If showing it throws, the
        // screen finishes at once, so back always leads to finish() on some path.
        if(adReady) {
            try {
                InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, instance);
            }catch (Exception e){
                finish();
            }

        }else {
            finish();
        }
    }


    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.arrow_qibla, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Up navigation follows the same ad-then-finish path as onBackPressed.
            case android.R.id.home:
                if(adReady) {
                    try {
                        InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, instance);
                    }catch (Exception e){
                        finish();
                    }
                }else {
                    finish();
                }

                break;
            // A connected client goes straight to the settings check. Otherwise
            // setupLocationClient connects, and onConnected runs that check. As the last case, it
            // needs no break.
            case R.id.action_update_location:
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    requestLastLocation();
                } else {
                    setupLocationClient();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean adReady;

    public boolean isBusy() {
        // True while the loading dialog is up or the swipe spinner is turning. A null field simply
        // counts as not busy.
        return (loadingDialog != null && loadingDialog.isShowing()) || (swipeRefresh != null && swipeRefresh.isRefreshing());
    }

    /**
     * The two indicators are cleared in separate try blocks, so a failure in dismissing the
     * dialog, for example after its window is gone, still lets the spinner stop.
     */
    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Computes the initial great-circle bearing from the user to the Kaaba: atan2(sin ΔL, cos
     * φ·tan φk − sin φ·cos ΔL). Example: a user at (0, 0) has ΔL = 39.826°, which gives
     * atan2(0.6405, 0.3923) ≈ 58.51°, shown as "58.51°".
     */
    public void updateQiblaDegree() {
        if (lastLocation != null) {
            // "#.00" always gives two decimals but no forced integer digit, so 0.5 would print as
            // ".50". The decimal separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#.00"); // CALCULATION
            final double KAABA_LATITUDE = 21.42250833;// \phi_k
            final double KAABA_LONGITUDE = 39.82616111;// L_k
            double userLatitude = lastLocation.getLatitude();
            double userLongitude = lastLocation.getLongitude();
            double deltaKaabaUserLongitude = KAABA_LONGITUDE - userLongitude;// DeltaL
            double qiblaDegree = Math.atan2(Math.sin(Math.toRadians(deltaKaabaUserLongitude)),
                    Math.cos(Math.toRadians(userLatitude)) * Math.tan(Math.toRadians(KAABA_LATITUDE))
                            - Math.sin(Math.toRadians(userLatitude)) * Math.cos(Math.toRadians(deltaKaabaUserLongitude)));
            qiblaDegree = Math.toDegrees(qiblaDegree);
            // atan2 returns values in (−180°, 180°], which this folds into [0°, 360°). Example: a
            // user at (0, 60) gets ΔL = −20.17°, atan2 gives about −41.3°, and the display shows
            // 318.70°.
            if (qiblaDegree < 0) qiblaDegree = 360 + qiblaDegree;
            String qiblaDegreeText = df.format(qiblaDegree);
            // Displaying Qibla Degrees and Setting
            degreeLabel.setVisibility(View.VISIBLE);
            degreeText.setText(qiblaDegreeText + "°");
        }
    }


    // TOOLBAR LOCATION TITLE

    public void showLocationTitle() {
        // The address line of lastLocation, or its coordinates when the geocoder has none.
        String title = new Constant(this).getLocationNameCompass(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        if (title.isEmpty()) {
            // The fallback joins the latitude DMS text and its symbol (true marks latitude) with
            // the longitude DMS text and its symbol (false), separated by one space.
            title = Constant.decimalToDMS(lastLocation.getLatitude()) + Constant.getSymbol(lastLocation.getLatitude(), true) + " "
                    + Constant.decimalToDMS(lastLocation.getLongitude()) + Constant.getSymbol(lastLocation.getLongitude(), false);
        }
        locationTitle.setText(title);
        locationImage.setVisibility(View.VISIBLE);
    }

    /** Opened with a stored location: its title, and the calibration warning unless "never warn" was chosen. */
    private void showStoredLocation() {
        showLocationTitle();
        // The warning is skipped only when the NEVER_WARN_AGAIN flag in LocationPrefs is true. A
        // missing flag counts as false, so a first launch with a stored location shows it.
        if (!new LocationPrefs(this).preferences.getBoolean("NEVER_WARN_AGAIN", false)) {
            showCalibrationDialog(getString(R.string.calib_msg));
        }
    }

    /**
     * Static, and it reads the static instance, so it needs onCreate to have run. The
     * permission-denied and settings-cancelled paths call it after hiding the loading indicators.
     */
    public static void showNoLocation() {
        // A stored location keeps its title; only a screen with no location at all says so.
        if (instance.lastLocation == null) {
            locationTitle.setText(R.string.no_location);
            locationImage.setVisibility(View.INVISIBLE);
        }
    }

    // DIMMER METHODS

    public static void setDimmerVisible(boolean visible) {
        if (visible) {
            AlphaAnimation animation = new AlphaAnimation(0f, 0.85f);
            animation.setStartOffset(0); animation.setDuration(100);
            backgroundDimmer.startAnimation(animation);
            backgroundDimmer.setVisibility(View.VISIBLE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0.85f, 0f);
            animation.setStartOffset(0); animation.setDuration(100);
            backgroundDimmer.startAnimation(animation);
            backgroundDimmer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
       boolean ret = super.dispatchTouchEvent(event);
       return ret;
    }


    // ANIMATION, RESET, Etc.

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_exit);
    }

    public final void resetState() {
    }

    // GOOGLE API CLIENT FOR GPS

    public boolean calibrationPending = false;

    /**
     * Builds the dialog if needed, so it can be shown even on paths where onCreate skipped
     * showLoadingDialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            showLoadingDialog();
        }
        loadingDialog.show();
    }

    /**
     * Each call creates a new LocationRequest: a 1 s interval, a single update and high accuracy.
     * The client and settings builder are created only on the first call, so the settings check
     * keeps the first request while startLocationUpdates uses the newest. Both carry the same
     * values.
     */
    public synchronized void setupLocationClient() {
        // Google Api Client for getting LastLocation
        this.locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        // With one update, the fused provider delivers a single fix per requestLocationUpdates
        // call and then drops the request. Each refresh therefore needs a new request.
        locationRequest.setNumUpdates(1);
        // A fastest interval, not an expiry: the request is reused by every later refresh.
        locationRequest.setFastestInterval(1200L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            this.locationSettingsBuilder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true);
        }

        // Connecting leads to onConnected on success or onConnectionFailed on failure, and no
        // location is requested before that.
        googleApiClient.connect();
    }

    /**
     * Despite its name, this does not read a cached position. It checks the location settings and
     * hands the outcome to LocationSettingsResultCallback. If setupLocationClient never ran, the
     * null builder throws, and the catch only hides the loading indicators.
     */
    public void requestLastLocation() {
        try {
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsBuilder.build())
                    .setResultCallback(new LocationSettingsResultCallback(this));
        } catch (SecurityException e) {
            hideLoading();
            e.printStackTrace();
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. On RESULT_OK the settings are satisfied and updates
        // start. Other result codes and request codes do nothing here.
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    // Cancelled: hide the indicators, restore the compass and dimmer from any
                    // stored fix, mark the title only if there is no fix at all, and tell the user
                    // a location is required.
                    case Activity.RESULT_CANCELED:
                        try {
                            hideLoading();
                        } catch (Exception ign) {}
                        try {
                            if (lastLocation != null) {
                                // On a device without a compass, compassView is null. The catch
                                // absorbs that, and the dimmer is then left as it was.
                                compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.download);
                                setDimmerVisible(false);
                            }
                        } catch (Exception ign) {}
                        showNoLocation();
                        Toast.makeText(instance,
                                getString(R.string.location_required), Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    /**
     * If the permission is missing, hasLocationPermission starts the request and this returns;
     * onRequestPermissionsResult calls it again after the user answers. A disconnected client is
     * reconnected, which leads back through onConnected and the settings check rather than
     * straight to updates.
     */
    public final void startLocationUpdates() {
        try {
            // CHECKS FOR PERMISSION
            if (!hasLocationPermission()) {
                return;
            }
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                setupLocationClient();
            } else {

                // The loading dialog is skipped while calibrationPending is set. Both
                // onLocationChanged and onDestroy clear that flag.
                if (!calibrationPending) {
                    showLoading();
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, this.locationRequest, this);
            }
        } catch (SecurityException ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetState();
        // onResume retries only when a location was pending and none has arrived yet, so a screen
        // that already has a fix does not reconnect.
        if (locationPending && lastLocation == null)
            setupLocationClient();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Now setting Latitude and Longitude of Last known Location
        if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
            lastLocation = location;
            calibrationPending = false;
            if (compassView != null) compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.download);
            // AppPreferences is read before saveLocation below, so the dimmer is hidden here only
            // when an earlier fix had been stored and the orientation message is hidden. The very
            // first fix leaves it alone.
            if (AppPreferences.getLastLocation() != null && orientationMessage.getVisibility() == View.INVISIBLE) {
                setDimmerVisible(false);
            }
            // Stored so that the next onCreate can show the compass without waiting for GPS.
            AppPreferences.saveLocation(location);
            // Each step has its own try, so a failure in the bearing or the title still lets
            // hideLoading run.
            try {
                // Getting Qibla Degree Text to set
                updateQiblaDegree();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                showLocationTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every successful connect, including reconnects after onDestroy recreated the
        // client, and always starts with the settings check.
        this.requestLastLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the compass view is hidden on failure. The loading indicators and the title are
        // left as they are.
        findViewById(R.id.compassView1).setVisibility(View.GONE);
    }

    /**
     * The coordinates are written in onCreate. The compass is initialized with this shared object
     * wherever a fix is applied.
     */
    public static final Location kaabaLocation = new Location("");
    public static TextView locationTitle;
    /**
     * Points to the most recently created screen. The static helpers and the listener classes act
     * on whatever this holds.
     */
    public static ArrowQiblaActivity instance;
    public static ImageView locationImage;
    /**
     * Replaced each time showCalibrationDialog runs. Only the latest dialog is reachable through
     * this field.
     */
    public static MaterialDialog calibrationDialog;
    public static View backgroundDimmer;
    public SwipeRefreshLayout swipeRefresh;

    public MaterialDialog loadingDialog;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is disconnected and cleared, connected or still connecting.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        if (gpsListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsListener);
            gpsListener = null;
        }
        // Cleared so that a later startLocationUpdates on this object would show the loading
        // dialog again.
        calibrationPending = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // hasLocationPermission requests with code 102, listing coarse first, so grantResults[0]
        // is the coarse result. Coarse granted with fine denied therefore counts as granted. An
        // empty result array, as when the request is interrupted, does nothing, and the loading
        // indicators stay up.
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                        orientationMessage.setText(getString(R.string.calib_msg));
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        hideLoading();
                        showNoLocation();
                        Toast.makeText(instance,
                                getString(R.string.location_permission), Toast.LENGTH_LONG).show();
                        if (lastLocation != null) {
                            if (compassView != null) compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.download);
                        } else {
                            // With no fix there is nothing to calibrate against, so the
                            // orientation message is emptied.
                            orientationMessage.setText("");
                        }
                        setDimmerVisible(false);
                    }
                }
                break;
        }

        // Code 101 gets the same handling as 102. The break inside the granted branch leaves this
        // switch early, just as the outer break would.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                        orientationMessage.setText(getString(R.string.calib_msg));
                        break;
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        hideLoading();
                        showNoLocation();
                        Toast.makeText(instance,
                                getString(R.string.location_permission), Toast.LENGTH_LONG).show();
                        if (lastLocation != null) {
                            if (compassView != null) compassView.initializeCompass(lastLocation, kaabaLocation, R.drawable.download);
                        } else {
                            orientationMessage.setText("");
                        }
                        setDimmerVisible(false);
                    }
                }
                break;
        }

    }

    public boolean hasLocationPermission() {
        // Fine or coarse counts as granted here. Otherwise both permissions are requested with
        // code 102 and false is returned before the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // The array order fixes the order of grantResults in onRequestPermissionsResult: index
            // 0 is coarse and index 1 is fine.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
            return false;
        }
    }


}
