package com.briberex.compass.arrowqibla;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.g_2;
import c.a.a.h;
import app.main.qibla.LocationSettingsResultCallback;
import app.main.qibla.NeverWarnAgainListener;
import app.main.qibla.DialogCancelListener;
import app.main.qibla.GpsDialogDismissListener;
import app.main.qibla.DialogDismissClickListener;
import app.main.qibla.QiblaRefreshListener;
import app.main.qibla.RateDialogLauncher;
import app.main.qibla.UpdatePlayServicesListener;
import app.main.qibla.prefs.AppPreferences;
import c.d.b.b.d.f_2;
import c.d.b.b.d.m.e_2;
import c.d.b.b.h.c_2;
import c.d.b.b.h.d_2;

import com.briberex.compass.InstertialUtils;
import com.briberex.compass.R;
import com.google.android.gms.location.LocationRequest;

import garin.artemiy.compassview.library.CompassView;

import java.text.DecimalFormat;

public class ArrowQiblaActivity extends e.a.a.a.a_2 implements e_2.b_2, e_2.c_2, c_2 {

    public Location lastLocation;
    public static CompassView compassView;

    public static boolean compassAvailable = true;
    public static final int blackColor = Color.parseColor("#000000");
    public static final int dimGrayColor = Color.parseColor("#4f4f4f");
    public static final int whiteColor = Color.parseColor("#ffffff");
    public TextView degreeLabel;
    public TextView degreeText;
    public static TextView orientationMessage,compassError;
    public LocationRequest locationRequest;
    public e_2 googleApiClient;

    static {
        Color.parseColor("#00000000");
        Color.parseColor("#D91c1c1c");
    }


    public final void showLoadingDialog() {
        g_2.a_2 builder = new g_2.a_2(this);
        builder.b_4 = builder.a.getText(R.string.please_wait);
        CharSequence content = builder.a.getText(R.string.your_loc);
        View customView = builder.n;
        if (customView != null) {
            throw new IllegalStateException("You cannot set content() when you're using a custom view.");
        }
        builder.k_2 = content;
        builder.u = false;
        builder.v = false;
        if (customView != null) {
            throw new IllegalStateException("You cannot set progress() when you're using a custom view.");
        }
        builder.J = true;
        builder.K = -2;
        this.loadingDialog = new g_2(builder);
    }

    public c.d.b.b.h.e_2.a_2 locationSettingsBuilder;

    public boolean locationPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Handler handler = new Handler();
        // Runs six seconds after creation, regardless of what the user has done by then.
        handler.postDelayed(new RateDialogLauncher(ArrowQiblaActivity.this), 6000);

