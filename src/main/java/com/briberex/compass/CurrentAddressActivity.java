/*
 * Shows the device's position on a map screen with latitude, longitude and an address, and lets
 * the user copy the address or share the map's centre as a place link. onCreate binds the views,
 * asks for fine location if needed, and requests the map from the fragment asynchronously. Once
 * permission is granted, initData fills the text fields from a TrackerGPS fix. onMapReady
 * configures the map, may ask the user to enable location settings, and moves the camera to the
 * last known fix. Four buttons pick the map type, which is stored in shared preferences and
 * reapplied by the next map setup.
 */
package com.briberex.compass;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Implements OnMapReadyCallback so initView can pass the activity itself to getMapAsync.
 * View.OnClickListener serves only the copy and share icons; the four map-type buttons get their
 * own anonymous listeners in onCreate.
 */
public class CurrentAddressActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    private ArrayList<Object> apps;
    private ArrayList<Object> appsInster;
    private SharedPreferences.Editor editor;
    /**
     * Created anew on every onMapReady call and used only for the canGetLocation test that decides
     * whether the location-settings check runs.
     */
    private TrackerGPS gpsTracker;
    private ImageView imgCpy;
    private ImageView imgShare;
    private boolean isShowAds;
    private boolean isType;
    /**
     * Created once in onCreate, before checkPermission, because initData reads its fix to fill the
     * coordinate and address fields.
     */
    private TrackerGPS mCheckLocation;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Null until onMapReady runs. Every use outside that method, in the share handler, the
     * map-type listeners and the permission result, checks for null first.
     */
    public GoogleMap mMap;
    private SettingsClient mSettingsClient;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    /**
     * The copy handler reads this text back, so whatever setText last wrote is what reaches the
     * clipboard.
     */
    public TextView tvAddress;
    private TextView tvHybrid;
    public TextView tvLat;
    public TextView tvLon;
    private TextView tvNormal;
    private TextView tvSatellite;
    private TextView tvTerrain;
    /**
     * Holds a GoogleMap map-type constant: 1 normal, 2 satellite, 3 terrain, 4 hybrid. onCreate
     * overwrites it from preferences, and onMapReady passes it straight to setMapType.
     */
    private int typeMap = 4;

    /**
     * Request code passed to startResolutionForResult, so the settings dialog's outcome comes back
     * to the activity tagged with 214.
     */
    private final int REQUEST_CHECK_SETTINGS = 214;

    private void createLocationRequest() {
        // Both intervals are in milliseconds, so 2000L means two seconds.
        new LocationRequest().setInterval(2000L).setFastestInterval(2000L);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because the later camera callback and the map-type listeners reach the map
        // only through this field.
        this.mMap = googleMap;
        // canGetLocation is tested on a fresh tracker. Only when it reports false does the
        // settings check below run; otherwise the method goes straight to map setup.
        gpsTracker = new TrackerGPS(this);
        if (!this.gpsTracker.canGetLocation()) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Builds a high-accuracy settings request with setAlwaysShow(true), asking the
            // settings dialog to present location as needed for the app to continue.
            this.mLocationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build();
            this.mSettingsClient = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> settingsTask = this.mSettingsClient.checkLocationSettings(this.mLocationSettingsRequest);
            // Callbacks run on the main thread, which startResolutionForResult needs because it
            // starts an activity from this screen.
            Executor executor = TaskExecutors.MAIN_THREAD;
            // When the device settings already satisfy the request, nothing more happens here.
            settingsTask.addOnSuccessListener(executor, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse response) {
                }
            });
            settingsTask.addOnFailureListener(executor, new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    // Dispatches on the status code. RESOLUTION_REQUIRED shows the system dialog,
                    // SETTINGS_CHANGE_UNAVAILABLE is only logged, and any other code returns
                    // silently.
                    int statusCode = ((ApiException) exc).getStatusCode();
                    if (statusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        if (statusCode != LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                            return;
                        }
                        Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                        return;
                    }
                    // The resolvable exception carries the intent for the system's enable-location
                    // dialog, which reports back under REQUEST_CHECK_SETTINGS.
                    try {
                        ((ResolvableApiException) exc).startResolutionForResult(CurrentAddressActivity.this, CurrentAddressActivity.this.REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e("GPS", "Unable to execute request.");
                    }
                }
            });
            // A cancelled check is only logged, and map setup below continues regardless.
            settingsTask.addOnCanceledListener(executor, new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.e("GPS", "checkLocationSettings -> onCanceled");
                }
            });
        }
        createLocationRequest();
        // Applies the stored type directly. With nothing saved, typeMap is 4, so the map opens in
        // hybrid mode.
        this.mMap.setMapType(this.typeMap);
        this.mMap.getUiSettings().setZoomControlsEnabled(true);
        // Either the fine or the coarse permission is
        // enough for this branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // These calls need a location permission, which is why they sit inside the permission
            // branch.
            this.mMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.mMap.setMyLocationEnabled(true);
            // The listener is registered with the activity, so Play services drops it once the
            // activity stops, and a late fix cannot move a map on a screen that is gone.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can deliver null, for example when no fix is cached yet. The
                    // camera then stays where it is.
                    if (location != null) {
                        CurrentAddressActivity.this.isShowAds = true;
                        // The camera centres on the fix at zoom 12, with tilt 0 and bearing 0,
                        // giving a flat, north-up view.
                        CurrentAddressActivity.this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 12.0f, 0.0f, 0.0f)));
                    }
                }
            });
            // With permission already held, the request below is skipped.
            return;
        }
        // Without either permission, the method stops when both rationale checks report true. Otherwise it
        // asks for fine location under request code 100.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        // Nothing in onRequestPermissionsResult handles code 100. Its result only reaches the
        // superclass, and the map is set up again only through the code 123 path.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    /**
     * Runs from onCreate before the map is requested, so the text fields can be filled
     * independently of the map.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Uses the framework requestPermissions with code 123. onRequestPermissionsResult
            // matches that code to call initData and redo the map setup.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        } else {
            // Below API 23, permissions are granted at install time, so the fields are filled
            // right away.
            initData();
        }
    }

    /**
     * Places the address on the clipboard as plain text with the label "text".
     */
    private void copyText(String text) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Fills the fields only when the tracker returns a non-null location; with no fix, the fields
     * keep their layout values.
     */
    private void initData() {
        Location location = this.mCheckLocation.getLocation();
        if (location == null || this.mCheckLocation.getLocation() == null) {
            return;
        }
        // Passes the location already fetched, so the fields show the same fix the null test
        // checked.
        setText(location);
    }

    private void initView() {
        // The map arrives later through onMapReady. If the fragment is absent from the layout,
        // onMapReady is never called and mMap stays null.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fr_map);
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Formats the fix into the three text views. A null location leaves them unchanged.
     */
    private void setText(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Element 0 of the returned array goes to the latitude field and element 1 to the
            // longitude field.
            String[] formattedLocationInDegree = MapString.getFormattedLocationInDegree(latLng.latitude, latLng.longitude);
            this.tvLat.setText(formattedLocationInDegree[0]);
            this.tvLon.setText(formattedLocationInDegree[1]);
            // The address text comes from Constant for the same LatLng used in the coordinate
            // fields.
            this.tvAddress.setText(new Constant(this).getLocationNameCompass(latLng));
        }
    }

    @Override
    public void onClick(View view) {

        // Handles only the copy and share icons. Any other id does nothing.
        int id = view.getId();
        if (id != R.id.img_cpy) {
            if (id == R.id.img_share) {
                try {
                    if (this.mMap != null) {
                        // The shared position is read from the map's camera, not from the fix
                        // shown in tvLat and tvLon, so the two can differ.
                        LatLng latLng = this.mMap.getCameraPosition().target;
                        // Formats each coordinate with six decimals under Locale.US. For example,
                        // latitude 48.8584 and longitude 2.2945 give a path ending in
                        // /place/48.858400,2.294500.
                        String shareBody = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", String.format(Locale.US, "%f", latLng.latitude).replace(",", "."), String.format(Locale.US, "%f", latLng.longitude).replace(",", "."));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // Wraps the send intent in a chooser titled with the share_location
                        // string, so the user picks the receiving app.
                        startActivity(Intent.createChooser(intent, getString(R.string.share_location)));
                    }
                } catch (Exception e) {
                    // Any exception while building or starting the share is printed, and the click
                    // has no other effect.
                    e.printStackTrace();
                }
            }
        } else if (!"".equals(this.tvAddress.getText().toString())) {
            // Copies only when the address field is non-empty, then confirms with a long toast.
            copyText(this.tvAddress.getText().toString());
            Toast.makeText(this, "You copied the address to the clipboard", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every findViewById below depends on this layout, so it has to be set first.
        setContentView(R.layout.fragment_my_address);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Shows the up arrow. onOptionsItemSelected turns its android.R.id.home click into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        this.apps = new ArrayList<>();
        this.appsInster = new ArrayList<>();
        // Mode 0 is MODE_PRIVATE. The same file holds the TYPE_MAP3 key read below.
        this.sharedPreferences = getSharedPreferences("RATE_DIGITAL_COMPASS", 0);
        // One editor is kept in a field and reused by all four map-type listeners, each of which
        // commits its own change.
        this.editor = this.sharedPreferences.edit();
        this.tvAddress = (TextView) findViewById(R.id.tv_address_location);
        this.tvLat = (TextView) findViewById(R.id.txt_address_lat);
        this.tvLon = (TextView) findViewById(R.id.txt_address_long);
        this.imgCpy = (ImageView) findViewById(R.id.img_cpy);
        this.imgShare = (ImageView) findViewById(R.id.img_share);
        this.mCheckLocation = new TrackerGPS(this);
        this.imgCpy.setOnClickListener(this);
        this.imgShare.setOnClickListener(this);
        // Runs before initView, so the fields can fill and the permission prompt can appear before
        // the map is ready.
        checkPermission();
        initView();
        this.tvHybrid = (TextView) findViewById(R.id.tv_hydrid);
        this.tvTerrain = (TextView) findViewById(R.id.tv_terrain);
        this.tvNormal = (TextView) findViewById(R.id.tv_normal);
        this.tvSatellite = (TextView) findViewById(R.id.tv_satallite);
        // Falls back to the current field value, 4, when nothing has been saved yet.
        this.typeMap = this.sharedPreferences.getInt("TYPE_MAP3", this.typeMap);
        int savedType = this.typeMap;
        // Highlights the button that matches the saved type. A value outside 1 to 4 leaves all
        // four buttons with their layout styles.
        if (savedType == 4) {
            this.tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            this.tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.white));
            this.tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (savedType == 1) {
            this.tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvNormal.setTextColor(ContextCompat.getColor(this, R.color.white));
            this.tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            this.tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        } else if (savedType == 2) {
            this.tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.white));
            this.tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
        } else if (savedType == 3) {
            this.tvHybrid.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvHybrid.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvTerrain.setTextColor(ContextCompat.getColor(this, R.color.white));
            this.tvTerrain.setBackground(ContextCompat.getDrawable(this, R.drawable.rec_btn_selected));
            this.tvNormal.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvNormal.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
            this.tvSatellite.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            this.tvSatellite.setBackground(ContextCompat.getDrawable(this, R.drawable.reg_normal_btn));
        }
        // Each of the four listeners follows the same steps: highlight its own button, reset the
        // other three, apply its map type if the map exists, then save the matching number under
        // TYPE_MAP3.
        this.tvHybrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentAddressActivity.this.tvHybrid.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.rec_btn_selected));
                CurrentAddressActivity.this.tvHybrid.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.white));
                CurrentAddressActivity.this.tvTerrain.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvNormal.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvNormal.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvSatellite.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvSatellite.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                // Before onMapReady, mMap is null. The saved number is then applied by
                // setMapType(typeMap) once the map arrives.
                GoogleMap map = CurrentAddressActivity.this.mMap;
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                CurrentAddressActivity.this.typeMap = 4;
                CurrentAddressActivity.this.editor.putInt("TYPE_MAP3", CurrentAddressActivity.this.typeMap);
                // commit writes synchronously, so the choice is on disk before the click handler
                // returns.
                CurrentAddressActivity.this.editor.commit();
            }
        });
        // Normal map, value 1, using the same steps as the hybrid listener.
        this.tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentAddressActivity.this.tvHybrid.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvHybrid.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvNormal.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.white));
                CurrentAddressActivity.this.tvNormal.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.rec_btn_selected));
                CurrentAddressActivity.this.tvSatellite.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvSatellite.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                GoogleMap map = CurrentAddressActivity.this.mMap;
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                CurrentAddressActivity.this.typeMap = 1;
                CurrentAddressActivity.this.editor.putInt("TYPE_MAP3", CurrentAddressActivity.this.typeMap);
                CurrentAddressActivity.this.editor.commit();
            }
        });
        // Satellite map, value 2, using the same steps as the hybrid listener.
        this.tvSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentAddressActivity.this.tvHybrid.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvHybrid.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvNormal.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvNormal.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvSatellite.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.white));
                CurrentAddressActivity.this.tvSatellite.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.rec_btn_selected));
                GoogleMap map = CurrentAddressActivity.this.mMap;
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                CurrentAddressActivity.this.typeMap = 2;
                CurrentAddressActivity.this.editor.putInt("TYPE_MAP3", CurrentAddressActivity.this.typeMap);
                CurrentAddressActivity.this.editor.commit();
            }
        });
        // Terrain map, value 3, using the same steps as the hybrid listener.
        this.tvTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentAddressActivity.this.tvHybrid.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvHybrid.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvTerrain.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.white));
                CurrentAddressActivity.this.tvTerrain.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.rec_btn_selected));
                CurrentAddressActivity.this.tvNormal.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvNormal.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                CurrentAddressActivity.this.tvSatellite.setTextColor(ContextCompat.getColor(CurrentAddressActivity.this.getApplicationContext(), R.color.black_color));
                CurrentAddressActivity.this.tvSatellite.setBackground(ContextCompat.getDrawable(CurrentAddressActivity.this.getApplicationContext(), R.drawable.reg_normal_btn));
                GoogleMap map = CurrentAddressActivity.this.mMap;
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                CurrentAddressActivity.this.typeMap = 3;
                CurrentAddressActivity.this.editor.putInt("TYPE_MAP3", CurrentAddressActivity.this.typeMap);
                CurrentAddressActivity.this.editor.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only delegates. The map fragment follows the activity's lifecycle on its own.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item ever falls through to the superclass.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 123, from checkPermission, is handled here.
        if (requestCode == 123) {
            // A single permission is requested, so this normally runs once. A denial shows a
            // toast, and a grant fills the fields and redoes the map setup.
            for (int grantResult : grantResults) {
                if (grantResults.length <= 0 || grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "The app was not allowed to access your location,please grant its ", Toast.LENGTH_SHORT).show();
                } else {
                    // Runs first, so the fields show the fix even if the map is not ready yet.
                    initData();
                    // Re-runs the whole map setup so the permission-gated branch now takes effect.
                    // The settings check runs again too.
                    // A map that is not ready yet runs the setup itself once it is.
                    if (this.mMap != null) {
                        onMapReady(this.mMap);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Only delegates to the superclass. Location and map work starts from onCreate and
        // onMapReady, not from resume.
        super.onResume();
    }
}
