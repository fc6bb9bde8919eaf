/*
 * Runs a screen that combines a Google map with a compass readout, a bubble level, coordinate
 * displays and place search. onCreate builds the views, asks for the map and starts a
 * once-per-second clock thread. When the map is ready and fine-location permission is held,
 * onMapReady centres the map on the last fix, subscribes to fused location updates and starts a
 * 3-second timer whose ticks recentre the map through getDeviceLocation. Accelerometer readings
 * are low-pass filtered into mGravity and turned into a pixel offset that animates the ball.
 * Compass headings drive the direction text through changeCoordinate and the camera bearing
 * through the rotate listener set in onResume. onResume and onPause pair sensor registration, and
 * onDestroy stops the thread, the location updates and the timer.
 */
package com.briberex.compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.compass.CompassSensorListener;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class MapsCompassActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, LocationListener, SensorEventListener,
        CompassSensorListener.CompassDisplay, View.OnClickListener, GoogleMap.OnMyLocationClickListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the camera position and the last known
     * location.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    public static boolean isNetworkEnabled;
    public static boolean isGpsEnabled;
    /**
     * Request code for the fine-location request made in onMapReady; onRequestPermissionsResult
     * handles it the same way as code 1.
     */
    private static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;
    /**
     * Holds the latest result of getDeviceLocation, which may be null; the location button only
     * refreshes the map once this is non-null.
     */
    public Location location;
    private Constant nameAddressModel;
    /**
     * Built in initView with this activity as both its context and its display; onResume and
     * onPause also reuse its sensorManager and accelerometer to register this activity for
     * bubble-level readings.
     */
    public CompassSensorListener sensorListenerMaps;
    /**
     * Null until onMapReady runs; click and menu handlers that can run before then check it first.
     */
    public GoogleMap mMap;
    public Marker marker;
    /**
     * Filled at most once by the handler, from TrackerGPS, while it is still null.
     */
    public Location currentLocation;
    /**
     * Created lazily by the handler and replaced with a new instance on each tap of the location
     * button.
     */
    public TrackerGPS transformLocationMaps;
    public String status;
    public EditText edtDes;
    /**
     * Name of the place chosen in the autocomplete screen, copied from edtDes in onActivityResult.
     */
    public String destination;
    /**
     * Origin taken from the first last-known fix in onMapReady; a value of exactly 0 counts as
     * unset, and onActivityResult then falls back to mLastLatitude and mLastLongitude.
     */
    public double mOriginLat;
    public double mOriginLong;
    /**
     * The latest fix, written by the fused location callback, onMyLocationClick, onLocationChanged
     * and the last-location lookup in onMapReady.
     */
    public Location mLastKnownLocation;
    public double mLastLatitude;
    public double mLastLongitude;
    public LatLng mLastLatLng;
    /**
     * Rebuilt on every handler tick from the current instant; localFormat and gmtFormat are
     * assigned in onCreate before the thread starts.
     */
    public DateTime dateTime;
    public DateTimeFormatter localFormat;
    public DateTimeFormatter gmtFormat;
    public final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    /**
     * "EEE" yields the short day name, which the handler upper-cases before the date.
     */
    public final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the UI thread even though the messages come from the background
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            // Builds the local time, the UTC time and the day-plus-date strings from a fresh
            // DateTime; an exception is printed and swallowed so that the GPS step below still
            // runs.
            try {
                dateTime = new DateTime();
                String getTimeLocalS = getString(R.string.local) + " "
                        + dateTime.toString(localFormat);
                String getTimeGmtS = getString(R.string.GMT) + " " + dateTime.toString(gmtFormat);
                String getTimeDateG = dateTime.toString(dayOfWeekFormat).toUpperCase() + " " + dateTime.toString(dateFormat);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reads the static flags on MapCompassFragment, not this class's own fields, and only
            // when both are true does it create a TrackerGPS and take its location.
            if (MapCompassFragment.isGpsEnabled && MapCompassFragment.isNetworkEnabled) {
                if (transformLocationMaps == null) {
                    transformLocationMaps = new TrackerGPS(getApplicationContext());
                }
                // Only fills currentLocation while it is still null, so later ticks never
                // overwrite the first fix.
                if (currentLocation == null && transformLocationMaps.getLocation() != null) {
                    currentLocation = transformLocationMaps.getLocation();
                }
            }
        }
    };
    public List<String> listStep;
    /**
     * Posts one message per second to the handler. An interrupt, sent from onDestroy, ends the
     * loop.
     */
    public Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {

            //noinspection InfiniteLoopStatement
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // Message.obtain reuses a pooled message; handleMessage ignores its contents, so
                // the empty obj only fills the slot.
                Message msg = Message.obtain();
                msg.obj = "";
                handler.sendMessage(msg);
            }
        }
    });
    private SupportMapFragment mMapFragment;
    private Toolbar toolbar;
    private View viewBundle;
    private ImageView imgShare;
    private ImageView imgSMS;
    private ImageView imgLocationMaps;
    /**
     * The three latitude and longitude pairs are filled by onCameraIdle with the camera target in
     * three formats.
     */
    private TextView
            txtLat1, txtLon1, txtLat2, txtLon2, txtLat3, txtLon3, txtHanding, txtDirection, txtNumDirection;
    private ImageView ivBall;
    private TrackerGPS gpsTracker;
    /**
     * Pixel offset where the previous ball animation ended; each new animation starts from here so
     * the ball moves without jumping.
     */
    private double startInclinationX, startInclinationY;
    /**
     * Computed by getInclinations: briefly an angle in degrees, then overwritten with a pixel
     * offset.
     */
    private double currentInclinationX, currentInclinationY;
    /**
     * Filtered accelerometer vector; null until the first reading, which lowPass passes through
     * unchanged.
     */
    private float[] mGravity;
    private LinearLayout mLinearLayout;
    /**
     * Last non-null fix from getDeviceLocation; moveCameraBearing does nothing until it is set.
     */
    private Location mCurrentLocation;
    /**
     * Magnetic declination from onLocationChanged; while it is non-zero, the rotate listener
     * ignores headings.
     */
    private float mDeclination;
    /**
     * Previous heading from the rotate listener, used to skip camera moves for changes of 1.2
     * degrees or less.
     */
    private float mBearing;
    /**
     * Counts the first three recentres, which use zoom 14; it stops at 3, so the byte never
     * overflows, and later recentres keep the current zoom.
     */
    private byte countTimes;
    /**
     * Time in milliseconds of the last bearing-driven camera move, used to allow at most one move
     * per 150 ms.
     */
    private long mOldTime;
    /**
     * Passed to startResolutionForResult; onActivityResult fetches the location again on RESULT_OK.
     */
    private final int REQUEST_CHECK_SETTINGS = 214;
    private LocationSettingsRequest mLocationSettingsRequest;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private SettingsClient mSettingsClient;
    /**
     * Set once any non-null location has arrived; back and up then show an interstitial before
     * finishing.
     */
    private boolean isShows;
    /**
     * The location refresh timer started in onMapReady, cancelled when it starts again and at
     * onDestroy.
     */
    private CountDownTimer locationTimer;

    /**
     * requestLocationUpdates in onMapReady passes locationRequest and locationCallback, so both
     * must be set before the map is ready; onCreate sets them right after requesting the map.
     */
    private void initGgMapLocationCallback() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // An interval of 0 asks for updates as fast as the provider can deliver them, at high
        // accuracy.
        locationRequest.setInterval(0);
        locationCallback = new LocationCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    // Walks the whole batch, so the last non-null entry is the one left in
                    // mLastLatitude, mLastLongitude and mLastLatLng.
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            mLastLatitude = location.getLatitude();
                            mLastLongitude = location.getLongitude();
                            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                        }
                    }
                }
            }
        };
    }

    public MapsCompassActivity() {
        // Starts with an empty status string instead of null.
        status = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_maps);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both formats print hours, minutes and seconds, but gmtFormat is fixed to UTC; with a
        // device zone of +02:00, for example, 14:00:00 local prints as 12:00:00 GMT.
        localFormat = DateTimeFormat.forPattern("HH:mm:ss");
        gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
        initAutoComplete();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        initGgMapLocationCallback();
        initView();
        initViewAction();
        initData();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        // Rotation starts off, but setupGoogleMapScreenSettings, called below once permission is
        // held, turns all gestures back on.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        gpsTracker = new TrackerGPS(this);
        if (!gpsTracker.canGetLocation()) {
            // Ask the user to turn on location when it is not available
            LocationRequest request = new LocationRequest();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // setAlwaysShow(true) asks Play services to show the enable-location dialog without a
            // "never" option.
            mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(request)
                    .setAlwaysShow(true)
                    .build();
            mSettingsClient = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> settingsTask = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
            Executor mainExecutor = TaskExecutors.MAIN_THREAD;
            settingsTask.addOnSuccessListener(mainExecutor, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                }
            });
            settingsTask.addOnFailureListener(mainExecutor, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // For RESOLUTION_REQUIRED, it shows the system dialog and returns; the answer
                    // arrives in onActivityResult under REQUEST_CHECK_SETTINGS. If starting the
                    // dialog throws, it falls through and logs "Unable to execute request.".
                    // SETTINGS_CHANGE_UNAVAILABLE only logs, and any other code returns silently.
                    int statusCode = ((ApiException) e).getStatusCode();
                    String errorMessage;
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        errorMessage = "Unable to execute request.";
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(MapsCompassActivity.this, REQUEST_CHECK_SETTINGS);
                            return;
                        } catch (IntentSender.SendIntentException sendEx) {
                        }
                    } else if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                        errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                    } else {
                        return;
                    }
                    Log.e("GPS", errorMessage);
                }
            });
            settingsTask.addOnCanceledListener(mainExecutor, new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.e("GPS", "checkLocationSettings -> onCanceled");
                }
            });
        }

        // Everything from here on needs fine-location permission; without it, the map is left with
        // only the basic settings above.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                }
            });
            setupGoogleMapScreenSettings(mMap);
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                }
            });
            mMap.setOnMyLocationClickListener(this);

            // Needs both fine and coarse permission to read the last location; otherwise it
            // requests fine only, with code 100, whose grant runs onMapReady again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location lastLocation) {
                        // On API 23 and up, a non-null last fix becomes both the origin and the
                        // latest position, and the camera animates there at zoom 12, tilt 0 and
                        // bearing 0 (CameraPosition takes target, zoom, tilt, bearing).
                        if (Build.VERSION.SDK_INT >= 23 && lastLocation != null) {
                            mLastKnownLocation = lastLocation;
                            mOriginLat = lastLocation.getLatitude();
                            mLastLatitude = mOriginLat;
                            mOriginLong = mLastKnownLocation.getLongitude();
                            mLastLongitude = mOriginLong;
                            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition(mLastLatLng, 12.0F, 0.0F, 0.0F)));
                            try {
                                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                                // Reverse-geocodes at most one address; it blocks, and any
                                // exception, such as IOException when the service is unreachable,
                                // is printed and ignored.
                                geocoder.getFromLocation(mLastLatitude, mLastLongitude, 1).isEmpty();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
            }

            // Delivers updates on the main looper, so the callback writes the shared fields on the
            // UI thread; onDestroy removes this subscription.
            mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

            // Refresh the device location every few seconds
            if (locationTimer != null) {
                locationTimer.cancel();
            }
            // Lasts 5,600,000 ms (about 93 minutes) with a tick every 3,000 ms, giving about 1,866
            // recentring calls; each exception from getDeviceLocation is swallowed, and nothing
            // refreshes after onFinish.
            locationTimer = new CountDownTimer(5600000L, 3000L) {
                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        getDeviceLocation();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * TranslateAnimation deltas are relative to the view's laid-out position, so from and to are
     * pixel offsets {x, y}; fill-after keeps the view at the end offset once the duration ends.
     * Example: from {0,0} to {85,-40} over 210 ms slides the ball 85 px right and 40 px up.
     */
    private static void animate(View v, double[] from, double[] to, int duration) {

        TranslateAnimation mAnim = null;

        try {
            mAnim = new TranslateAnimation((float) from[0], (float) to[0],
                    (float) from[1], (float) to[1]);
            mAnim.setDuration(duration);
            mAnim.setFillEnabled(true);
            mAnim.setFillAfter(true);

            v.startAnimation(mAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A grant for request code 1 fetches the map again in onRequestPermissionsResult.
     */
    private void askPerLocation() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 here lets onRequestPermissionsResult fetch the map again when the
                // permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }
        }
    }

    /**
     * Requests fine location with code 123 on API 23 and up; onRequestPermissionsResult sends 123
     * to its default branch, so a grant here does not fetch the map again.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        123);
                return;
            }
        }
    }

    /**
     * Scales the gravity vector to unit length, so the tilt is independent of gravity's magnitude,
     * and then maps it to a pixel offset of at most half the free width. Example: gravity (4.9, 0,
     * 8.5) has w ≈ 9.81 and v[0] ≈ 0.5 (a 30° tilt); with a 400 px container and a 60 px ball,
     * maxOffset = 200 − 30 = 170, so currentInclinationX = −0.5 × 170 = −85.
     */
    private void getInclinations() {
        double w;
        double[] v = {mGravity[0], mGravity[1], mGravity[2]};
        w = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1]
                + mGravity[2] * mGravity[2]);

        v[0] /= w;
        v[1] /= w;
        v[2] /= w;
        currentInclinationX = -Math.toDegrees(Math.asin(v[0]));
        currentInclinationY = Math.toDegrees(Math.asin(v[1]));

        // Integer division: the ball can move from the centre until its edge meets the container's
        // edge.
        int maxOffset = (viewBundle.getWidth() / 2)
                - (ivBall.getWidth() / 2);
        currentInclinationX = (-v[0]) * maxOffset;
        currentInclinationY = v[1] * maxOffset;
    }

    @SuppressLint("NewApi")
    private void initAutoComplete() {
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_maps_key), Locale.getDefault());
        }
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mMapFragment != null) {
            mMapFragment.getMapAsync(this);
        }

    }

    private void initData() {
        nameAddressModel = new Constant(this);
        try {
            // Thread.start throws IllegalThreadStateException when called a second time on the
            // same thread, so the call is wrapped in a try.
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        txtLat1  	 = (TextView) findViewById(R.id.tv_lat1);
        txtLon1      = (TextView) findViewById(R.id.tv_lon1);
        txtLat2 	 = (TextView) findViewById(R.id.tv_lat2);
        txtLon2  	 = (TextView) findViewById(R.id.tv_lon2);
        txtLat3      = (TextView) findViewById(R.id.tv_lat3);
        txtLon3      = (TextView) findViewById(R.id.tv_lon3);
        txtHanding   = (TextView) findViewById(R.id.tv_handing);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_my_location);

        ImageView compass = (ImageView) findViewById(R.id.iv_compass_map);
        imgSMS      = (ImageView) findViewById(R.id.img_sms);

        imgShare    = (ImageView) findViewById(R.id.iv_share_map);
        imgShare.setOnClickListener(this);
        imgSMS.setOnClickListener(this);
        imgLocationMaps = (ImageView) findViewById(R.id.iv_location_map);

        ivBall          = (ImageView) findViewById(R.id.iv_ball_maps);
        txtDirection    = (TextView) findViewById(R.id.tv_direction_map);
        viewBundle      = (View) findViewById(R.id.rl_bundle);
        txtNumDirection = (TextView) findViewById(R.id.tv_number_direction);
        edtDes = (EditText) findViewById(R.id.places_autocomplete_search_input);

        // The compass listener draws into the compass dial and needle images given here, and
        // reports back through this activity's CompassDisplay methods.
        sensorListenerMaps = new CompassSensorListener(this, this);
        sensorListenerMaps.compassImage = compass;
        sensorListenerMaps.needleImage = (ImageView)findViewById(R.id.iv_balance_map);

        // Saves a default unit and "magnetic" setting only when they are null or empty; existing
        // user choices are kept.
        if (MapString.getSetting(this, Constant.UNIT_MEASURE) == null ||
                MapString.getSetting(this, Constant.UNIT_MEASURE).equals("")) {
            MapString.saveSettings(this, Constant.UNIT_MEASURE, Constant.METRIC);
        }
        if (MapString.getSetting(this, "magnetic") == null ||
                MapString.getSetting(this, "magnetic").equals("")) {
            MapString.saveSettings(this, "magnetic", "magnetic");
        }
        askPerLocation();
    }

    private void initViewAction() {

        ImageView imgSearchMaps = (ImageView) findViewById(R.id.iv_search_maps);
        ImageView imgZoomInMaps = (ImageView) findViewById(R.id.iv_zoom_in_maps);
        ImageView imgZoomOutMaps = (ImageView) findViewById(R.id.iv_zoom_out_maps);
        // Creates a new TrackerGPS on every tap, but only recentres once getDeviceLocation has
        // stored a non-null location and the map exists.
        imgLocationMaps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transformLocationMaps = new TrackerGPS(getApplicationContext());

                if (mMap != null) {
                    if (location != null) {
                        try {
                            getDeviceLocation();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
        imgSearchMaps.setOnClickListener(this);
        imgZoomInMaps.setOnClickListener(this);
        imgZoomOutMaps.setOnClickListener(this);
    }

    /**
     * Exponential smoothing: each component moves a fraction alpha toward the new reading. Example
     * with alpha 0.3: an output of 9.0 and an input of 10.0 give 9.0 + 0.3 × 1.0 = 9.3. A null
     * output means no history yet, so the input array itself becomes the state.
     */
    private float[] lowPass(float[] input, float[] output, float alpha) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Turns on the my-location button and every gesture, including rotation, overriding the
     * settings made at the start of onMapReady.
     */
    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        if (Build.VERSION.SDK_INT >= 23)  {
            checkPermission();
            mMap.setMyLocationEnabled(true);
        }
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setAllGesturesEnabled(true);
    }

    /**
     * The cast truncates toward zero, so 359.7 shows as "359°".
     */
    private void updateHanging(float x) {
        try {
            txtHanding.setText((int) x + "\u00B0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateMagnetic(double magnetic) {
    }

    @Override
    public void updateRoll(double roll, double pitch) {
    }

    @Override
    public void changeCoordinate(float x) {
        txtNumDirection.setText((int) x + "");
        if ((x >= 0 && x < 23) || (x <= 360 && x > 337)) {
            txtDirection.setText("\u00B0N");
        } else if (x >= 293 && x <= 337) {
            txtDirection.setText("\u00B0NW");
        } else if (x >= 248 && x <= 292) {
            txtDirection.setText("\u00B0W");
        } else if (x >= 203 && x <= 247) {
            txtDirection.setText("\u00B0SW");
        } else if (x >= 158 && x <= 202) {
            txtDirection.setText("\u00B0S");
        } else if (x >= 113 && x <= 157) {
            txtDirection.setText("\u00B0SE");
        } else if (x >= 68 && x <= 112) {
            txtDirection.setText("\u00B0E");
        } else if (x >= 23 && x <= 67) {
            txtDirection.setText("\u00B0NE");
        }
        updateHanging(x);
    }

    @SuppressLint("MissingPermission")
    public void getDeviceLocation() {
        Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
        locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                MapsCompassActivity.this.location = location;
                if (location != null) {
                    mCurrentLocation = location;
                    isShows = true;
                    // This check comes first, so that after three recentres the count stays at 3
                    // and the zoom is preserved. Counts 0, 1 and 2 each animate and increment.
                    if (countTimes > 2) {
                        float zoom = mMap.getCameraPosition().zoom;
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom));
                        return;
                    }
                    if (countTimes == 0 || countTimes == 1 || countTimes == 2) {
                        countTimes++;
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                    }
                }
            }
        });
    }

    public void navigateRoad(double originLat, double originLong) {

        if (destination != null) {
            // Joins the coordinates as "lat,long"; for example, 10.5 and 106.7 give "10.5,106.7".
            String originLatLong = originLat + "," + originLong;
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 113:
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    edtDes.setText(place.getName());

                    destination = edtDes.getText().toString();
                    // A coordinate of exactly 0 is treated as "no origin yet", so the latest fix
                    // is used instead.
                    if (mOriginLat != 0 && mOriginLong != 0) {
                        navigateRoad(mOriginLat, mOriginLong);
                    } else {
                        navigateRoad(mLastLatitude, mLastLongitude);
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Autocomplete.getStatusFromIntent(data);
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    getDeviceLocation();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        if (isShows) {
            try {
                InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                }, this);
            }catch (Exception e){
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onCameraIdle() {

        Double lat = mMap.getCameraPosition().target.latitude;
        Double lon = mMap.getCameraPosition().target.longitude;

        String[] arrLatLng = MapString.getFormattedLocationInDegree(lat, lon);
        txtLat3.setText(arrLatLng[0]);
        txtLon3.setText(arrLatLng[1]);

        txtLat2.setText(String.format("%f\u00B0", lat));
        txtLon2.setText(String.format("%f\u00B0", lon));

        String[] latAndLon = MapString.getFormattedLocationInDegree1(lat, lon);
        txtLat1.setText(latAndLon[0]);
        txtLon1.setText(latAndLon[1]);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_zoom_out_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_zoom_in_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_share_map:
                try {
                    if (mMap != null) {
                        // Formatting with Locale.US always gives a dot as the decimal separator;
                        // 10.5 and 106.7 become the link ending in "10.500000,106.700000".
                        LatLng latLng = mMap.getCameraPosition().target;
                        String url;
                        String latS = String.format(Locale.US, "%f", latLng.latitude);
                        String lonS = String.format(Locale.US, "%f", latLng.longitude);
                        url = String.format(Locale.US,
                                "http://www.google.com/maps/place/%s,%s", latS.replace(",", "."),
                                lonS.replace(",", "."));
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_location)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_sms:
                if (mMap != null) {
                    LatLng latLng = mMap.getCameraPosition().target;
                    String url;
                    String latS = String.format(Locale.US, "%f", latLng.latitude);
                    String lonS = String.format(Locale.US, "%f", latLng.longitude);
                    url = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s",
                            latS.replace(",", "."), lonS.replace(",", "."));
                    // "smsto:" with no number opens the SMS composer with the link as its body and
                    // lets the user pick the recipient.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", url);
                    startActivity(intent);
                }
                break;

            case R.id.iv_search_maps:
                try {
                    // Opens the Places overlay with ID, name and coordinates requested; the choice
                    // returns to onActivityResult under code 113.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                            .build(this);
                    startActivityForResult(intent, 113);
                } catch (Exception ignored) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coordinate, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clock thread, the location updates and the refresh timer end with the screen.
        thread.interrupt();
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        if (locationTimer != null) {
            locationTimer.cancel();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastKnownLocation.set(location);
            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);

            // Make a magnetic field
            GeomagneticField field = new GeomagneticField(
                    (float) location.getLatitude(),
                    (float) location.getLongitude(),
                    (float) location.getAltitude(),
                    System.currentTimeMillis());

            mDeclination = field.getDeclination();
        }
    }

    @Override
    public void onMyLocationClick(Location location) {
        if (location != null) {
            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_type_map:
                if (mMap != null) {
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                    } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    }

                }

                break;
            case android.R.id.home:
                if (isShows) {
                    try {
                        InstertialUtils.getShareInstance().showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                finish();
                            }
                        }, this);
                    }catch (Exception e){
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapFragment != null) {
            mMapFragment.onPause();
        }
        if (mMapFragment != null) {
            mMapFragment.onPause();
        }

        // Paired with startListening() in onResume so the sensors run only while the screen is visible.
        if (sensorListenerMaps != null) {
            sensorListenerMaps.stopListening();
            sensorListenerMaps.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
            case REQUEST_ID_ACCESS_COURSE_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
                    if (mMapFragment!= null) {
                        mMapFragment.getMapAsync(this);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorListenerMaps != null) {
            sensorListenerMaps.startListening();
            sensorListenerMaps.sensorManager.registerListener(this, sensorListenerMaps.accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorListenerMaps.rotationListener = new CompassSensorListener.RotateListener() {
                @Override
                public void onRotate(int angle) {

                    if (mDeclination != 0) {
                        return;
                    }

                    // Moves the camera only when more than 150 ms have passed since the last move
                    // and the heading changed by more than 1.2°. Example: from 90 to 92 after 200
                    // ms, it animates to zoom 18, bearing 92 and tilt 45. mBearing is updated on
                    // every call, moved or not.
                    long time = System.currentTimeMillis();
                    if (time - mOldTime > 150) {
                        if (Math.abs(mBearing - angle) > 1.2F) {
                            moveCameraBearing(18, angle, 45);
                            mOldTime = time;
                        }
                    }

                    mBearing = angle;
                }
            };
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // For Inclination Bubble
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The event's values array can be reused by the framework, so a clone is filtered with
            // alpha 0.3.
            mGravity = lowPass(event.values.clone(), mGravity, 0.3f);
            getInclinations();

            // Animates from where the last animation ended to the new offset over 210 ms, then
            // records that end point as the next start; the negation flips getInclinations' signs
            // back, so X becomes v[0] × maxOffset.
            animate(ivBall, new double[]{startInclinationX, startInclinationY},
                    new double[]{-currentInclinationX, -currentInclinationY}, 210);
            startInclinationX = -currentInclinationX;
            startInclinationY = -currentInclinationY;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Does nothing until both the map and mCurrentLocation exist; it recentres on that fix with
     * the given zoom, bearing and tilt over 150 ms.
     */
    private void moveCameraBearing(float zoom, float bearing, float tilt) {
        if (mMap == null) {
            return;
        }
        mMap.getUiSettings().setCompassEnabled(true);

        if (mCurrentLocation != null) {
            LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            CameraPosition.Builder builder = new CameraPosition.Builder().target(latLng)
                    .zoom(zoom).bearing(bearing).tilt(tilt);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 150, null);
        }
    }

    /**
     * Keeps the current target, zoom and tilt and changes only the bearing.
     */
    private void updateCameraBearing(GoogleMap googleMap, float bearing) {
        if (googleMap == null) return;
        CameraPosition cameraPosition = googleMap.getCameraPosition();

        LatLng currentTarget = cameraPosition.target;
        float currentZoom = cameraPosition.zoom;
        float currentTilt = cameraPosition.tilt;

        CameraPosition newCameraPosition = new CameraPosition(currentTarget, currentZoom, currentTilt, bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
    }

    /**
     * Clears the map, draws the points returned by GoogleDirectionMap.decodePoly as a red, 8 px
     * geodesic line, frames the first point at zoom 12 facing north, and marks the last point. It
     * needs at least one point, because get(0) throws on an empty list.
     */
    public void drawPath(String path) {

        if (mMap != null) {
            mMap.clear();
        }
        List<LatLng> latLngs = GoogleDirectionMap.decodePoly(path);
        PolylineOptions options = new PolylineOptions();
        options.color(Color.RED);
        options.width(8);
        options.geodesic(true);

        for (int z = 0; z < latLngs.size(); z++) {
            LatLng point = latLngs.get(z);
            options.add(point);

        }
        mMap.addPolyline(options);
        LatLng point0 = latLngs.get(0);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(point0).zoom(12).bearing(0).tilt(0).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        mMap.addMarker(new MarkerOptions().position(new LatLng(latLngs.get(latLngs.size() - 1).latitude,
                latLngs.get(latLngs.size() - 1).longitude)));

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }
}
