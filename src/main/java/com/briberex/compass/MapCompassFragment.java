/*
 * Drives a map screen that combines a Google Map with a compass readout, a bubble-level ball,
 * local and UTC clocks and three formats of the camera's coordinates. onCreateView binds views,
 * starts a once-a-second clock thread and asks for the map. onMapReady then wires up location
 * sources, place search and a delayed recentring on the device. The mLast* fields are written by
 * the fused provider's last fix, a continuous update callback, taps on the my-location dot and
 * LocationListener callbacks. Compass rotation turns the camera, accelerometer readings slide the
 * ball, and each camera stop refreshes the coordinate text.
 */
package com.briberex.compass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;

import app.compass.CompassSensorListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MapCompassFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, LocationListener, SensorEventListener, CompassSensorListener.CompassDisplay, View.OnClickListener, GoogleMap.OnMyLocationClickListener {
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * Request code for the fine-location request that onMapReady makes through the activity when
     * either location permission is missing.
     */
    private static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isGpsEnabled = false;
    public static boolean isNetworkEnabled = false;
    private double currentInclinationX;
    private double currentInclinationY;
    public Location currentLocation;
    public DateTime dateTime;
    public String destination;
    public EditText edtDes;
    private AutocompleteSupportFragment fragDes;
    private ImageView imgSMS;
    private ImageView imgShare;
    private ImageView ivBall;
    private ImageView ivShowToolbar;
    public List<String> listStep;
    public Location location;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Last rotation reported to onRotate, in degrees. The next report is compared with it to
     * decide whether the camera turns.
     */
    private float mBearing;
    private Location mCurrentLocation;
    /**
     * Stays 0 until onLocationChanged computes it from a GeomagneticField. While it is exactly
     * zero, compass rotation turns the camera.
     */
    private float mDeclination;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Smoothed accelerometer vector. It is null until the first reading, which lowPass adopts
     * unchanged.
     */
    private float[] mGravity;
    public Location mLastKnownLocation;
    public LatLng mLastLatLng;
    /**
     * Latest device position, overwritten by whichever source reports last: the update callback,
     * the last-fix lookup, a tap on the my-location dot or onLocationChanged.
     */
    public double mLastLatitude;
    public double mLastLongitude;
    private LinearLayout mLinearLayout;
    public GoogleMap mMap;
    private MapFragment mMapFragment;
    /**
     * Time of the last camera rotation in milliseconds. Rotations less than 150 ms after it are
     * skipped.
     */
    private long mOldTime;
    /**
     * Route origin, set only by the last-fix lookup in onMapReady. A 0.0 in either coordinate
     * makes callers fall back to mLastLatitude and mLastLongitude.
     */
    public double mOriginLat;
    public double mOriginLong;
    public Marker marker;
    private Constant nameAddressModel;
    public CompassSensorListener sensorListenerMaps;
    /**
     * Where the ball ended its previous slide, in pixels. Each new slide starts here so the ball
     * continues from its last position.
     */
    private double startInclinationX;
    private double startInclinationY;
    public TrackerGPS transformLocationMaps;
    public TextView txtDay;
    private TextView txtDirection;
    public TextView txtGmtTime;
    private TextView txtHanding;
    private TextView txtLat1;
    private TextView txtLat2;
    private TextView txtLat3;
    public TextView txtLocalTime;
    private TextView txtLon1;
    private TextView txtLon2;
    private TextView txtLon3;
    private TextView txtNumDirection;
    private View viewBundle;
    public final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    public final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    @SuppressLint({"HandlerLeak"})
    public Handler handler = new Handler() {
        @Override
        @SuppressLint({"SetTextI18n"})
        public void handleMessage(Message msg) {
            try {
                // The message content is ignored. The clocks show HH:mm:ss in the default zone,
                // the same in UTC, then the upper-cased short weekday and a dd.MM.yyyy date. A
                // failure here, such as a view not yet bound, is caught so the location fallback
                // below still runs.
                MapCompassFragment.this.dateTime = new DateTime();
                TextView textView = MapCompassFragment.this.txtLocalTime;
                textView.setText(MapCompassFragment.this.getString(R.string.local) + " " + MapCompassFragment.this.dateTime.toString(MapCompassFragment.this.localFormat));
                TextView textView2 = MapCompassFragment.this.txtGmtTime;
                textView2.setText(MapCompassFragment.this.getString(R.string.GMT) + " " + MapCompassFragment.this.dateTime.toString(MapCompassFragment.this.gmtFormat));
                TextView textView3 = MapCompassFragment.this.txtDay;
                textView3.setText(MapCompassFragment.this.dateTime.toString(MapCompassFragment.this.dayOfWeekFormat).toUpperCase() + " " + MapCompassFragment.this.dateTime.toString(MapCompassFragment.this.dateFormat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The TrackerGPS is created lazily, and only when both static flags are true.
            // It fills currentLocation once, and only while currentLocation is still null.
            if (MapCompassFragment.isGpsEnabled && MapCompassFragment.isNetworkEnabled) {
                if (MapCompassFragment.this.transformLocationMaps == null) {
                    MapCompassFragment.this.transformLocationMaps = new TrackerGPS(MapCompassFragment.this.getActivity());
                }
                if (MapCompassFragment.this.currentLocation == null && MapCompassFragment.this.transformLocationMaps.getLocation() != null) {
                    MapCompassFragment.this.currentLocation = MapCompassFragment.this.transformLocationMaps.getLocation();
                }
            }
        }
    };
    public Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The loop posts one tick per second until onDestroy interrupts it. handleMessage then
            // refreshes the clocks on the thread that built the handler.
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = "";
                MapCompassFragment.this.handler.sendMessage(msg);
            }
        }
    });
    /**
     * Counts the first fixes handled by getDeviceLocation. It stops at 3, after which recentring
     * keeps the user's current zoom.
     */
    private byte countTimes = 0;
    public final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Same pattern as localFormat but pinned to UTC, so the two clocks differ by the device's zone
     * offset.
     */
    public final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);

    /**
     * Prepares the request and callback that onMapReady passes to requestLocationUpdates and
     * onDestroy removes, so it must run before the map is ready. High accuracy with interval 0
     * asks for fixes as often as the provider can give them. Within each result batch the loop
     * leaves the last non-null location in mLastLatitude, mLastLongitude and mLastLatLng.
     */
    private void initGgMapLocationCallback() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(0L);
        this.locationCallback = new LocationCallback() {
            @Override
            @SuppressLint({"NewApi"})
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            MapCompassFragment.this.mLastLatitude = location.getLatitude();
                            MapCompassFragment.this.mLastLongitude = location.getLongitude();
                            MapCompassFragment.this.mLastLatLng = new LatLng(MapCompassFragment.this.mLastLatitude, MapCompassFragment.this.mLastLongitude);
                        }
                    }
                }
            }
        };
    }

    /**
     * Turns the camera around the fix stored by getDeviceLocation over 150 ms, with the given
     * zoom, tilt and bearing. It does nothing until both the map and mCurrentLocation exist. The
     * map's own compass button is re-enabled on each call.
     */
    private void moveCameraBearing(float zoom, float bearing, float tilt) {
        if (this.mMap == null) {
            return;
        }
        this.mMap.getUiSettings().setCompassEnabled(true);
        Location location = this.mCurrentLocation;
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), this.mCurrentLocation.getLongitude());
            this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, tilt, bearing)), 150, null);
        }
    }

    /**
     * Decodes an encoded polyline string with GoogleDirectionMap.decodePoly and draws it as a red,
     * 8-pixel geodesic line on a cleared map. The decoded list must hold at least one point and
     * the map must exist. The camera jumps to the first point at zoom 12, a marker goes on the
     * last point, and the same camera position is then animated to.
     */
    public void drawPath(String result) {
        if (this.mMap != null) {
            this.mMap.clear();
        }
        List<LatLng> list = GoogleDirectionMap.decodePoly(result);
        PolylineOptions polyLineOptions = new PolylineOptions();
        polyLineOptions.color(Color.RED);
        polyLineOptions.width(8.0f);
        polyLineOptions.geodesic(true);
        for (int i = 0; i < list.size(); i++) {
            polyLineOptions.add(list.get(i));
        }
        this.mMap.addPolyline(polyLineOptions);
        CameraPosition initCamera = new CameraPosition(list.get(0), 12.0f, 0.0f, 0.0f);
        this.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(initCamera));
        this.mMap.addMarker(new MarkerOptions().position(new LatLng(list.get(list.size() - 1).latitude, list.get(list.size() - 1).longitude)));
        this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(initCamera));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_google, container, false);
        setHasOptionsMenu(true);
        // Permission is requested before the map is asked for, because onMapReady sets up
        // location, search and recentring only when fine location is already granted.
        checkPermission();
        initAutoComplete();
        this.mFusedLocationProviderClient = new FusedLocationProviderClient(getActivity());
        // Must run before the map is ready, since onMapReady hands locationRequest and
        // locationCallback to requestLocationUpdates.
        initGgMapLocationCallback();
        // initView comes first because initViewAction and initData use views it binds, such as
        // ivShowToolbar.
        initView(rootView);
        initViewAction(rootView);
        initData(rootView);
        // This second call binds the same views again and replaces sensorListenerMaps with a new
        // listener, which is the one onResume starts.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Can run more than once, because initAutoComplete, initData and a granted permission each
        // call getMapAsync.
        this.mMap = googleMap;
        this.mMap.setOnCameraIdleListener(this);
        this.mMap.getUiSettings().setCompassEnabled(true);
        this.mMap.getUiSettings().setRotateGesturesEnabled(false);
        this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Everything below needs fine location, where 0 is PackageManager.PERMISSION_GRANTED.
        // Without it the map shows, but no location, search or recentring is wired up.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
            this.mMap.setMyLocationEnabled(true);
            // A new client replaces the one made in onCreateView. onDestroy removes updates
            // through whichever client is current at that time.
            this.mFusedLocationProviderClient = new FusedLocationProviderClient(getActivity());
            this.mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                }
            });
            setupGoogleMapScreenSettings(this.mMap);
            this.mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                }
            });
            this.mMap.setOnMyLocationClickListener(this);
            // Requires fragDes, looked up in initAutoComplete, to be non-null.
            this.fragDes.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    MapCompassFragment.this.mMap.clear();
                    MapCompassFragment.this.edtDes.setText(place.getName());
                    MapCompassFragment.this.destination = MapCompassFragment.this.edtDes.getText().toString();
                    // The stored origin is used only when both coordinates are non-zero. For
                    // example, origin (0.0, 10.0) falls back to the last known position.
                    if (!(MapCompassFragment.this.mOriginLat == 0.0d || MapCompassFragment.this.mOriginLong == 0.0d)) {
                        MapCompassFragment.this.navigateRoad(MapCompassFragment.this.mOriginLat, MapCompassFragment.this.mOriginLong);
                    } else {
                        MapCompassFragment.this.navigateRoad(MapCompassFragment.this.mLastLatitude, MapCompassFragment.this.mLastLongitude);
                    }
                    MapCompassFragment.this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(place.getLatLng(), 12.0f, 0.0f, 0.0f)));
                    MarkerOptions markerOptions = new MarkerOptions();
                    // requireNonNull throws if the selected place came back without coordinates.
                    // The marker is draggable and is kept in the marker field.
                    markerOptions.position(Objects.requireNonNull(place.getLatLng()));
                    markerOptions.draggable(true);
                    MapCompassFragment.this.marker = MapCompassFragment.this.mMap.addMarker(markerOptions);
                }

                @Override
                public void onError(Status status) {
                }
            });
            // The last-fix lookup needs both fine and coarse location granted. Otherwise fine
            // location is requested with code 100.
            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                this.mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // On success with a fix on API 23+, the position becomes both the last
                        // known location and the route origin, and the camera moves to it at zoom
                        // 12. mLastKnownLocation must be set here before onLocationChanged can
                        // copy into it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && location != null) {
                            MapCompassFragment.this.mLastKnownLocation = location;
                            double latitude = location.getLatitude();
                            MapCompassFragment.this.mLastLatitude = latitude;
                            MapCompassFragment.this.mOriginLat = latitude;
                            double longitude = MapCompassFragment.this.mLastKnownLocation.getLongitude();
                            MapCompassFragment.this.mLastLongitude = longitude;
                            MapCompassFragment.this.mOriginLong = longitude;
                            MapCompassFragment.this.mLastLatLng = new LatLng(MapCompassFragment.this.mLastLatitude, MapCompassFragment.this.mLastLongitude);
                            MapCompassFragment.this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(MapCompassFragment.this.mLastLatLng, 12.0f, 0.0f, 0.0f)));
                            try {
                                // Reverse-geocodes one address for the fix. A failure, such as
                                // Geocoder throwing an IOException without network, is only
                                // logged.
                                new Geocoder(MapCompassFragment.this.getActivity(), Locale.getDefault()).getFromLocation(MapCompassFragment.this.mLastLatitude, MapCompassFragment.this.mLastLongitude, 1).isEmpty();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
            }
            // Updates are delivered on the main looper, so the callback's writes to the mLast*
            // fields happen on the UI thread.
            this.mFusedLocationProviderClient.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
            // After a 2000 ms delay the map recentres on the device through getDeviceLocation. Any
            // exception it throws is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MapCompassFragment.this.getDeviceLocation();
                    } catch (Exception e) {
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the sensor listener stopped in onPause and installs a rotation listener that
        // turns the camera to follow the compass.
        CompassSensorListener sensorListener = this.sensorListenerMaps;
        if (sensorListener != null) {
            sensorListener.startListening();
            sensorListener.rotationListener = new CompassSensorListener.RotateListener() {
                @Override
                public void onRotate(int rotation) {
                    if (MapCompassFragment.this.mDeclination == 0.0f) {
                        long currentTime = System.currentTimeMillis();
                        // The camera turns only if more than 150 ms have passed and the rotation
                        // moved more than 1.2 degrees from the previous report. With mBearing 90,
                        // a report of 92 after 200 ms turns the camera to bearing 92 at zoom 18
                        // and tilt 45; a report of 91 would not.
                        if (currentTime - MapCompassFragment.this.mOldTime > 150 && Math.abs(MapCompassFragment.this.mBearing - ((float) rotation)) > 1.2f) {
                            MapCompassFragment.this.moveCameraBearing(18.0f, (float) rotation, 45.0f);
                            MapCompassFragment.this.mOldTime = currentTime;
                        }
                        // Updated on every report, even when the camera does not turn. The
                        // 1.2-degree test therefore compares consecutive reports, not the camera's
                        // last bearing.
                        MapCompassFragment.this.mBearing = (float) rotation;
                    }
                }
            };
        }
    }

    /**
     * Slides the ball from current to destination, both given as (x, y) pixel offsets, over
     * duration milliseconds. Fill-after keeps the ball at its end point, which is why
     * onSensorChanged starts the next slide where this one ended.
     */
    private static void animate(View ball, double[] current, double[] destination, int duration) {
        try {
            TranslateAnimation translateAnimation = new TranslateAnimation((float) current[0], (float) destination[0], (float) current[1], (float) destination[1]);
            translateAnimation.setDuration((long) duration);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setFillAfter(true);
            ball.startAnimation(translateAnimation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for fine location through the activity with code 1, only on API 23+ and only while it
     * is not granted. It is called at the end of initView.
     */
    private void askPerLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
        }
    }

    /**
     * Uses the fragment's own requestPermissions with code 123, so the answer returns to
     * onRequestPermissionsResult in this class. It is called from onCreateView and
     * setupGoogleMapScreenSettings, and does nothing below API 23.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 123);
        }
    }

    private void getInclinations() {
        // Normalize the filtered gravity vector without changing the filter state
        double norm_Of_g = Math.sqrt((double) (((this.mGravity[0] * this.mGravity[0]) + (this.mGravity[1] * this.mGravity[1])) + (this.mGravity[2] * this.mGravity[2])));
        double[] normalized = new double[3];
        normalized[0] = this.mGravity[0] / norm_Of_g;
        normalized[1] = this.mGravity[1] / norm_Of_g;
        normalized[2] = this.mGravity[2] / norm_Of_g;
        this.currentInclinationX = -Math.toDegrees(Math.asin(normalized[0]));
        this.currentInclinationY = Math.toDegrees(Math.asin(normalized[1]));
        // The widths are halved with integer division, so 301 becomes 150. Before layout both
        // widths are 0, which makes maxOffset 0 and keeps the ball still.
        double maxOffset = (double) ((this.viewBundle.getWidth() / 2) - (this.ivBall.getWidth() / 2));
        // The final values are pixel offsets scaled so that a full tilt on one axis reaches the
        // edge of viewBundle. Example: viewBundle 300 px wide and ball 60 px give maxOffset 150 -
        // 30 = 120. Normalized x 0.5 and y 0.2 then give X = -60 and Y = 24.
        this.currentInclinationX = (-normalized[0]) * maxOffset;
        this.currentInclinationY = maxOffset * normalized[1];
    }

    @SuppressLint({"NewApi"})
    private void initAutoComplete() {
        // Places is initialized once per process with the map key resource and the device locale;
        // later calls skip this step.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), getString(R.string.google_maps_key), Locale.getDefault());
        }
        // The map fragment is looked up in the activity's framework fragment manager, while the
        // search fragment is a child of this fragment.
        this.mMapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        this.fragDes = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.auto_frag_des);
        if (this.fragDes != null) {
            // requireView throws if the autocomplete fragment has no view yet. Of the requested
            // fields, name and coordinates are the ones onPlaceSelected reads.
            this.edtDes = (EditText) this.fragDes.requireView().findViewById(R.id.places_autocomplete_search_input);
            this.fragDes.setPlaceFields(Arrays.asList(new Place.Field[]{Place.Field.ID, Place.Field.NAME, Place.Field.PHOTO_METADATAS, Place.Field.LAT_LNG}));
            // Hides the built-in search button while keeping the text input.
            this.fragDes.getView().findViewById(R.id.places_autocomplete_search_button).setVisibility(View.GONE);
            this.edtDes.setTextColor(getResources().getColor(R.color.colorGreen));
            this.edtDes.setTextSize(14.0f);
        }
        if (this.mMapFragment != null) {
            this.mMapFragment.getMapAsync(this);
        }
    }

    private void initData(View rootView) {
        // Starts with the expand icon. The rl_show_title click swaps it with the collapse icon as
        // the panel toggles.
        this.ivShowToolbar.setImageResource(R.drawable.ic_expand);
        this.nameAddressModel = new Constant(getActivity());
        this.mMapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        if (this.mMapFragment != null) {
            this.mMapFragment.getMapAsync(this);
        }
        try {
            // Starting a thread twice throws IllegalThreadStateException, which the catch logs.
            // This happens if onCreateView runs again on the same fragment instance, since the
            // thread is a field.
            this.thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View rootView) {
        this.txtLocalTime = (TextView) rootView.findViewById(R.id.tv_local_time);
        this.txtGmtTime = (TextView) rootView.findViewById(R.id.tv_gmt_time);
        this.txtDay = (TextView) rootView.findViewById(R.id.tv_day);
        this.txtLat1 = (TextView) rootView.findViewById(R.id.tv_lat1);
        this.txtLon1 = (TextView) rootView.findViewById(R.id.tv_lon1);
        this.txtLat2 = (TextView) rootView.findViewById(R.id.tv_lat2);
        this.txtLon2 = (TextView) rootView.findViewById(R.id.tv_lon2);
        this.txtLat3 = (TextView) rootView.findViewById(R.id.tv_lat3);
        this.txtLon3 = (TextView) rootView.findViewById(R.id.tv_lon3);
        this.txtHanding = (TextView) rootView.findViewById(R.id.tv_handing);
        this.mLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_location);
        this.ivShowToolbar = (ImageView) rootView.findViewById(R.id.iv_show_title);
        ImageView imgCompassMaps = (ImageView) rootView.findViewById(R.id.iv_compass_map);
        this.imgSMS = (ImageView) rootView.findViewById(R.id.img_sms);
        this.imgShare = (ImageView) rootView.findViewById(R.id.iv_share_map);
        this.imgSMS.setOnClickListener(this);
        this.imgShare.setOnClickListener(this);
        this.ivBall = (ImageView) rootView.findViewById(R.id.iv_ball_maps);
        this.txtDirection = (TextView) rootView.findViewById(R.id.tv_direction_map);
        this.viewBundle = rootView.findViewById(R.id.rl_bundle);
        this.txtNumDirection = (TextView) rootView.findViewById(R.id.tv_number_direction);
        // This fragment is passed in as the listener's CompassDisplay, the interface that
        // changeCoordinate, updateMagnetic and updateRoll implement. The listener is then given
        // the compass and needle images.
        this.sensorListenerMaps = new CompassSensorListener(getActivity(), this);
        this.sensorListenerMaps.compassImage = imgCompassMaps;
        this.sensorListenerMaps.needleImage = (ImageView) rootView.findViewById(R.id.iv_balance_map);
        // Default settings are written only when the stored unit or magnetic setting is missing or
        // empty, so values saved earlier are kept.
        if (MapString.getSetting(getActivity(), Constant.UNIT_MEASURE) == null || MapString.getSetting(getActivity(), Constant.UNIT_MEASURE).equals("")) {
            MapString.saveSettings(getActivity(), Constant.UNIT_MEASURE, Constant.METRIC);
        }
        if (MapString.getSetting(getActivity(), "magnetic") == null || MapString.getSetting(getActivity(), "magnetic").equals("")) {
            MapString.saveSettings(getActivity(), "magnetic", "magnetic");
        }
        askPerLocation();
    }

    private void initViewAction(View view) {
        // Registers this fragment as the click handler for the search, zoom, map type, my-location
        // and panel controls. onClick tells them apart by view id.
        ImageView imgSearch = (ImageView) view.findViewById(R.id.iv_search_maps);
        ImageView imgZoomIn = (ImageView) view.findViewById(R.id.iv_zoom_in_maps);
        ImageView imgZoomOut = (ImageView) view.findViewById(R.id.iv_zoom_out_maps);
        ImageView imgType = (ImageView) view.findViewById(R.id.iv_type_map);
        ImageView imgLocation = (ImageView) view.findViewById(R.id.iv_location_map);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_show_title);
        imgSearch.setOnClickListener(this);
        imgZoomIn.setOnClickListener(this);
        imgZoomOut.setOnClickListener(this);
        imgType.setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
    }

    // Exponential smoothing of sensor values; the first reading is taken as is
    private float[] lowPass(float[] input, float[] output, float alpha) {
        // With alpha 0.3, each call moves every output component 30% of the way toward the new
        // reading: stored 9.0 and input 10.0 give 9.3. The output array is changed in place and
        // returned.
        if (output == null) {
            return input;
        }
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        // On API 23+ it runs checkPermission again and then enables the my-location layer. All
        // gestures end up enabled, including the rotation that onMapReady turned off before
        // calling this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    private void updateHanging(float azimuth) {
        try {
            TextView textView = this.txtHanding;
            // The cast truncates, so 359.9 is shown as "359°". The catch covers a txtHanding that
            // is not yet bound.
            textView.setText(((int) azimuth) + "°");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeCoordinate(float azimuth) {
        TextView textView = this.txtNumDirection;
        textView.setText("" + ((int) azimuth));
        // Shows the heading number and picks one of eight compass points. North covers 0 to under
        // 23 and above 337 to 360; each other point covers a band of about 45 degrees. For
        // example, 100 fails every test down to the 68–112 band and shows "°E", while 350 matches
        // North on the first test. Both return paths call updateHanging.
        if ((azimuth >= 0.0f && azimuth < 23.0f) || (azimuth <= 360.0f && azimuth > 337.0f)) {
            this.txtDirection.setText("°N");
        } else if (!(azimuth >= 293.0f && azimuth <= 337.0f)) {
            if (!(azimuth >= 248.0f && azimuth <= 292.0f)) {
                if (!(azimuth >= 203.0f && azimuth <= 247.0f)) {
                    if (!(azimuth >= 158.0f && azimuth <= 202.0f)) {
                        if (!(azimuth >= 113.0f && azimuth <= 157.0f)) {
                            if (!(azimuth >= 68.0f && azimuth <= 112.0f)) {
                                if (azimuth >= 23.0f && azimuth <= 67.0f) {
                                    this.txtDirection.setText("°NE");
                                }
                                updateHanging(azimuth);
                                return;
                            }
                            this.txtDirection.setText("°E");
                        } else {
                            this.txtDirection.setText("°SE");
                        }
                    } else {
                        this.txtDirection.setText("°S");
                    }
                } else {
                    this.txtDirection.setText("°SW");
                }
            } else {
                this.txtDirection.setText("°W");
            }
        } else {
            this.txtDirection.setText("°NW");
        }
        updateHanging(azimuth);
    }

    @SuppressLint({"MissingPermission"})
    public void getDeviceLocation() {
        // Reads the provider's last fix and stores it in location even when null, which the
        // my-location button checks. The first three non-null fixes recentre at zoom 14 while
        // countTimes goes from 0 to 3. From the fourth fix on, the camera recentres at the current
        // zoom. mMap must exist whenever a fix arrives, because it is used directly.
        this.mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                MapCompassFragment.this.location = location;
                if (location != null) {
                    MapCompassFragment.this.mCurrentLocation = location;
                    MapCompassFragment.this.currentLocation = location;
                    if (MapCompassFragment.this.countTimes > 2) {
                        MapCompassFragment.this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MapCompassFragment.this.mMap.getCameraPosition().zoom));
                    } else if (MapCompassFragment.this.countTimes == 0 || MapCompassFragment.this.countTimes == 1 || MapCompassFragment.this.countTimes == 2) {
                        MapCompassFragment.this.countTimes++;
                        MapCompassFragment.this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.0f));
                    }
                }
            }
        });
    }

    public void navigateRoad(double originLat, double originLong) {
        if (this.destination != null) {
            new StringBuilder().append(originLat).append(",").append(originLong);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the search overlay launched with code 113 from onClick. On success the place
        // name becomes the destination, and the origin is chosen the same way as in
        // onPlaceSelected. An error result only reads the status.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                this.edtDes.setText(Autocomplete.getPlaceFromIntent(data).getName());
                this.destination = this.edtDes.getText().toString();
                if (this.mOriginLat != 0.0d && this.mOriginLong != 0.0d) {
                    navigateRoad(this.mOriginLat, this.mOriginLong);
                } else {
                    navigateRoad(this.mLastLatitude, this.mLastLongitude);
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Runs whenever the camera settles and writes its target in three rows. Row 3 comes from
        // getFormattedLocationInDegree and row 1 from getFormattedLocationInDegree1. Row 2 is
        // plain decimal degrees with six places in the default locale, so 12.5 shows as
        // "12.500000°".
        Double latitude = this.mMap.getCameraPosition().target.latitude;
        Double longitude = this.mMap.getCameraPosition().target.longitude;
        String[] arrLatLng = MapString.getFormattedLocationInDegree(latitude, longitude);
        this.txtLat3.setText(arrLatLng[0]);
        this.txtLon3.setText(arrLatLng[1]);
        this.txtLat2.setText(String.format("%f°", new Object[]{latitude}));
        this.txtLon2.setText(String.format("%f°", new Object[]{longitude}));
        String[] arrLatLngShort = MapString.getFormattedLocationInDegree1(latitude, longitude);
        this.txtLat1.setText(arrLatLngShort[0]);
        this.txtLon1.setText(arrLatLngShort[1]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sms :
                if (this.mMap != null) {
                    LatLng loc = this.mMap.getCameraPosition().target;
                    // Coordinates are formatted with Locale.US to six decimals, for example
                    // 10.500000, which the comma replacement leaves unchanged. The SMS app opens
                    // with the place URL as the message body and no recipient.
                    String gmmIntentUri = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", new Object[]{String.format(Locale.US, "%f", new Object[]{Double.valueOf(loc.latitude)}).replace(",", "."), String.format(Locale.US, "%f", new Object[]{Double.valueOf(loc.longitude)}).replace(",", ".")});
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    smsIntent.putExtra("sms_body", gmmIntentUri);
                    startActivity(smsIntent);
                    return;
                }
                return;
            case R.id.iv_location_map :
                // A new TrackerGPS is made on every tap. Recentring also needs both the map and a
                // location from an earlier getDeviceLocation; without them the tap only replaces
                // the tracker.
                this.transformLocationMaps = new TrackerGPS(getActivity());
                if (this.mMap != null && this.location != null) {
                    try {
                        getDeviceLocation();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
            case R.id.iv_search_maps :
                // Opens the full-screen place search. Its answer returns to onActivityResult with
                // code 113.
                startActivityForResult(new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, Arrays.asList(new Place.Field[]{Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG})).build(getActivity()), 113);
                return;
            case R.id.iv_share_map :
                try {
                    if (this.mMap != null) {
                        LatLng loc = this.mMap.getCameraPosition().target;
                        // Builds the same URL as the SMS case and sends it as plain text through a
                        // chooser.
                        String gmmIntentUri = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", new Object[]{String.format(Locale.US, "%f", new Object[]{Double.valueOf(loc.latitude)}).replace(",", "."), String.format(Locale.US, "%f", new Object[]{Double.valueOf(loc.longitude)}).replace(",", ".")});
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, gmmIntentUri);
                        sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_location));
                        startActivity(sendIntent);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case R.id.iv_type_map :
                if (this.mMap != null) {
                    // Cycles the map type 1 → 4 → 2 → 3 → 1. Any other value leaves the type
                    // unchanged.
                    int mapType = this.mMap.getMapType();
                    if (mapType == 1) {
                        this.mMap.setMapType(4);
                        return;
                    } else if (mapType == 2) {
                        this.mMap.setMapType(3);
                        return;
                    } else if (mapType == 3) {
                        this.mMap.setMapType(1);
                        return;
                    } else if (mapType == 4) {
                        this.mMap.setMapType(2);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case R.id.iv_zoom_in_maps :
                try {
                    if (this.mMap != null) {
                        this.mMap.animateCamera(CameraUpdateFactory.zoomIn());
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            case R.id.iv_zoom_out_maps :
                try {
                    if (this.mMap != null) {
                        this.mMap.animateCamera(CameraUpdateFactory.zoomOut());
                        return;
                    }
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
            case R.id.rl_show_title :
                // Toggles the panel and swaps the icon to match its new state.
                if (this.mLinearLayout.isShown()) {
                    this.mLinearLayout.setVisibility(View.GONE);
                    this.ivShowToolbar.setImageResource(R.drawable.ic_expand);
                    return;
                }
                this.mLinearLayout.setVisibility(View.VISIBLE);
                this.ivShowToolbar.setImageResource(R.drawable.ic_collasse);
                return;
            default :
                return;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_coordinate, menu);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Precondition: mLastKnownLocation must already be set by the last-fix lookup in
        // onMapReady, because the fix is copied into it with set. Once the computed declination is
        // non-zero, onRotate stops turning the camera.
        if (location != null) {
            this.mLastKnownLocation.set(location);
            this.mLastLatitude = location.getLatitude();
            this.mLastLongitude = location.getLongitude();
            this.mLastLatLng = new LatLng(this.mLastLatitude, this.mLastLongitude);
            this.mDeclination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis()).getDeclination();
        }
    }

    @Override
    public void onMyLocationClick(Location location) {
        // Tapping the my-location dot makes its position the latest one. That position is used as
        // the route origin whenever mOriginLat or mOriginLong is zero.
        if (location != null) {
            this.mLastLatitude = location.getLatitude();
            this.mLastLongitude = location.getLongitude();
            this.mLastLatLng = new LatLng(this.mLastLatitude, this.mLastLongitude);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each one counts as handled here. Only action_type_map
        // opens the coordinate dialog.
        if (item.getItemId() == R.id.action_type_map) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_detail_coordinate, null));
            builder.create().show();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also pauses the map fragment directly and stops sensor updates, which onResume restarts.
        if (this.mMapFragment != null) {
            this.mMapFragment.onPause();
        }
        if (this.sensorListenerMaps != null) {
            this.sensorListenerMaps.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clock thread and the location updates started for this fragment end with it.
        this.thread.interrupt();
        this.mFusedLocationProviderClient.removeLocationUpdates(this.locationCallback);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the permission prompt is interrupted, skips the map
        // reload.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 100 and 123 (checkPermission) reload the map after a grant. The request
        // made with code 1 goes to the activity and does not reach this branch.
        if (!((requestCode != REQUEST_ID_ACCESS_COURSE_FINE_LOCATION && requestCode != 123) || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || this.mMapFragment == null)) {
            this.mMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Camera position and last known location are saved under KEY_CAMERA_POSITION and
        // KEY_LOCATION only once the map exists.
        if (this.mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, this.mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, this.mLastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer readings move the ball.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The clone gives lowPass its own array. On the first reading that array becomes
            // mGravity itself, and later calls change it in place.
            this.mGravity = lowPass((float[]) event.values.clone(), this.mGravity, 0.3f);
            getInclinations();
            // The ball moves to the negated offsets, so X = -60 and Y = 24 slide it to (60, -24)
            // over 210 ms. The next slide then starts from that point.
            animate(this.ivBall, new double[]{this.startInclinationX, this.startInclinationY}, new double[]{-this.currentInclinationX, -this.currentInclinationY}, 210);
            this.startInclinationX = -this.currentInclinationX;
            this.startInclinationY = -this.currentInclinationY;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void updateMagnetic(double magValue) {
    }

    @Override
    public void updateRoll(double inclinationX, double inclinationY) {
    }
}
