/*
 * Runs a map-based compass screen with several parts: a Google map centred on the device, heading
 * text driven by CompassSensorListener callbacks, a bubble level moved by accelerometer readings,
 * and a clock showing local and UTC time. onCreate wires the views, starts a one-second clock
 * thread and a forty-second rating timer, and asks the map fragment for the map. onMapReady then
 * checks location settings, starts fused location updates and starts a four-second polling timer
 * that recentres the camera through getDeviceLocation. Positions land in shared fields such as
 * mLastLatitude, mLastLongitude, mCurrentLocation, currentLocation and location, which the camera,
 * share, SMS and place-search handlers read. onResume and onPause register and unregister sensors,
 * and onDestroy stops the thread, the updates and the timer. The chosen map type is stored under
 * TYPE_MAP3 and also sets the heading text colour.
 */
package com.briberex.compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.dialog.RatingDialog;
import app.compass.CompassSensorListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * One activity serves as the callback for several sources: the map fragment through getMapAsync,
 * camera idle and my-location clicks registered in onMapReady, the accelerometer registered in
 * onResume, the compass listener built in initView, and the click listeners set in initView and
 * initViewAction.
 */
public class CompassMapActivity extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        LocationListener,
        SensorEventListener,
        CompassSensorListener.CompassDisplay,
        View.OnClickListener,
        GoogleMap.OnMyLocationClickListener {

    /**
     * Bundle keys written by onSaveInstanceState for the camera position and the last known
     * location.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";

    private static final String KEY_LOCATION = "location";
    /**
     * Pixel offsets where the previous ball animation ended; the next animation starts from here,
     * so the ball moves on from its last position instead of jumping back to the centre.
     */
    private double startInclinationY;
    private double startInclinationX;
    /**
     * Target pixel offsets for the ball, written by getInclinations from the filtered gravity
     * vector.
     */
    private double currentInclinationY;
    private double currentInclinationX;
    /**
     * Low-pass filtered accelerometer vector; it stays null until the first accelerometer event,
     * which lowPass then adopts as is.
     */
    private float[] mGravity;
    private View viewBundle;
    private ImageView ivBall;
    private TextView txtDirection;
    private ImageView imgDownMap;
    private TextView txtNumDirection;
    /**
     * Clock views that the handler rewrites once a second.
     */
    public TextView txtLocalTime, txtGmtTime, txtDay;
    public String destination;
    public Location currentLocation;
    public TrackerGPS transformLocationMaps;
    public double mOriginLat;
    public double mOriginLong;
    public Location location;
    public CompassSensorListener sensorListenerMaps;
    public GoogleMap mMap;
    public Location mLastKnownLocation;
    public EditText edtDes;
    public TrackerGPS gpsTracker;
    public double mLastLatitude;
    public double mLastLongitude;
    public LatLng mLastLatLng;
    /**
     * Date, local-time and weekday patterns render in the device's default zone, while gmtFormat
     * pins the same instant to UTC; on a device at UTC+2 showing 15:30:00 locally, the GMT line
     * shows 13:30:00.
     */
    public final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    public final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    public final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    public final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    public DateTime dateTime;
    public List<String> listStep;
    private Constant nameAddressModel;
    public Marker marker;
    public LocationSettingsRequest mLocationSettingsRequest;
    public SettingsClient mSettingsClient;
    /**
     * Static flags shared by every instance; the clock handler fills currentLocation from
     * TrackerGPS only while both are true.
     */
    public static boolean isGpsEnabled = false;
    public static boolean isNetworkEnabled = false;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread during construction, so handleMessage can touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            try {
                // A fresh DateTime is taken on each tick, so the three labels show the moment the
                // message is handled, not the moment it was sent.
                dateTime = new DateTime();
                txtLocalTime.setText(
                        getString(R.string.local) + " " + dateTime.toString(localFormat));
                txtGmtTime.setText(
                        getString(R.string.GMT) + " " + dateTime.toString(gmtFormat));
                // The weekday is upper-cased (for example MON) and followed by the date in
                // dd.MM.yyyy form.
                txtDay.setText(dateTime.toString(dayOfWeekFormat).toUpperCase() + " " + dateTime.toString(dateFormat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tracker is created lazily here and reused on later ticks; currentLocation is
            // filled only while it is still null, so later ticks do not overwrite a position set
            // elsewhere.
            if (isGpsEnabled && isNetworkEnabled) {
                if (transformLocationMaps == null) {
                    transformLocationMaps = new TrackerGPS(getApplicationContext());
                }
                if (currentLocation == null) {
                    if (transformLocationMaps.getLocation() != null) {
                        currentLocation = transformLocationMaps.getLocation();
                    }
                }
            }
        }
    };
    /**
     * The clock thread posts one message per second to the handler; it loops until it is
     * interrupted, which onDestroy does.
     */
    public Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Returning on interruption is what ends the loop; without it the thread would
                    // keep posting to a destroyed screen.
                    return;
                }
                // handleMessage reads nothing from the message, so it only serves as a tick;
                // obtain reuses pooled Message objects instead of allocating one each second.
                Message msg = Message.obtain();
                msg.obj = "";
                handler.sendMessage(msg);
            }
        }
    });
    private SupportMapFragment mMapFragment;
    private TextView txtLat1, txtLat2, txtLat3, txtLon1, txtLon2, txtLon3;
    private TextView txtHanding;
    private LinearLayout mLinearLayout;
    private LocationRequest locationRequest;
    /**
     * Saved map type, using the GoogleMap constants 1 normal, 2 satellite, 3 terrain and 4 hybrid;
     * it defaults to 4 (hybrid) until the preference holds another value.
     */
    private int typeMap = 4;
    /**
     * Request code for the fine-location request made in onMapReady; onRequestPermissionsResult
     * also accepts codes 1 and 123.
     */
    private static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;
    /**
     * Time of the last rotation-driven camera move, used to throttle moves to at most one every
     * 150 ms.
     */
    private long mOldTime;
    /**
     * Last degree reported by the rotation listener, compared with each new reading.
     */
    private float mBearing;
    /**
     * Magnetic declination from onLocationChanged; while it is non-zero, rotation events no longer
     * move the camera.
     */
    private float mDeclination;
    private Location mCurrentLocation;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback locationCallback;
    private ImageView imgSMS, imgShare;
    private Toolbar toolbar;

    public SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches it with
     * the literal 204.
     */
    private int REQUEST_CHECK_SETTINGS = 204;
    /**
     * Set once getDeviceLocation receives a non-null fix; after that, Back and Up show an
     * interstitial ad before finishing.
     */
    private boolean isShow;
    /**
     * The location polling timer started in onMapReady, cancelled when it starts again and at
     * onDestroy.
     */
    private CountDownTimer locationTimer;

    /**
     * Builds the request and callback that onMapReady passes to requestLocationUpdates; this must
     * run before onMapReady, which onCreate ensures by calling it before initData.
     */
    private void initGgMapLocationCallback() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a high-accuracy fix every 3000 ms.
        locationRequest.setInterval(3 * 1000);
        locationCallback = new LocationCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onLocationResult(LocationResult locationResult) {

                super.onLocationResult(locationResult);

                if (locationResult != null) {
                    Iterator<Location> locationIterator = locationResult.getLocations().iterator();
                    // A result can hold several locations; each non-null one overwrites the
                    // last-position fields, so the newest entry in the batch wins.
                    while (locationIterator.hasNext()) {
                        Location locations = locationIterator.next();
                        if (locations != null) {
                            mLastLatitude = locations.getLatitude();
                            mLastLongitude = locations.getLongitude();
                            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                        }
                    }
                }
            }
        };
    }

    /**
     * Counts the first fixes in getDeviceLocation. It stops rising at 3, so the byte cannot
     * overflow.
     */
    private byte countTimes = 0;

    /**
     * Rotates and tilts the camera around mCurrentLocation over 150 ms. It does nothing until the
     * map is ready and a fix has been stored.
     */
    private void moveCameraBearing(float zoom, float bearing, float tilt) {
        if (mMap == null) return;
        mMap.getUiSettings().setCompassEnabled(true);

        if (mCurrentLocation != null) {
            LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            CameraPosition cameraPosition = new CameraPosition(latLng, zoom, tilt, bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 150, null);
        }
    }

    /**
     * Clears the map, then draws the decoded points as a red, 8-pixel geodesic line. The camera is
     * placed on the first point at zoom 12, and a marker goes on the last point. The list needs at
     * least one point, because get(0) throws IndexOutOfBoundsException on an empty list.
     */
    public void drawPath(String mEncodedPolyline) {
        if (mMap != null)
            mMap.clear();
        List<LatLng> markerPoints = GoogleDirectionMap.decodePoly(mEncodedPolyline);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.RED);
        polylineOptions.width(8f);
        polylineOptions.geodesic(true);
        for (int i = 0; i < markerPoints.size(); i++) {
            LatLng point = markerPoints.get(i);
            polylineOptions.add(point);
        }
        if (mMap != null) {
            mMap.addPolyline(polylineOptions);
            // The route start sets the camera at zoom 12 with no tilt and north up.
            LatLng latLng = markerPoints.get(0);
            CameraPosition cameraPosition = new CameraPosition(latLng, 12, 0, 0);
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            MarkerOptions markerOptions = new MarkerOptions();
            // For a three-point route the marker goes on index 2, the end of the line.
            markerOptions.position(new LatLng(markerPoints.get(markerPoints.size() - 1).latitude, markerPoints.get(markerPoints.size() - 1).longitude));
            mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Order matters: preferences and typeMap are read before the map is requested, and the
     * location request and callback exist before initData triggers onMapReady.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_maps);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sharedPreferences = getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Reads the saved map type; typeMap keeps its default of 4 when nothing is stored.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asks for fine location at once on API 23 and above; the answer reaches
        // onRequestPermissionsResult with code 123.
        checkPermission();
        initAutoComplete();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        initGgMapLocationCallback();
        initView();
        initViewAction();
        initData();

        // One-shot timer: after 40 seconds, onFinish shows the rating dialog. The 4-second ticks
        // do nothing.
        new CountDownTimer(40000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The dialog is skipped when RATED_IN_STORE is true or the activity is finishing;
                // any exception from showing it is swallowed.
                boolean ratedInStore = sharedPreferences.getBoolean("RATED_IN_STORE", false);
                if (!ratedInStore) {
                    if (!isFinishing()) {
                        try {
                            new RatingDialog(CompassMapActivity.this, null).show();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        // Rotation starts disabled, but in the permission branch setupGoogleMapScreenSettings
        // later enables every gesture, so the final state depends on the permission.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        gpsTracker = new TrackerGPS(CompassMapActivity.this);

        // Without a tracker fix, it asks Play services whether the settings satisfy a
        // high-accuracy request; the listeners report the outcome on the main thread.
        if (!gpsTracker.canGetLocation()) {
            ArrayList<LocationRequest> locationRequestArrayList = new ArrayList<>();
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequestArrayList.add(locationRequest);
            mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addAllLocationRequests(locationRequestArrayList).setAlwaysShow(true).build();
            mSettingsClient = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> settingsTask =
                    mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
            // Listeners are delivered on the main thread
            Executor mainThreadExecutor = TaskExecutors.MAIN_THREAD;

            settingsTask.addOnSuccessListener(mainThreadExecutor, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                }
            });
            settingsTask.addOnFailureListener(mainThreadExecutor, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // RESOLUTION_REQUIRED opens the system dialog; SETTINGS_CHANGE_UNAVAILABLE is
                    // only logged, and any other code is ignored.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // resolution required
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // The dialog's answer returns to onActivityResult with code 204.
                                resolvable.startResolutionForResult(CompassMapActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
                                Log.e("GPS", "Unable to execute request.");
                            }
                            break;
                        // settings change unavailable
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be "
                                    + "fixed here. Fix in Settings.";
                            Log.e("GPS", errorMessage);
                    }
                }
            });
            settingsTask.addOnCanceledListener(mainThreadExecutor, new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.e("GPS", "checkLocationSettings -> onCanceled");
                }
            });
        } else {
            // The tracker's fix is copied into mCurrentLocation only when it is non-null, so
            // moveCameraBearing keeps its guard.
            currentLocation = gpsTracker.getLocation();
            if (currentLocation != null) {
                mCurrentLocation = currentLocation;
            }
        }

        // Everything from here on needs fine-location permission; without it the map stays on its
        // default type and no updates or polling start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            setupGoogleMapScreenSettings(mMap);
            mMap.setOnMyLocationClickListener(this);

            // The last-location fetch also needs coarse permission; otherwise fine location is
            // requested with code 100, and onRequestPermissionsResult calls getMapAsync again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // On API levels below 23 the fetched location is ignored.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (location != null) {
                                mLastKnownLocation = location;
                                // The first fix seeds both the origin pair used by place search
                                // and the last-position pair.
                                mLastLatitude = mOriginLat = mLastKnownLocation.getLatitude();
                                mLastLongitude = mOriginLong = mLastKnownLocation.getLongitude();
                                mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                                // Centres the camera on the fix at zoom 12, north up and untilted.
                                mMap.animateCamera(CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(mLastLatLng, 12f, 0,
                                                 0)));

                                try {
                                    Geocoder geocoder =
                                            new Geocoder(getApplicationContext(), Locale.getDefault());
                                    geocoder.getFromLocation(mLastLatitude, mLastLongitude, 1).isEmpty();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
            }
            // Starts 3-second updates into locationCallback on the main looper; onDestroy removes
            // them.
            mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());

            // onMapReady can run more than once, so any running timer is cancelled first to keep
            // only one poller.
            if (locationTimer != null) {
                locationTimer.cancel();
            }
            // 7,300,000 ms with a 4,000 ms tick gives about 1,825 calls to getDeviceLocation over
            // roughly two hours; after that, polling stops.
            locationTimer = new CountDownTimer(7300000, 4000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Failures inside a poll are swallowed, so one bad tick does not stop the
                        // timer.
                        getDeviceLocation();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();

            // Hybrid and satellite imagery get white heading text and arrow; normal and terrain
            // get black. A stored value outside 1 to 4 leaves the map type as is.
            if (typeMap == 4) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else if (typeMap == 1) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            } else if (typeMap == 2) {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else if (typeMap == 3) {
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (sensorListenerMaps != null) {
            sensorListenerMaps.startListening();
            // Accelerometer events reach onSensorChanged and drive the bubble level; onPause
            // unregisters them.
            sensorListenerMaps.sensorManager.registerListener(this, sensorListenerMaps.accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorListenerMaps.rotationListener = new CompassSensorListener.RotateListener() {
                @Override
                public void onRotate(int degree) {
                    // Rotation steers the camera only while mDeclination is still 0.
                    if (mDeclination != 0) {
                        return;
                    }
                    long time = System.currentTimeMillis();
                    // The camera moves only if more than 150 ms have passed since the last move
                    // and the reading differs from the previous one by more than 1.2 degrees. From
                    // mBearing 90, a reading of 92 after 200 ms moves to bearing 92 at zoom 18 and
                    // tilt 45.
                    if (time - mOldTime > 150) {
                        if (Math.abs(mBearing - degree) > 1.2f) {
                            moveCameraBearing(18, degree, 45);
                            mOldTime = time;
                        }
                    }
                    // mBearing follows every reading, even a skipped one, so the 1.2-degree test
                    // compares consecutive readings, not the current camera bearing.
                    mBearing = degree;
                }
            };
        }
    }

    /**
     * Jumps the camera with no animation to zoom 18, tilt 65.5 and the given bearing. The map must
     * already be ready.
     */
    public void updateCamera(float bearing, double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPosition =
                new CameraPosition(latLng, 18, 65.5f, bearing);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Slides the view between two offsets in pixels. Exceptions, such as from arrays shorter than
     * two, are printed and not rethrown.
     */
    private static void animate(View v, double[] from, double[] to, int time) {
        try {
            // TranslateAnimation takes fromX, toX, fromY, toY, so index 0 is x and index 1 is y in
            // both arrays.
            TranslateAnimation anim =
                    new TranslateAnimation((float) from[0], (float) to[0], (float) from[1],
                            (float) to[1]);
            anim.setDuration(time);
            anim.setFillEnabled(true);
            // fillAfter keeps the view at its end offset after the animation, which the next
            // animation then starts from.
            anim.setFillAfter(true);
            v.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above it asks for fine location with code 1 if it has not been granted.
     */
    private void askPerLocation() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * Same check as askPerLocation, but it sends code 123; both codes lead to getMapAsync on a
     * grant.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionState =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        }
    }

    /**
     * Turns filtered gravity into ball offsets. Each axis is divided by the vector's length,
     * giving a value from -1 to 1, which is then scaled by the free travel inside the bubble
     * frame.
     */
    private void getInclinations() {

        // Length of the gravity vector; about 9.81 when the device is at rest.
        double pitch = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1]
                + mGravity[2] * mGravity[2]);
        double pitchNorm[] = {(double) mGravity[0], (double) mGravity[1], (double) mGravity[2]};
        pitchNorm[0] /= pitch;
        pitchNorm[1] /= pitch;
        pitchNorm[2] /= pitch;
        currentInclinationX = -Math.toDegrees(Math.asin(pitchNorm[0]));
        currentInclinationY = Math.toDegrees(Math.asin(pitchNorm[1]));
        // Free travel uses integer division: a 200-pixel frame and a 40-pixel ball give 100 - 20 =
        // 80 pixels.
        double boundryX = viewBundle.getWidth() / 2 - ivBall.getWidth() / 2;
        // With normalised x 0.5 and 80 pixels of travel, currentInclinationX becomes -40; y is
        // scaled by the same width-based travel.
        currentInclinationX = -pitchNorm[0] * boundryX;
        currentInclinationY = pitchNorm[1] * boundryX;
    }

    @SuppressLint("NewApi")
    private void initAutoComplete() {
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_maps_key),
                    Locale.getDefault());
        }
    }

    /**
     * Creates the Constant helper and requests the map, whose arrival calls onMapReady. It then
     * starts the clock thread; a Thread can be started only once, and the try block catches the
     * exception a second start would throw.
     */
    private void initData() {
        nameAddressModel = new Constant(this);
        mMapFragment =
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        if (mMapFragment != null) {
            mMapFragment.getMapAsync(this);
        }
        try {
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and hands the compass and needle images to a new CompassSensorListener that
     * reports back through this activity. It also stores default unit and magnetic settings when
     * none are saved, then asks for location permission.
     */
    private void initView() {
        txtLocalTime = (TextView) findViewById(R.id.tv_local_time);
        txtGmtTime = (TextView) findViewById(R.id.tv_gmt_time);
        txtDay = (TextView) findViewById(R.id.tv_day);

        txtLat1 = (TextView) findViewById(R.id.tv_lat1);
        txtLon1 = (TextView) findViewById(R.id.tv_lon1);

        txtLat2 = (TextView) findViewById(R.id.tv_lat2);
        txtLon2 = (TextView) findViewById(R.id.tv_lon2);

        txtLat3 = (TextView) findViewById(R.id.tv_lat3);
        txtLon3 = (TextView) findViewById(R.id.tv_lon3);

        txtHanding = (TextView) findViewById(R.id.tv_handing);

        mLinearLayout = (LinearLayout) findViewById(R.id.ll_my_location);

        ImageView iv_compass = (ImageView) findViewById(R.id.iv_compass_map);
        imgSMS = (ImageView) findViewById(R.id.img_sms);
        imgShare = (ImageView) findViewById(R.id.iv_share_map);
        imgSMS.setOnClickListener(this);
        imgShare.setOnClickListener(this);

        ivBall = (ImageView) findViewById(R.id.iv_ball_maps);

        txtDirection = (TextView) findViewById(R.id.tv_direction_map);
        imgDownMap = findViewById(R.id.iv_down_map);
        viewBundle = findViewById(R.id.rl_bundle);
        txtNumDirection = (TextView) findViewById(R.id.tv_number_direction);
        edtDes = (EditText) findViewById(R.id.places_autocomplete_search_input);
        sensorListenerMaps = new CompassSensorListener(this, this);
        sensorListenerMaps.compassImage = iv_compass;
        sensorListenerMaps.needleImage = (ImageView) findViewById(R.id.iv_balance_map);

        // Fills in metric units only when the stored value is null or empty, so a saved choice
        // stays as it is.
        if (MapString.getSetting(this, Constant.UNIT_MEASURE) == null
                || MapString.getSetting(this, Constant.UNIT_MEASURE).equals("")) {
            MapString.saveSettings(this, Constant.UNIT_MEASURE, Constant.METRIC);
        }

        if (MapString.getSetting(this, "magnetic") == null
                || MapString.getSetting(this, "magnetic").equals("")) {
            MapString.saveSettings(this, "magnetic", "magnetic");
        }
        SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        askPerLocation();
    }

    /**
     * Registers this activity as the click handler for search, zoom, map type, panel toggle and
     * my-location buttons; onClick dispatches on the view id.
     */
    private void initViewAction() {
        ImageView iv_search_maps = (ImageView) findViewById(R.id.iv_search_maps);
        ImageView iv_zoom_in_maps = (ImageView) findViewById(R.id.iv_zoom_in_maps);
        ImageView iv_zoom_out_maps = (ImageView) findViewById(R.id.iv_zoom_out_maps);
        iv_search_maps.setOnClickListener(this);
        iv_zoom_in_maps.setOnClickListener(this);
        iv_zoom_out_maps.setOnClickListener(this);
        findViewById(R.id.iv_type_map).setOnClickListener(this);
        findViewById(R.id.rl_show_title).setOnClickListener(this);
        findViewById(R.id.iv_location_map).setOnClickListener(this);
    }

    /**
     * Exponential smoothing: each output moves a fraction k of the way towards the new input. With
     * k 0.3, an output of 0 and an input of 10 become 3, then 5.1 on the next identical reading.
     */
    private float[] lowPass(float[] input, float[] output, float k) {
        // On the first call there is no history, so the input array itself becomes the filter
        // state; onSensorChanged passes a clone so the event buffer is not kept.
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + k * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Turns on the my-location layer and button and enables every gesture, including the rotate
     * gesture that onMapReady first disabled.
     */
    private void setupGoogleMapScreenSettings(GoogleMap googleMap) {

        if (Build.VERSION.SDK_INT >= 23) {
            checkPermission();
            googleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
    }

    /**
     * Shows the heading as a whole number with a degree sign; 123.8 becomes 123°.
     */
    private void updateHanging(float degree) {
        try {
            txtHanding.setText((int) degree + "\u00B0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeCoordinate(float degree) {
        txtNumDirection.setText("" + (int) degree);
        if (degree >= 0 && degree < 23 || degree <= 360 && degree > 337) {
            txtDirection.setText("\u00B0N");
        } else if (degree >= 23 && degree <= 67) {
            txtDirection.setText("\u00B0NE");
        } else if (degree >= 68 && degree <= 112) {
            txtDirection.setText("\u00B0E");
        } else if (degree >= 113 && degree <= 157) {
            txtDirection.setText("\u00B0SE");
        } else if (degree >= 158 && degree <= 202) {
            txtDirection.setText("\u00B0S");
        } else if (degree >= 203 && degree <= 247) {
            txtDirection.setText("\u00B0SW");
        } else if (degree >= 248 && degree <= 292) {
            txtDirection.setText("\u00B0W");
        } else if (degree >= 293 && degree <= 337) {
            txtDirection.setText("\u00B0NW");
        }
        updateHanging(degree);
    }

    @SuppressLint("MissingPermission")
    public void getDeviceLocation() {
        mFusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The location field is written only here, even with null; the my-location button
                // checks it.
                CompassMapActivity.this.location = location;
                if (location != null) {
                    mCurrentLocation = location;
                    CompassMapActivity.this.currentLocation = location;
                    isShow = true;
                    // countTimes goes 0, 1, 2 and stops at 3, so from the fourth fix on, only the
                    // centre changes.
                    if (countTimes > 2) {
                        float currentZoom = mMap.getCameraPosition().zoom;
                        mMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(location.getLatitude(),
                                                location.getLongitude()),
                                        currentZoom));
                    } else if (countTimes == 0 || countTimes == 1 || countTimes == 2) {
                        countTimes++;
                        mMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(new LatLng(location.getLatitude(),
                                                location.getLongitude()),
                                        14));
                    }
                }
            }
        });
    }

    public void navigateRoad(double currentLat, double lon) {
        if (destination != null) {
            String origin = currentLat + "," + lon;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 204:
                switch (resultCode) {
                    case RESULT_OK:
                        try {
                            // After the user enables location it waits 4 seconds, one onFinish,
                            // before fetching a fix, giving the provider time to produce one.
                            new CountDownTimer(4000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    getDeviceLocation();
                                }
                            }.start();
                        } catch (Exception e) {

                        }
                        break;
                    case RESULT_CANCELED:
                        Toast.makeText(CompassMapActivity.this, "User cancelled location enabled",
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                break;
        }
        // Code 113 comes from the search button; the chosen place's name becomes the destination
        // text.
        switch (requestCode) {
            case 113:
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    edtDes.setText(place.getName());
                    destination = edtDes.getText().toString();
                    // The origin pair is used only if both coordinates are non-zero; otherwise the
                    // last updated position is used.
                    if (mOriginLat != 0 && mOriginLong != 0) {
                        navigateRoad(mOriginLat, mOriginLong);
                    } else {
                        navigateRoad(mLastLatitude, mLastLongitude);
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Autocomplete.getStatusFromIntent(data);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isShow) {
            InstertialUtils.getShareInstance()
                    .showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                @Override
                public void onAdClosed() {
                    CompassMapActivity.this.finish();
                }
            }, CompassMapActivity.this);

        } else {
            CompassMapActivity.this.finish();
        }
    }

    @Override
    public void onCameraIdle() {
        Double lat1 = mMap.getCameraPosition().target.latitude;
        Double lon1 = mMap.getCameraPosition().target.longitude;
        String[] arrLatLng =
                MapString.getFormattedLocationInDegree(lat1, lon1);
        txtLat3.setText(arrLatLng[0]);
        txtLon3.setText(arrLatLng[1]);

        // %f gives six decimals in the default locale, so 48.8584 shows as 48.858400°.
        txtLat2.setText(String.format("%f°", lat1));
        txtLon2.setText(String.format("%f°", lon1));

        String[] arrLatLngShort =
                MapString.getFormattedLocationInDegree1(lat1, lon1);
        txtLat1.setText(arrLatLngShort[0]);
        txtLon1.setText(arrLatLngShort[1]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sms:
                if (mMap == null) return;
                LatLng latLng = mMap.getCameraPosition().target;
                // Locale.US keeps a dot as the decimal separator, so the link reads
                // place/48.858400,2.294500 on every device language.
                String latLongString =
                        String.format(Locale.US, "http://www.google.com/maps/place/%s,%s",
                                String.format(Locale.US, "%f",
                                        latLng.latitude).replace(",", "."),
                                String.format(Locale.US, "%f",
                                        latLng.longitude).replace(",", "."));
                // smsto: with no number opens a messaging app with the link as the draft body.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", latLongString);
                startActivity(sendIntent);
                break;
            case R.id.iv_location_map:
                transformLocationMaps = new TrackerGPS(this);
                if (mMap != null) {
                    // The recentre happens only after the polling timer has stored a non-null fix
                    // in location.
                    if (location != null) {
                        try {
                            getDeviceLocation();
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case R.id.iv_share_map:
                try {
                    if (mMap == null) return;
                    LatLng latLng1 = mMap.getCameraPosition().target;
                    String latLongString2 =
                            String.format(Locale.US, "http://www.google.com/maps/place/%s,%s",
                                    String.format(Locale.US, "%f",
                                            latLng1.latitude).replace(",", "."),
                                    String.format(Locale.US, "%f",
                                            latLng1.longitude).replace(",", "."));

                    Intent sendIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent1.setType("text/plain");
                    sendIntent1.putExtra(Intent.EXTRA_TEXT, latLongString2);
                    startActivity(Intent.createChooser(sendIntent1, getString(R.string.share_location)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_search_maps:
                // Place search returns the ID, name and coordinates; the result returns with code
                // 113.
                List<Place.Field> fields =
                        Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                Intent intent =
                        new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
                                fields).build(this);
                startActivityForResult(intent, 113);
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
            case R.id.iv_zoom_out_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_type_map:
                // Cycles normal, hybrid, satellite, terrain, normal, storing each new type under
                // TYPE_MAP3 and matching the text colour to the imagery.
                if (mMap != null) {
                    int typeMapCurrent = mMap.getMapType();
                    if (typeMapCurrent == 1) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        typeMap = 4;
                        editor.putInt("TYPE_MAP3", typeMap);
                        // commit writes synchronously, so the choice is on disk before the next
                        // tap.
                        editor.commit();
                        txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                        imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    } else if (typeMapCurrent == 2) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        typeMap = 3;
                        editor.putInt("TYPE_MAP3", typeMap);
                        editor.commit();
                        txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                        imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    } else if (typeMapCurrent == 3) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        typeMap = 1;
                        editor.putInt("TYPE_MAP3", typeMap);
                        editor.commit();
                        txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                        imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    } else if (typeMapCurrent == 4) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        typeMap = 2;
                        editor.putInt("TYPE_MAP3", typeMap);
                        editor.commit();
                        txtNumDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                        txtDirection.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                        imgDownMap.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }
                }
                break;

            case R.id.rl_show_title:
                // The coordinate panel toggles on each tap: visible becomes GONE, and otherwise it
                // becomes VISIBLE.
                if (mLinearLayout.isShown()) {
                    mLinearLayout.setVisibility(View.GONE);
                } else {
                    mLinearLayout.setVisibility(View.VISIBLE);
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
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastKnownLocation.set(location);
            mLastLatitude = location.getLatitude();
            mLastLongitude = location.getLongitude();
            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
            GeomagneticField geomagneticField =
                    new GeomagneticField((float) location.getLatitude(),
                            (float) location.getLongitude(), (float) location.getAltitude()
                            , System.currentTimeMillis());
            // A non-zero declination stops the rotation listener from moving the camera.
            mDeclination = geomagneticField.getDeclination();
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
        switch (item.getItemId()) {
            case R.id.action_type_map:
                if (mMap != null) {
                    int typeMapCurrent = mMap.getMapType();
                    if (typeMapCurrent == 4) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else if (typeMapCurrent == 3) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else if (typeMapCurrent == 1) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    } else if (typeMapCurrent == 2) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                }
                break;
            case android.R.id.home:
                if (isShow) {
                    InstertialUtils.getShareInstance()
                            .showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            CompassMapActivity.this.finish();
                        }
                    }, CompassMapActivity.this);
                } else {
                    CompassMapActivity.this.finish();
                }

                break;
        }
        return true;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 and the codes 1 and 123 sent from askPerLocation and checkPermission
        // re-register the map callback.
        if (requestCode == REQUEST_ID_ACCESS_COURSE_FINE_LOCATION || requestCode == 1 || requestCode == 123) {
            // Only the first entry is checked, which is enough because every request here asks for
            // a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mMapFragment != null) {
                    mMapFragment.getMapAsync(this);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapFragment != null) {
            mMapFragment.onPause();
        }
        if (sensorListenerMaps != null) {
            sensorListenerMaps.stopListening();
            sensorListenerMaps.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clock thread, the location updates and the polling timer end with the screen.
        thread.interrupt();
        // locationTimer stays null when onMapReady never reached its permission branch, hence the
        // null check.
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        if (locationTimer != null) {
            locationTimer.cancel();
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
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The event array is cloned because lowPass may keep the array it is given as its
            // state.
            mGravity = lowPass(event.values.clone(), mGravity, 0.3f);
            getInclinations();
            animate(ivBall, new double[]{startInclinationX, startInclinationY},
                    new double[]{-currentInclinationX, -currentInclinationY}, 210);
            // Storing the end point lets the next animation start where this one stops.
            startInclinationX = -currentInclinationX;
            startInclinationY = -currentInclinationY;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void updateMagnetic(double magnetic_current) {

    }

    @Override
    public void updateRoll(double roll, double pitch) {

    }

}