        getApplicationContext();
        // Static handle read by dialogs, listeners and the static dimmer helpers. It points at the
        // most recently created instance.
        instance = ArrowQiblaActivity.this;
        calibrationPending = false;
        // requestFeature must run before setContentView. Calling it after content is added throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        setContentView(R.layout.arrow_qibla_activity);
        locationPending = false;
        new AppPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar_qibla);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);
        swipeRefresh = findViewById(R.id.pull_to_refresh);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#FF4081"), Color.parseColor("#2196F3"), Color.parseColor("#4CAF50"), Color.parseColor("#FFC107"));
        swipeRefresh.setSize(0);
        // Theme 1 gets a dim gray spinner background, and every other value gets white. The switch
        // below restyles only themes 0 and 1.
        if (AppPreferences.sharedPreferences.getInt("THEME", 0) == 1){            swipeRefresh.setProgressBackgroundColorSchemeColor(dimGrayColor);
        } else {
            swipeRefresh.setProgressBackgroundColorSchemeColor(whiteColor);
        }
        swipeRefresh.setOnRefreshListener(new QiblaRefreshListener(ArrowQiblaActivity.this));

        // SETTING CORRECT TOP EDGE, DEPENDING ON ACTION BAR SIZE
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Ends the pull indicator 50 px below the action bar. A 56 dp bar at density 2.0 gives
            // 112 + 50 = 162 px.
            int offsetEnd = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) + 50;
            swipeRefresh.t = true;
            swipeRefresh.z = 0;
            swipeRefresh.A = offsetEnd;
            swipeRefresh.K = true;
            swipeRefresh.k();
            swipeRefresh.e = false;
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
        backgroundDimmer = findViewById(R.id.background_dimmer);
        backgroundDimmer.setVisibility(View.GONE);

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

        Object apiLock = c.d.b.b.d.e_2.c_4;
        int playServicesStatus = c.d.b.b.d.e_2.d.d(this, f_2.a);
        boolean playServicesOk = false;
        // Any non-zero status shows the update prompt and skips all compass and location setup.
        // adReady then stays false, so back and home finish directly.
        if (playServicesStatus != 0) {
            g_2.a_2 builder = new g_2.a_2(this);
            builder.b_4 = getString(R.string.update_services);
            String content = getString(R.string.play_service);
            if (builder.n != null) {
                throw new IllegalStateException("You cannot set content() when you're using a custom view.");
            }
            builder.k_2 = content;
            builder.l = getString(R.string.update);
            builder.m = getString(R.string.cancel);
            builder.u = false;
            builder.v = false;
            g_2 dialog = new g_2(builder);
            dialog.show();
            TextView positiveAction = dialog.h(c.a.a.b_2.POSITIVE);
            positiveAction.setTextColor(Color.parseColor("#E91E63"));
            positiveAction.setOnClickListener(new UpdatePlayServicesListener(instance, dialog));
            TextView negativeAction = dialog.h(c.a.a.b_2.NEGATIVE);
            negativeAction.setTextColor(Color.parseColor("#888888"));
            negativeAction.setOnClickListener(new DialogDismissClickListener(instance, dialog));
        }else {
            playServicesOk = true;
        }

        if (playServicesOk) {// ACTIVITY
            showLoadingDialog();
            new AppPreferences(this);
            // GPS
            lastLocation = AppPreferences.getLastLocation();
            // If this check fails, the compass view is hidden and a blinking warning is shown. The
            // degree text is still filled in from a stored location.
            if (c.d.b.b.i.i.b_2.z(getApplicationContext())) {
                compassAvailable = true;
                compassView = (CompassView) findViewById(R.id.compassView1);
                compassView.setVisibility(View.VISIBLE);
                // Making a Location object as KAABA Location
                kaabaLocation.setLatitude(21.42251);
                kaabaLocation.setLongitude(39.826168);
                // With a stored location the screen is drawn at once without connecting. Otherwise
                // the location client is built and connected.
                if (lastLocation != null) {
                    compassView.c(lastLocation, kaabaLocation, R.drawable.download);
                    // Getting Qibla Degree and Text
                    updateQiblaDegree();
                    h.k(this);
                } else {
                    setupLocationClient();
                }
            } else {
                compassAvailable = false;
                findViewById(R.id.compassView1).setVisibility(View.GONE);
                findViewById(R.id.compass_error_layout).setVisibility(View.VISIBLE);
                // Alpha 1 to 0 over 800 ms, reversed and repeated forever: one full blink every
                // 1.6 s.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(800);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                ((ImageView) findViewById(R.id.compass_warn)).startAnimation(anim);

                if (lastLocation != null) {
                    // Getting Qibla Degree and Text
                    updateQiblaDegree();
                    h.k(this);
                } else {
                    setupLocationClient();
                }

            }
            // Set only on this successful path. It gates the interstitial shown on back and home.
            adReady = true;
        }

    }

    /**
     * A null msg shows the plain calibration dialog. A non-null msg shows it as a warning with a
     * "never warn" button and a blinking icon.
     */
    public void showCalibrationDialog(String msg) {    boolean isWarning = msg != null;
        g_2.a_2 builder = new g_2.a_2(this);
        if (isWarning) {
            builder.b_4 = msg;
            builder.c_4 = c.a.a.d_2.CENTER;
            builder.a(R.layout.webview_layout, true);
            builder.l = getResources().getString(R.string.done);
            builder.m = getResources().getString(R.string.never_warn);
            builder.u = true;
            builder.v = true;
            builder.B = b.i.c.b.h.a(builder.a.getResources(), R.drawable.warn, null);
            builder.d = c.a.a.d_2.START;
            builder.u = false;
            builder.v = false;
        } else {
            builder.b_4 = getResources().getString(R.string.compass_calibration);
            builder.c_4 = c.a.a.d_2.CENTER;
            builder.a(R.layout.webview_layout, true);
            builder.l = getResources().getString(R.string.done);
            builder.u = true;
            builder.v = true;
        }
        calibrationDialog = new g_2(builder);
        calibrationDialog.show();


        if (isWarning) {
            // setTextAppearance(int) exists only from API 23. Older devices need the overload that
            // takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calibrationDialog.h_2.setTextAppearance(android.R.style.TextAppearance_Medium);
            } else {
                calibrationDialog.h_2.setTextAppearance(instance, android.R.style.TextAppearance_Medium);
            }
        }


        calibrationDialog.setOnCancelListener(new DialogCancelListener(this));
        TextView neutralAction = calibrationDialog.h(c.a.a.b_2.NEUTRAL);
        neutralAction.setTextColor(Color.parseColor("#A9A9A9"));
        neutralAction.setOnClickListener(new NeverWarnAgainListener(this));
        TextView positiveAction = calibrationDialog.h(c.a.a.b_2.POSITIVE);
        positiveAction.setTextColor(Color.parseColor("#E91E63"));
        positiveAction.setOnClickListener(new GpsDialogDismissListener(this));

        WebView calibrationView = (WebView) calibrationDialog.findViewById(R.id.webview);
        calibrationView.setVisibility(View.VISIBLE);
        // The calibration animation is a bundled asset loaded into the dialog's web view.
        calibrationView.loadUrl("file:///android_asset/calib.gif");
        if (isWarning) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(800);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            calibrationDialog.f.startAnimation(anim);

        }
    }


    // ON BACK PRESSED

    @Override
    public void onBackPressed() {
        if(adReady) {
            try {
                // The activity finishes when the ad is closed. Any exception thrown while showing
                // it finishes immediately, so back never does nothing.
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
            case android.R.id.home:
                // Home behaves exactly like back.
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
            case R.id.action_update_location:
                // When already connected, this goes straight to the settings check. Otherwise it
                // builds or reconnects the client, and onConnected continues the flow.
                if (googleApiClient != null && googleApiClient.i()) {
                    requestLastLocation();
                } else {
                    setupLocationClient();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean adReady;

    public boolean isBusy() {
        // Busy while the loading dialog is showing or the pull-to-refresh spinner is active.
        return (loadingDialog != null && loadingDialog.isShowing()) || (swipeRefresh != null && swipeRefresh.a());
    }

    public void hideLoading() {
        // Each step has its own try. A failure dismissing the dialog does not leave the refresh
        // spinner running.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (swipeRefresh.a()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateQiblaDegree() {
        if (lastLocation != null) {
            // "#.00" always prints two decimals but no leading zero for values under 1. 292.5
            // gives "292.50", and 0.5 gives ".50".
            DecimalFormat df = new DecimalFormat("#.00"); // CALCULATION
            // These constants are used only for the displayed degree. The compass view draws from
            // kaabaLocation, so changing one pair does not change the other.
            final double KAABA_LATITUDE = 21.42250833;// \phi_k
            final double KAABA_LONGITUDE = 39.82616111;// L_k
            double userLatitude = lastLocation.getLatitude();
            double userLongitude = lastLocation.getLongitude();
            double deltaKaabaUserLongitude = KAABA_LONGITUDE - userLongitude;// DeltaL
            // Initial great-circle bearing from the user to the Kaaba, clockwise from true north.
            // atan2 gives a value in (-180, 180] degrees.
            double qiblaDegree = Math.atan2(Math.sin(Math.toRadians(deltaKaabaUserLongitude)),
                    Math.cos(Math.toRadians(userLatitude)) * Math.tan(Math.toRadians(KAABA_LATITUDE))
                            - Math.sin(Math.toRadians(userLatitude)) * Math.cos(Math.toRadians(deltaKaabaUserLongitude)));
            qiblaDegree = Math.toDegrees(qiblaDegree);
            // Maps the result into [0, 360). For example, -45 becomes 315.
            if (qiblaDegree < 0) qiblaDegree = 360 + qiblaDegree;
            String qiblaDegreeText = df.format(qiblaDegree);
            // Displaying Qibla Degrees and Setting
            degreeLabel.setVisibility(View.VISIBLE);
            degreeText.setText(qiblaDegreeText + "°");
        }
    }


    // DIMMER METHODS

    public static void setDimmerVisible(boolean visible) {
        // Fades between 0 and 0.85 alpha over 100 ms. Static, so it needs onCreate to have set
        // backgroundDimmer first.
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
        // Must follow finish() for the exit animation to apply to this transition.
        overridePendingTransition(0, R.anim.activity_exit);
    }

    public final void resetState() {
    }

    // GOOGLE API CLIENT FOR GPS

    public boolean calibrationPending = false;

    public void showLoading() {
        // The dialog is built lazily on first use and reused afterwards.
        if (loadingDialog == null) {
            showLoadingDialog();
        }
        loadingDialog.show();
    }

    public synchronized void setupLocationClient() {
        // Google Api Client for getting LastLocation
        this.locationRequest = new LocationRequest();
        locationRequest.e(1000L);
        locationRequest.g(1);
        locationRequest.c(1200L);
        locationRequest.h(100);

        if (googleApiClient == null) {
            e_2.a_2 builder = new e_2.a_2(this);
            builder.b(this);
            builder.c(this);
            builder.a(d_2.c_4);
            googleApiClient = builder.d();

            c.d.b.b.h.e_2.a_2 settingsBuilder = new c.d.b.b.h.e_2.a_2();
            settingsBuilder.a(locationRequest);
            this.locationSettingsBuilder = settingsBuilder;
            this.locationSettingsBuilder.b = true;
        }

        // Connecting leads to onConnected, which starts the settings check.
        googleApiClient.d();
    }

    public void requestLastLocation() {
        try {
            // Checks the location settings rather than reading a location. The result is handled
            // by LocationSettingsResultCallback. Any failure only clears the loading UI.
            d_2.e.a(googleApiClient, locationSettingsBuilder.b())
                    .b(new LocationSettingsResultCallback(this));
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
        switch (requestCode) {
            // Only request code 1000 is handled, and only OK or CANCELED. Other result codes are
            // ignored.
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        try {
                            hideLoading();
                        } catch (Exception ign) {}
                        try {
                            if (lastLocation != null) {
                                // On cancel, the compass is redrawn from the stored location if
                                // there is one, and the user is told a location is required.
                                compassView.c(lastLocation, kaabaLocation, R.drawable.download);
                                setDimmerVisible(false);
                            }
                        } catch (Exception ign) {}
                        h.j();
                        Toast.makeText(instance,
                                getString(R.string.location_required), Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    public final void startLocationUpdates() {
        try {
            // CHECKS FOR PERMISSION
            if (!hasLocationPermission()) {
                return;
            }
            if (googleApiClient == null || !googleApiClient.i()) {
                setupLocationClient();
            } else {

                // The loading dialog is suppressed while a calibration prompt is pending.
                if (!calibrationPending) {
                    showLoading();
                }
                d_2.d.a(this.googleApiClient, this.locationRequest, (c_2) this);
            }
        } catch (SecurityException ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetState();
        // Reconnects on return only if a location is still awaited and none has been received.
        if (locationPending && lastLocation == null)
            setupLocationClient();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Now setting Latitude and Longitude of Last known Location
        if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
            lastLocation = location;
            calibrationPending = false;
            if (compassView != null) compassView.c(lastLocation, kaabaLocation, R.drawable.download);
            // This is read before saveLocation below. The dimmer is hidden only if a location was
            // already stored before this fix arrived.
            if (AppPreferences.getLastLocation() != null && orientationMessage.getVisibility() == View.INVISIBLE) {
                setDimmerVisible(false);
            }
            // The location is stored before the UI updates. A failure in those try blocks cannot
            // lose the fix.
            AppPreferences.saveLocation(location);
            try {
                // Getting Qibla Degree Text to set
                updateQiblaDegree();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                h.l(this);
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
        this.requestLastLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(c.d.b.b.d.b_2 connectionResult) {
        // A failed connection hides the compass view, whatever its current state.
        findViewById(R.id.compassView1).setVisibility(View.GONE);
    }

    public static final Location kaabaLocation = new Location("");
    public static TextView locationTitle;
    public static ArrowQiblaActivity instance;
    public static ImageView locationImage;
    public static g_2 calibrationDialog;
    public static View backgroundDimmer;
    public SwipeRefreshLayout swipeRefresh;

    public g_2 loadingDialog;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is disconnected and cleared only when connected. An unconnected client keeps
        // its reference.
        if (googleApiClient != null && googleApiClient.i()) {
            googleApiClient.e();
            googleApiClient = null;
        }
        calibrationPending = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // An empty result array, as from an interrupted request, changes nothing.
                if (grantResults.length > 0) {
                    // Only the first entry is checked. In the request built by
                    // hasLocationPermission, that entry is coarse location.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                        orientationMessage.setText(getString(R.string.calib_msg));
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        hideLoading();
                        h.j();
                        Toast.makeText(instance,
                                getString(R.string.location_permission), Toast.LENGTH_LONG).show();
                        // On denial, the stored location is still drawn if present. Otherwise the
                        // orientation message is cleared.
                        if (lastLocation != null) {
                            compassView.c(lastLocation, kaabaLocation, R.drawable.download);
                        } else {
                            orientationMessage.setText("");
                        }
                        setDimmerVisible(false);
                    }
                }
                break;
        }

        switch (requestCode) {
            // Request code 101 is handled the same way as 102.
            case 101:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationUpdates();
                        orientationMessage.setText(getString(R.string.calib_msg));
                        break;
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        hideLoading();
                        h.j();
                        Toast.makeText(instance,
                                getString(R.string.location_permission), Toast.LENGTH_LONG).show();
                        if (lastLocation != null) {
                            compassView.c(lastLocation, kaabaLocation, R.drawable.download);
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
        // Only fine location counts as granted here. Otherwise both permissions are requested with
        // code 102 and false is returned before the user answers.
        if (b.i.c.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            b.i.b.a_2.e(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
            return false;
        }
    }


}
