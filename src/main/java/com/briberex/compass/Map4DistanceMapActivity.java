/*
 * Lets the user measure on a Google map with two kinds of geometry: a stack of trace points with
 * markers and segment lines (addPoint, removeLast, clearAll), and an EditPolyline editor whose
 * data-change callback recomputes polylineLength, polygonArea and distance for the labels. init
 * wires the map-type buttons, search box, bottom menu and editor tools, then requests the map;
 * onMapReady installs the map listeners, starts the editor and replays any state restored before
 * the map existed. Location comes from a GoogleApiClient built on demand once permission is
 * granted, with fused updates every two seconds feeding mLastLocation. Map type, metric flag, unit
 * choice and the last camera position are kept in the RATE_AREA_DISTANCE and settings preference
 * files.
 */
package com.briberex.compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;
import app.compass.CompassSnapshot;
import app.geo.Coord2D;
import app.geo.Unit;
import app.geo.UnitPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The activity is its own map-ready, API-client connection and location listener, so every
 * callback below runs on this instance and shares its fields. addPoint, clearAll and the
 * moveCamera methods use mMap without a null check, so they may only run after onMapReady has set
 * it.
 */
public class Map4DistanceMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    /**
     * Black at alpha 128 of 255, so trace segments are half transparent.
     */
    private static final int COLOR_LINE = Color.argb(128, 0, 0, 0);
    private static final int COLOR_POINT = Color.argb(128, 255, 0, 0);
    private static final float LINE_WIDTH = 5;
    /**
     * Not final. MeasureTypeClickListener only moves to ELEVATION when this flag is true and
     * elevation is available.
     */
    private static boolean PRO_VERSION = false;
    /**
     * The icon shared by every trace marker. onMapReady creates it before any point is drawn, and
     * because it is static it outlives this activity instance.
     */
    private static BitmapDescriptor marker;
    /**
     * Read from the settings file in init, put back from the saved bundle in
     * onRestoreInstanceState, and flipped by the metric checkbox in the unit panel.
     */
    public static boolean isMetric;
    /**
     * The three stacks move together. Each trace point has one marker, and each pair of
     * consecutive trace points has one line. For example, three points give three markers and two
     * lines, so lines always holds one fewer entry than trace once trace is non-empty.
     */
    private final Stack<Polyline> lines = new Stack<>();
    private final Stack<Marker> points = new Stack<>();
    private final Stack<LatLng> trace = new Stack<>();
    private FrameLayout editor_container;
    private LinearLayout llArea, llDistance, llUnit, llElevation, llShare;
    private TextView tvErea, tvDistance, tvUnit, tvElevation, tvShare, txt_area;
    private ImageView imgArea, imgDistance, imgUnit, imgElevation, imgShare, btnSavePoint, btnPointList;
    private TextView txt_pname;
    /**
     * Running sum in meters of the segment lengths along trace. It is kept by addPoint and
     * removeLast and reset by clearAll.
     * Each edit in the editor sets it to the editor's length, which the unit panel lists.
     */
    private float distance;
    /**
     * Null until onMapReady. The button handlers in init check it because they can be tapped
     * before the map arrives.
     */
    private GoogleMap mMap;
    private Toolbar toolbar;
    private ImageView imgBack;
    private TextView valueTv;
    private ImageView imgHybrid, imgSatellite, imgTerrain, imgNormal;
    private CustomEditText etSearch;
    private GoogleApiClient mGoogleApiClient;
    public LocationManager locationManager;
    /**
     * Kept when a permission request is started, so onRequestPermissionsResult can hand the same
     * callback to getCurrentLocation once access is granted.
     */
    private CallbackLocation lastCallbackLocation;
    /**
     * Null until init ends with changeType(DISTANCE). refreshLabel treats null and ELEVATION the
     * same as DISTANCE.
     */
    private MeasureType type;
    /**
     * The request code that onRequestPermissionsResult matches against before handling the grant
     * result itself.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    /**
     * If the tracker reports that it cannot get a location, init runs createLocationRequest, which
     * may open the system resolution dialog.
     */
    private TrackerGPS gpsTracker;
    private LinearLayout llDelete, llUndo, llSelect, llDetailTool, llDetailMoreShare;
    private TextView tvChoose;
    private int selected = 0;
    private boolean isType;
    private ImageView imgSave, imgSaveShare, imgLoad;
    private boolean isLoad = true,isLoad3=true;
    /**
     * Uses Google map-type ints, which the buttons set to 1 normal, 2 satellite, 3 terrain and 4
     * hybrid. The default 4 applies until a value is stored under TYPE_MAP3.
     */
    private int typeMap = 4;
    /**
     * The RATE_AREA_DISTANCE file holds TYPE_MAP3 and TYPE_DISTANCE_UNIT. The single editor below
     * is shared by all handlers, and each write is followed by commit, which writes synchronously.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Its addItem result is treated as success when it is above -1.
     */
    private DBAdapter dbAdapter;

    /**
     * The newest fix from onLocationChanged. It is null until the first update, so the save-point
     * button does nothing before then.
     */
    private Location mLastLocation;

    /**
     * Cleared the first time onLocationChanged moves the camera, so automatic centering from
     * location updates happens at most once per activity instance.
     */
    private boolean isFlag = true;
    /**
     * Both formatters are static, take the default locale when the class loads, and are shared by
     * every instance. init sets them to 0 and 2 fraction digits on each create.
     */
    private static final NumberFormat formatter_no_dec = NumberFormat.getInstance(Locale.getDefault());
    public static final NumberFormat decimalFormatter = NumberFormat.getInstance(Locale.getDefault());
    /**
     * Used as the left map padding when the navigation bar sits on the right.
     */
    private int drawerSize;
    /**
     * init fills these three values on API 19 and later, and onMapReady reads them to pad the map
     * clear of the status and navigation bars.
     */
    private boolean navBarOnRight;
    private int statusbar;
    private int navBarHeight;
    /**
     * Toggled by the current-location menu item to switch the map's my-location layer on and off.
     */
    private boolean isShowCurrent;
    private boolean isShow;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu has been created.
     */
    private MenuItem typeMapItem;
    private LinearLayout llDistanceUnit, llDetailSave, llMetricUnit, llDetailShare, llDetailLoadArea;
    /**
     * Built in onConnected each time the client connects.
     */
    public LocationRequest mLocationRequest;
    /**
     * The active editor. startEdit replaces it, and it stays null when the activity was launched
     * with ACTION_VIEW, because onMapReady skips startEdit on that path.
     */
    public EditableView editView = null;
    /**
     * Both are set only by the editor's data-change callback, in meters and square meters. The
     * main label reads them, not the trace stack.
     */
    private double polylineLength;
    private double polygonArea;
    /**
     * Linear and square display units, loaded by loadConfig. They must be set before any label
     * update, which is why init calls loadConfig before refreshLabel.
     */
    private Unit pUnit, sUnit;
    private CountDownTimer waitTimer2;
    private CountDownTimer waitTimer3;
    private Polygon areaOverlay;
    private Pair<Float, Float> altitude;
    /**
     * startEdit removes the shapes in these lists from the map through removeAllPoly and then
     * empties both lists.
     */
    private List<Polygon> mPolygonList = new ArrayList<>();
    private List<Polyline> mPolylineList = new ArrayList<>();
    /**
     * State restored before the map was ready; onMapReady puts its trace and camera on the map.
     */
    private Bundle restoredState;

    /**
     * MeasureTypeClickListener cycles through these types. The label shows area only for AREA.
     */
    public enum MeasureType {DISTANCE, AREA, ELEVATION}

    /**
     * Request code for the location-settings resolution dialog; onActivityResult retries the
     * location fetch when it comes back.
     */
    private final int REQUEST_CHECK_SETTINGS = 214;

    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A BadParcelableException while restoring the saved state is swallowed, so init still
        // builds the screen.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException e) {
        }
        init();
    }

    /**
     * The marker is flat, so it lies on the map surface and turns with it, and its anchor is the
     * center of the icon, so the icon sits centered on the point. It needs both mMap and the
     * static icon, which onMapReady sets.
     */
    private Marker drawMarker(LatLng point) {
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.flat(true);
        options.anchor(0.5f, 0.5f);
        options.icon(marker);

        return mMap.addMarker(options);
    }

    /**
     * The order of steps matters. The views are found before their listeners are set. valueTv is
     * assigned before the first refreshLabel. getMapAsync starts the map, and onMapReady runs
     * later.
     */
    private void init() {
        setContentView(R.layout.activity_map_map4distance);

        sharedPreferences = getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
        loadConfig();
        imgHybrid = (ImageView) findViewById(R.id.img_hydrid);
        imgTerrain = (ImageView) findViewById(R.id.img_terrain);
        imgNormal = (ImageView) findViewById(R.id.img_normal);
        imgSatellite = (ImageView) findViewById(R.id.img_satallite);
        // The stored map type is read before the buttons are highlighted. A stored value outside 1
        // to 4 leaves every button in its normal background.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        if (typeMap == 4) {
            imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
            imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
        } else if (typeMap == 1) {
            imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
            imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
        } else if (typeMap == 2) {
            imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
        } else if (typeMap == 3) {
            imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
            imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
            imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
        }
        // Each map-type button highlights itself, resets the other three, applies the type if the
        // map already exists, and stores the type under TYPE_MAP3. A type chosen before the map is
        // ready is applied by onMapReady through typeMap.
        imgHybrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
                imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                typeMap = 4;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });

        imgNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
                imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                typeMap = 1;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        imgSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                typeMap = 2;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });

        imgTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgHybrid.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgTerrain.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.rec_btn_selected));
                imgNormal.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                imgSatellite.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.reg_normal_btn));
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                typeMap = 3;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });

        llDelete = (LinearLayout) findViewById(R.id.ll_delete);
        llUndo = (LinearLayout) findViewById(R.id.ll_undo);
        llSelect = (LinearLayout) findViewById(R.id.ll_select);
        llDetailTool = (LinearLayout) findViewById(R.id.ll_detail_tool);
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        tvChoose.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.cl_menu_street));
        tvChoose.setVisibility(View.GONE);
        llDetailTool.setVisibility(View.GONE);
        // Undo is forwarded to the editor, and any exception it throws is dropped. The selection
        // row is hidden again afterwards.
        llUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editView != null) {
                    isType = false;
                    try {
                        editView.undo();
                    } catch (Exception e) {
                    }
                    tvChoose.setVisibility(View.GONE);
                    llDetailTool.setVisibility(View.GONE);
                }
            }
        });
        // Each tap moves the editor's selection to the next point and shows its coordinate as
        // latitude, a comma, then longitude, using Double's default text. For example, 48.8584 and
        // 2.2945 give "48.8584,2.2945". Exceptions from the editor are ignored.
        llSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editView == null)
                    return;
                if (mMap == null)
                    return;
                try {
                    isType = false;
                    editView.selectNext();
                    tvChoose.setVisibility(View.VISIBLE);
                    llDetailTool.setVisibility(View.VISIBLE);
                    LatLng selected = editView.getLatLongiSelected();
                    if (selected != null) {
                        String point = selected.latitude + "," + selected.longitude;
                        tvChoose.setText(point);
                    }
                } catch (Exception e) {
                }
            }
        });

        dbAdapter = new DBAdapter(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imgBack = (ImageView) toolbar.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etSearch = (CustomEditText) toolbar.findViewById(R.id.et_search);

        // Only the right-hand drawable searches. Its text is trimmed, and a blank entry does
        // nothing. Otherwise a geocoding task starts and the keyboard is hidden.
        etSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        String str = etSearch.getText().toString().trim();
                        if (str != null && !str.equals("")) {
                            new Geocoder4Asyntask(Map4DistanceMapActivity.this).execute(new String[]{str});
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(Map4DistanceMapActivity.this.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        break;
                    default:
                        break;
                }
            }

        });
        // Any editor action with non-blank text starts the same geocoding. The blank check uses
        // the trimmed text, while the task receives the view's text as typed. Returning true
        // consumes the action in every case.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String str = etSearch.getText().toString().trim();
                if (str != null && !str.equals("")) {
                    new Geocoder4Asyntask(Map4DistanceMapActivity.this).execute(new String[]{view.getText().toString()});
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Map4DistanceMapActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return true;
            }
        });
        editor_container = (FrameLayout) findViewById(R.id.editor_area);
        txt_pname = (TextView) findViewById(R.id.point_name);
        txt_area = (TextView) findViewById(R.id.txt_area);
        txt_area.setVisibility(View.GONE);
        tvErea = (TextView) findViewById(R.id.tv_area);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvElevation = (TextView) findViewById(R.id.tv_elevation);
        tvShare = (TextView) findViewById(R.id.tv_share);

        imgArea = (ImageView) findViewById(R.id.img_area);
        imgDistance = (ImageView) findViewById(R.id.img_distance);
        imgUnit = (ImageView) findViewById(R.id.img_unit);
        imgElevation = (ImageView) findViewById(R.id.img_elevation);
        imgShare = (ImageView) findViewById(R.id.img_share);

        llArea = (LinearLayout) findViewById(R.id.ll_area);
        llDistanceUnit = (LinearLayout) findViewById(R.id.ll_detail_unit);
        llMetricUnit = (LinearLayout) findViewById(R.id.ll_metric_unit);
        llDetailSave = (LinearLayout) findViewById(R.id.ll_save);
        llDetailLoadArea = (LinearLayout) findViewById(R.id.ll_load_area);
        llDetailShare = (LinearLayout) findViewById(R.id.ll_detail_share);
        llDetailMoreShare = (LinearLayout) findViewById(R.id.ll_more_share);
        llDetailMoreShare.setVisibility(View.GONE);
        llDistanceUnit.setVisibility(View.GONE);
        llMetricUnit.setVisibility(View.GONE);

        btnSavePoint = (ImageView) findViewById(R.id.btn_save_point);
        btnPointList = (ImageView) findViewById(R.id.btn_point_list);
        btnPointList.setVisibility(View.GONE);
        btnPointList.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));

        // Stores the latest fix as two decimal strings. Without a fix nothing is saved, and the
        // toast appears only when addItem reports a row index of 0 or more.
        btnSavePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastLocation != null) {
                    double lat = mLastLocation.getLatitude();
                    double lon = mLastLocation.getLongitude();
                    if (dbAdapter.addItem(String.valueOf(lat), String.valueOf(lon)) > -1)
                        Toast.makeText(getApplicationContext(), "Add " + lat + "," + lon, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnPointList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        imgSave = (ImageView) findViewById(R.id.img_save);
        imgSaveShare = (ImageView) findViewById(R.id.img_dt_share);
        imgLoad = (ImageView) findViewById(R.id.img_load);
        imgSave.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
        imgSaveShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
        imgLoad.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
        // Switches the measurement to AREA and makes the area entry the only highlighted item in
        // the bottom menu. It also closes the share and unit panels.
        llArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType(MeasureType.AREA);
                llDetailMoreShare.setVisibility(View.GONE);
                tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
                imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);
                tvDistance.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvElevation.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvShare.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
                imgDistance.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgUnit.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgElevation.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgShare.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
            }
        });
        tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
        imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
        imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
        llDistance = (LinearLayout) findViewById(R.id.ll_distance);
        // Switches the measurement to DISTANCE, with the same menu highlighting and panel closing
        // as the area entry.
        llDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDetailMoreShare.setVisibility(View.GONE);
                changeType(MeasureType.DISTANCE);

                tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);
                tvDistance.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
                imgDistance.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));

                tvUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvElevation.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvShare.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgDistance.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
                imgUnit.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgElevation.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgShare.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
            }
        });
        llUnit = (LinearLayout) findViewById(R.id.ll_unit);
        // Opens the unit panel, which lists the current distance and area in several units. The
        // values are computed once when the panel opens and do not follow later edits until it is
        // opened again.
        llUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDetailMoreShare.setVisibility(View.GONE);
                final CheckBox checkBox = (CheckBox) findViewById(R.id.metric);
                checkBox.setChecked(isMetric);
                // A new listener replaces the previous one each time the panel opens. It flips the
                // static flag rather than copying isChecked, while the stored value is the box's
                // new state, and then the label is refreshed.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isMetric = !isMetric;
                        getSharedPreferences("settings", Activity.MODE_PRIVATE).edit()
                                .putBoolean("metric", isChecked).commit();
                        refreshLabel();
                    }
                });
                double lastArea = 0;
                // Calculator.area of the editor's points in square meters, 0 below three points.
                lastArea = polygonArea;
                final TextView distanceUnit = (TextView) findViewById(R.id.distance_unit);
                final TextView area = (TextView) findViewById(R.id.area);


                final ImageView close = (ImageView) findViewById(R.id.img_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        llMetricUnit.setVisibility(View.GONE);
                        llDistanceUnit.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                    }
                });

                llMetricUnit.setVisibility(View.VISIBLE);
                llDistanceUnit.setVisibility(View.VISIBLE);

                checkBox.setVisibility(View.VISIBLE);
                // distance is in meters. For example, 1609.344 m shows as 1,609.34 m, 1.61 km,
                // 5,280 ft, 1,760 yd, 1 mi and 0.87 nautical miles with the two-digit formatter in
                // a US locale. The blank line in the text separates the metric group from the
                // imperial one.
                String meters = decimalFormatter.format(Math.max(0f, (float) distance));
                String kilometer = decimalFormatter.format((float) distance / 1000f);
                String feet = decimalFormatter.format(Math.max(0f, (float) distance / 0.304800f));
                String yards = decimalFormatter.format(Math.max(0, (double) distance / 0.9144));
                String miles = decimalFormatter.format((float) distance / 1609.344f);
                String nautical_miles = decimalFormatter.format((float) distance / 1852f);
                distanceUnit.setText(meters + " m" + "\n" + kilometer + " km" + "\n" + "\n" + feet + " ft" + "\n" + yards + " yd" + "\n" + miles + " mi" + "\n" + nautical_miles + " nautical " + "miles");
                // lastArea is in square meters. For example, 10000 gives 10,000 m², 1 ha, 0.01
                // km², 107,639.1 ft², 2.47 ac and 0 mi², because 0.00386 rounds to zero at two
                // fraction digits.
                String squareMeter = decimalFormatter.format(Math.max(0, lastArea));
                String hectare = decimalFormatter.format(lastArea / 10000);
                String squareKm = decimalFormatter.format(lastArea / 1000000);
                String squareFeet = decimalFormatter.format(Math.max(0, lastArea / 0.09290304));
                String acre = decimalFormatter.format(lastArea / 4046.8726099);
                String squareMile = decimalFormatter.format(lastArea / 2589988.110336);
                area.setText(squareMeter + " m²" + "\n" + hectare + " ha" + "\n" + squareKm + " km²" + "\n" + "\n" + squareFeet + " ft²" + "\n" + acre + " ac (U.S. Survey)" + "\n" + squareMile + " mi²");
                tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                distanceUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                tvUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
                imgUnit.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));
                tvElevation.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                tvShare.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgDistance.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgUnit.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
                imgElevation.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgShare.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));


            }
        });
        // Switches to ELEVATION. refreshLabel handles that type like DISTANCE, so the main label
        // keeps showing the length.
        llElevation = (LinearLayout) findViewById(R.id.ll_elevation);
        llElevation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType(MeasureType.ELEVATION);
                llDetailMoreShare.setVisibility(View.GONE);
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);
                tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvDistance.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvElevation.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
                imgElevation.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));

                tvShare.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgDistance.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgUnit.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgElevation.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
                imgShare.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
            }
        });

        llShare = (LinearLayout) findViewById(R.id.ll_share);
        // Only opens the share row and moves the highlight. The measurement type is not changed.
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDetailMoreShare.setVisibility(View.VISIBLE);
                llDistanceUnit.setVisibility(View.GONE);
                llMetricUnit.setVisibility(View.GONE);
                tvErea.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgArea.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvDistance.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgDistance.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvUnit.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgUnit.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvElevation.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));
                imgElevation.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.black));

                tvShare.setTextColor(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.colorPrimary));
                imgShare.setColorFilter(ContextCompat.getColor(Map4DistanceMapActivity.this, R.color.white));

                imgArea.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgDistance.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgUnit.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgElevation.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_menu));
                imgShare.setBackground(ContextCompat.getDrawable(Map4DistanceMapActivity.this, R.drawable.oval_erea_selected));
            }
        });
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // When the tracker cannot get a location, the settings check may start a resolution dialog
        // whose result returns through onActivityResult with REQUEST_CHECK_SETTINGS.
        gpsTracker = new TrackerGPS(Map4DistanceMapActivity.this);
        if (!gpsTracker.canGetLocation())
            createLocationRequest();


        formatter_no_dec.setMaximumFractionDigits(0);
        decimalFormatter.setMaximumFractionDigits(2);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Without a stored value, metric is on unless the default locale equals Locale.US exactly.
        // For example, en_GB gives true and en_US gives false.
        isMetric = settings.getBoolean("metric", !Locale.getDefault().equals(Locale.US));
        View topCenter = findViewById(R.id.topCenterOverlay);
        // Get a handle to the Map Fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through onMapReady, so mMap is still null in the rest of
        // init.
        mapFragment.getMapAsync(this);
        valueTv = (TextView) findViewById(R.id.distance);

        // valueTv was assigned just above, so this is the first label update that takes effect.
        // type is still null at this point, so the distance label shows the editor length, which
        // starts at 0.
        refreshLabel();
        // Tapping the main label cycles the measurement type through MeasureTypeClickListener.
        valueTv.setOnClickListener(new MeasureTypeClickListener(this));
        // Deletes the editor's selected point. A negative index means nothing is selected, so a
        // toast is shown instead. Exceptions from the editor are ignored.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editView == null)
                    return;
                int pos = editView.getSelectedIndex();
                if (pos < 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_selected), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pos >= 0) {
                    try {

                        editView.deletePoint(pos);

                    } catch (Exception e) {
                    }
                }
            }
        });
        // Sets the starting type to DISTANCE and refreshes the label. It would also remove an area
        // overlay if one existed.
        changeType(MeasureType.DISTANCE);
        // If android 19>
        if (Build.VERSION.SDK_INT >= 19) {
            statusbar = UtilsConstants.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topCenter.getLayoutParams();
            params.setMargins(0, statusbar + 10, 0, 0);
            topCenter.setLayoutParams(params);

            navBarHeight = UtilsConstants.getNavBarHeight(this);
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics realMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(realMetrics);
            API17Wrapper.getRealMetrics(getWindowManager().getDefaultDisplay(), metrics);
            // metrics is filled by API17Wrapper.getRealMetrics and realMetrics by getMetrics. The
            // flag is true only in landscape when the first width is larger. For example, widths
            // of 1920 and 1794 leave a 126-pixel gap, so the result is true.
            navBarOnRight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && metrics.widthPixels - realMetrics.widthPixels > 0;
        }

        // mMap is normally still null here, so this mostly refreshes typeMap for onMapReady and
        // onCreateOptionsMenu.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        if (mMap != null)
            mMap.setMapType(typeMap);

    }

    /**
     * Always formats with US conventions, whatever the default locale. Units with toMeters at most
     * 1 get whole numbers and larger units get exactly three decimals. For example, 1234.567
     * becomes "1,235", and 1.2 in a unit with toMeters 1000 becomes "1.200".
     */
    static String nts(double value, Unit unit) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        if (unit.toMeters <= 1.0)
            df.setMaximumFractionDigits(0);
        else {
            df.setMaximumFractionDigits(3);
            df.setMinimumFractionDigits(3);
        }
        return df.format(value);
    }

    /**
     * Called from init and again after each choice in the units dialog, so the next refreshLabel
     * uses the newly stored units.
     */
    public void loadConfig() {
        UnitPreferences prefs = new UnitPreferences();
        prefs.context = this;
        this.pUnit = prefs.getUnit("default_linear_unit");
        this.sUnit = prefs.getUnit("default_square_unit");
    }

    /**
     * Adds a point to the map, marker, line, and trace.
     *
     * @param point latitude and longitude of the point to add
     */
    public void addPoint(LatLng point) {
        // A segment is drawn and measured only from the second point on. It runs from the current
        // top of trace to the new point, and its great-circle length in meters is added. For
        // example, going from 0,0 to 0,0.001 adds about 111 m.
        if (!trace.isEmpty()) {
            this.lines.push(mMap.addPolyline(new PolylineOptions()
                    .color(COLOR_LINE)
                    .width(LINE_WIDTH)
                    .add(trace.peek(), point)));
            // distance is a float, so the compound assignment narrows the double sum.
            distance += SphericalUtil.computeDistanceBetween(point, trace.peek());
        }
        // The marker and the point are pushed after the line, so all three stacks stay aligned for
        // removeLast.
        this.points.push(drawMarker(point));
        this.trace.push(point);

        refreshLabel();
    }

    /**
     * Leaving AREA removes the area overlay from the map, if one exists.
     */
    private void changeType(MeasureType type) {
        this.type = type;
        refreshLabel();
        if (type != MeasureType.AREA) {
            if (areaOverlay != null)
                areaOverlay.remove();
        }
    }

    /**
     * Applies the type and stores it under mapView in the settings file. onMapReady calls this
     * first, and on a normal launch the later setMapType(typeMap) overrides it, so the stored
     * mapView value only takes effect on ACTION_VIEW launches.
     */
    private void changeView(int viewId) {
        if (mMap != null) {
            mMap.setMapType(viewId);
        }
        this.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit()
                .putInt("mapView", viewId).commit();
    }

    /**
     * With permission, this builds the API client, only once and only for a non-null callback,
     * and hands the callback the last fix (null before the first). Later fixes arrive through
     * onLocationChanged. Without permission on API 23+, the
     * callback is kept so that onRequestPermissionsResult can retry with it. Below API 23 without
     * permission, nothing happens.
     */
    private void getCurrentLocation(CallbackLocation callback) {
        // Fire off the request to get the location.
        if (hasLocationPermission()) {
            // The client is built at most once, because a second call sees mGoogleApiClient set. A
            // null callback never builds it.
            if (callback != null && mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
            if (callback != null)
                callback.gotLocation(mLastLocation);
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            this.lastCallbackLocation = callback;
            // Both coarse and fine location are requested, because hasLocationPermission needs
            // both.
            this.requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * True only when both coarse and fine location are granted.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Jumps with no animation.
     */
    private void moveCamera(LatLng center, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
    }

    /**
     * Removes only the shapes held in the two lists and then empties both lists. Trace markers and
     * lines are untouched.
     */
    private void removeAllPoly(){
        for (Polyline polyline:mPolylineList
             ) {
            polyline.remove();
        }
        mPolylineList.clear();
        for (Polygon polygon:mPolygonList
                ) {
            polygon.remove();
        }
        mPolygonList.clear();
    }

    /**
     * Removes the last point from the map, marker, line, and trace.
     */
    private void removeLast() {
        // Nothing happens on an empty trace. Otherwise the top marker and point are popped and the
        // segment from the removed point to the new top is subtracted. For example, with A, B and
        // C the distance AB+BC drops to AB and line BC goes. With one point there is no segment to
        // subtract and no line to pop.
        if (!trace.isEmpty()) {
            Marker point = points.pop();
            point.remove();
            LatLng s = trace.pop();
            if (!trace.isEmpty())
                distance -= SphericalUtil.computeDistanceBetween(s, trace.peek());
            if (!lines.isEmpty()) {
                Polyline line = lines.pop();
                line.remove();
            }
            refreshLabel();
        }
    }

    /**
     * connect returns before the connection is made. onConnected or onConnectionFailed follows
     * later, and location updates start only in onConnected.
     */
    public synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder mGoogleApiClientBuilder = new GoogleApiClient.Builder(this);
        mGoogleApiClientBuilder.addConnectionCallbacks(this);
        mGoogleApiClientBuilder.addOnConnectionFailedListener(this);
        mGoogleApiClientBuilder.addApi(LocationServices.API);
        mGoogleApiClient = mGoogleApiClientBuilder.build();
        mGoogleApiClient.connect();
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * GoogleMap.clear removes every marker and shape on the map, so the stacks are only emptied,
     * not removed one by one. The running distance goes back to 0.
     */
    public void clearAll() {
        mMap.clear();
        trace.clear();
        this.lines.clear();
        this.points.clear();
        distance = 0;
        refreshLabel();
    }

    /**
     * valueTv is assigned partway through init, so calls made before that update nothing. The
     * area type shows the area, the others the distance.
     */
    public void refreshLabel() {
        if (valueTv != null) {
            if (type == MeasureType.AREA)
                updateAreaLabel();
            else
                updateDistLabel();
        }
    }

    public void moveCamera(LatLng center) {
        this.moveCamera(center, 16);  // 16 = zoom factor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The location fetch is retried whatever the result code. The camera moves only if it
            // is still zoomed out to 2 or less, which is world view, so a view the user has
            // already chosen is kept.
            case REQUEST_CHECK_SETTINGS:
                getCurrentLocation(new CallbackLocation() {
                    @Override
                    public void gotLocation(Location location) {
                        if (location != null && mMap.getCameraPosition().zoom <= 2) {
                            LatLng target = new LatLng(location.getLatitude(),
                                    location.getLongitude());
                            moveCamera(target);
                        }
                    }
                });
                break;
            // Replaces the trace with the points in the POINT list, in order, after clearing the
            // map when it exists. Each latitude and longitude goes through Double.valueOf, and an
            // empty list leaves the current trace unchanged.
            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<CompassSnapshot> dtLis = (ArrayList<CompassSnapshot>) data.getSerializableExtra("POINT");
                    if (dtLis.size() > 0) {
                        if (mMap != null)
                            clearAll();
                        for (int i = 0; i < dtLis.size(); i++) {
                            Double lat = Double.valueOf(dtLis.get(i).getLat());
                            Double lon = Double.valueOf(dtLis.get(i).getLon());
                            LatLng point = new LatLng(lat, lon);
                            addPoint(point);

                        }
                    }
                }
                break;
            // Applies the map type passed under DATA, which defaults to 0, and sets the toolbar
            // icon to match. Both happen only when the map exists.
            case 205:
                if (resultCode == RESULT_OK && data != null) {
                    typeMap = data.getIntExtra("DATA", 0);
                    if (mMap != null) {
                        if (typeMap == GoogleMap.MAP_TYPE_HYBRID)
                            typeMapItem.setIcon(R.drawable.ic_google_maps_black_24dp);
                        else
                        if (typeMap == GoogleMap.MAP_TYPE_SATELLITE)
                            typeMapItem.setIcon(R.drawable.ic_satellite_black_24dp);
                        else if (typeMap == GoogleMap.MAP_TYPE_NORMAL)
                            typeMapItem.setIcon(R.drawable.ic_map_black_24dp);
                        else if (typeMap == GoogleMap.MAP_TYPE_TERRAIN)
                            typeMapItem.setIcon(R.drawable.ic_terrain_black_24dp);
                        mMap.setMapType(typeMap);
                    }
                }
                break;

        }
    }

    /**
     * Asks for a fix every 2 s at balanced power accuracy, with the fastest interval also 2 s.
     * Updates arrive at onLocationChanged because this activity is the listener, and they are
     * requested only when fine location is granted.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000); // Update location every 2 second
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * The toolbar map-type icon is chosen from typeMap. A value outside 1 to 4 leaves the icon
     * from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_current_dots, menu);
        typeMapItem = menu.findItem(R.id.action_type_map);
        if (typeMap == GoogleMap.MAP_TYPE_HYBRID)
            typeMapItem.setIcon(R.drawable.ic_google_maps_black_24dp);
        else if (typeMap == GoogleMap.MAP_TYPE_SATELLITE)
            typeMapItem.setIcon(R.drawable.ic_satellite_black_24dp);
        else if (typeMap == GoogleMap.MAP_TYPE_NORMAL)
            typeMapItem.setIcon(R.drawable.ic_map_black_24dp);
        else if (typeMap == GoogleMap.MAP_TYPE_TERRAIN)
            typeMapItem.setIcon(R.drawable.ic_terrain_black_24dp);
        if (mMap != null)
            mMap.setMapType(typeMap);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location updates end with the screen, and the client lets go of the services.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        // The camera is stored as latitude, longitude and zoom joined by '#', for example
        // "48.85#2.29#16.0". onRequestPermissionsResult reads it back when location access is
        // denied.
        if (mMap != null) {
            CameraPosition pos = mMap.getCameraPosition();
            if (pos != null)
                getSharedPreferences("settings", Activity.MODE_PRIVATE).edit()
                        .putString("lastLocation",
                                pos.target.latitude + "#" + pos.target.longitude + "#" + pos.zoom)
                        .commit();
        }
    }


    /**
     * Every update replaces mLastLocation. The camera moves only on the first update while the
     * view is at world zoom (2 or less), and isFlag blocks any later automatic move.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mLastLocation != null && mMap.getCameraPosition().zoom <= 2) {
            if (isFlag) {
                isFlag = false;
                LatLng target = new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude());
                moveCamera(target);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Created before any point is added here, including the points of a restored trace further
        // down.
        marker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
        changeView(getSharedPreferences("settings", Activity.MODE_PRIVATE).getInt("mapView", GoogleMap.MAP_TYPE_NORMAL));
        // Tapping a marker adds a new trace point at that marker's position. This closes the shape
        // when the first point is tapped. Returning true suppresses the default info window and
        // camera move.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker point) {
                addPoint(point.getPosition());
                return true;
            }
        });
        // Returning true stops the map's own recentering. The callback then either moves the
        // camera to the fix, or adds a trace point when the camera is already within 0.5 m of it.
        // So a first tap centers the map and a second tap drops a point there.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {
                getCurrentLocation(new CurrentLocationCallback());
                return true;
            }

            public class CurrentLocationCallback implements CallbackLocation {
                @Override
                public void gotLocation(Location location) {
                    if (location != null) {
                        LatLng target = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        if (SphericalUtil.computeDistanceBetween(target, mMap.getCameraPosition().target) < 0.5) {
                            Toast.makeText(Map4DistanceMapActivity.this, R.string.marker_on_current_location, Toast.LENGTH_SHORT).show();
                            addPoint(target);
                        } else {
                            moveCamera(target);
                        }
                    }
                }
            }
        });
        // If android 19+, leave room for the status bar and the navigation bar (right side or bottom)
        if (Build.VERSION.SDK_INT >= 19) {
            // Setting the padding keeps the map's controls clear of the system bars. With a
            // right-hand navigation bar its height goes on the right; otherwise it goes at the
            // bottom.
            if (navBarOnRight)
                mMap.setPadding(this.drawerSize, statusbar, navBarHeight, 0);
            else
                // add padding for the navigation bar
                mMap.setPadding(0, statusbar, 0, navBarHeight);
        }

        // A view intent is passed with its data to Utils4Contants.handleIntentData. On that path,
        // typeMap, the UI controls, the initial location fetch and startEdit are all skipped.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Utils4Contants.handleIntentData(getIntent().getData(), this);
        } else {
            mMap.setMapType(typeMap);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            isShow = true;
            getCurrentLocation(new CallbackLocation() {
                @Override
                public void gotLocation(Location location) {
                    if (location != null && mMap.getCameraPosition().zoom <= 2) {
                        LatLng target = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        moveCamera(target);
                    }
                }
            });
            // The editor is started only now, because it attaches to mMap.
            startEdit();
        }

        // A state restored before the map was ready is put on the map now.
        if (restoredState != null) {
            // restoredState is cleared before the replay, so the deferred state is applied only
            // once.
            Bundle state = restoredState;
            restoredState = null;
            for (LatLng point : (List<LatLng>) state.getSerializable("trace")) {
                addPoint(point);
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(state.getDouble("position-lat"),
                            state.getDouble("position-lon")),
                    state.getFloat("position-zoom")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            // Toggles the my-location layer when both permissions are granted. Without them the
            // tap does nothing, and the item still counts as handled.
            case R.id.acction_current:

                if (mMap != null) {
                    if (hasLocationPermission()) {

                        if (ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(this,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (!isShowCurrent) {
                                isShowCurrent = true;
                                mMap.setMyLocationEnabled(true);


                            } else {
                                isShowCurrent = false;
                                mMap.setMyLocationEnabled(false);

                            }


                        }
                    }
                }
                return true;
            // Shows a dialog with four radio choices that store the indexes 0 to 3. The radio for
            // the stored TYPE_DISTANCE_UNIT index starts checked, and 0 is used when none is
            // stored.
            case R.id.action_units:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_settings_distance_units, null);
                builder.setView(dialogView);
                final RadioButton radKm2 = (RadioButton) dialogView.findViewById(R.id.rad_km2);
                final RadioButton radM2 = (RadioButton) dialogView.findViewById(R.id.rad_m2);
                final RadioButton radFt2 = (RadioButton) dialogView.findViewById(R.id.rad_ft2);
                final RadioButton radYd2 = (RadioButton) dialogView.findViewById(R.id.rad_yd2);
                ImageView close = (ImageView) dialogView.findViewById(R.id.img_close);
                final AlertDialog alertDialog = builder.create();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                int checked = sharedPreferences.getInt("TYPE_DISTANCE_UNIT", 0);


                switch (checked) {
                    case 0:
                        radKm2.setChecked(false);
                        radM2.setChecked(true);
                        radFt2.setChecked(false);
                        radYd2.setChecked(false);
                        break;
                    case 1:

                        radKm2.setChecked(true);
                        radM2.setChecked(false);
                        radFt2.setChecked(false);
                        radYd2.setChecked(false);
                        break;

                    case 2:
                        radKm2.setChecked(false);
                        radM2.setChecked(false);
                        radFt2.setChecked(true);
                        radYd2.setChecked(false);

                        break;
                    case 3:

                        radKm2.setChecked(false);
                        radM2.setChecked(false);
                        radFt2.setChecked(false);
                        radYd2.setChecked(true);
                        break;
                }
                // Each choice writes the same index to TYPE_DISTANCE_UNIT here and to
                // default_linear_unit in UnitPreferences' settings. It then reloads the units and
                // redraws the label, so the distance appears in the chosen unit at once.
                radKm2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radKm2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_DISTANCE_UNIT", 1);
                        editor.commit();
                        SharedPreferences prefs = UnitPreferences.getSettings(Map4DistanceMapActivity.this);
                        prefs.edit().putInt("default_linear_unit", 1).commit();
                        loadConfig();
                        refreshLabel();

                    }
                });
                radM2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radM2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_DISTANCE_UNIT", 0);
                        editor.commit();
                        SharedPreferences prefs = UnitPreferences.getSettings(Map4DistanceMapActivity.this);
                        prefs.edit().putInt("default_linear_unit", 0).commit();
                        loadConfig();
                        refreshLabel();
                    }
                });
                radFt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radFt2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_DISTANCE_UNIT", 2);
                        editor.commit();
                        SharedPreferences prefs = UnitPreferences.getSettings(Map4DistanceMapActivity.this);
                        prefs.edit().putInt("default_linear_unit", 2).commit();
                        loadConfig();
                        refreshLabel();
                    }
                });

                radYd2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        radYd2.setChecked(true);
                        alertDialog.dismiss();
                        editor.putInt("TYPE_DISTANCE_UNIT", 3);
                        editor.commit();
                        SharedPreferences prefs = UnitPreferences.getSettings(Map4DistanceMapActivity.this);
                        prefs.edit().putInt("default_linear_unit", 3).commit();
                        loadConfig();
                        refreshLabel();
                    }
                });

                alertDialog.show();
                return true;
        }

        // Any other item is also reported as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Both permissions must be granted, as hasLocationPermission asks. If either is
            // denied, the camera falls back to the position stored by
            // onDestroy.
            if ((grantResults.length > 0)
                    && hasLocationPermission()) {
                // Resumes the request that getCurrentLocation parked before asking for permission.
                getCurrentLocation(lastCallbackLocation);
            } else {
                SharedPreferences p = getSharedPreferences("settings", Activity.MODE_PRIVATE);
                String lastLocation = p.getString("lastLocation", null);
                // The stored text must contain '#' and split into exactly three parts. For
                // example, "48.85#2.29#16.0" moves the camera to 48.85, 2.29 at zoom 16. A
                // malformed number is caught and printed.
                if (lastLocation != null && lastLocation.contains("#")) {
                    // Move map to last location
                    String[] values = lastLocation.split("#");
                    try {
                        if (values.length == 3)
                            moveCamera(new LatLng(Double.parseDouble(values[0]),
                                    Double.parseDouble(values[1])), Float.parseFloat(values[2]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // The saved trace is replayed through addPoint, which rebuilds the markers, the lines
            // and the running distance, and the camera is put back. While mMap is still null,
            // onMapReady does both instead. If "trace" is absent, the exception
            // is caught and printed, and any points already added stay on the map.
            isMetric = savedInstanceState.getBoolean("metric");
            if (mMap == null) {
                restoredState = savedInstanceState;
                return;
            }
            List<LatLng> trace = (List<LatLng>) savedInstanceState
                    .getSerializable("trace");
            for (LatLng point : trace) {
                addPoint(point);
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("position-lat"),
                            savedInstanceState.getDouble("position-lon")),
                    savedInstanceState.getFloat("position-zoom")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("trace", trace);
        outState.putBoolean("metric", isMetric);
        // The camera is saved only when the map exists. Without these keys a later restore reads
        // 0.0 and 0f, which puts the camera at 0,0 with zoom 0.
        if (mMap != null) {
            outState.putDouble("position-lon", mMap.getCameraPosition().target.longitude);
            outState.putDouble("position-lat", mMap.getCameraPosition().target.latitude);
            outState.putFloat("position-zoom", mMap.getCameraPosition().zoom);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaches the previous editor from the map and swaps in a new EditPolyline that fills
     * editor_container. Any shapes in the two lists are removed first.
     */
    public void startEdit() {
        removeAllPoly();
        if (editView != null)
            editView.edit(null);
        editor_container.removeAllViews();

        editView = new EditPolyline(Map4DistanceMapActivity.this);
        editor_container.addView((View) editView);


        editView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));



        // The editor is attached to the map before its listener is set.
        editView.edit(mMap);
        editView.setDataChangeListener(new DataChangeListener() {

            @Override
            public void onDataChanged() {
                if (editView != null) {
                    List<Coord2D> points = editView.getPoints();
                    // The editor length is copied into distance as well, so the unit panel lists
                    // the editor's length after an edit.
                    polylineLength = Calculator.length(points, false);
                    distance = (float) polylineLength;
                    polygonArea = Calculator.area(points);

                    refreshLabel();
                    // Only a selected index above 0 shows the point name. Index 0 and a negative
                    // index, which means nothing is selected, hide the name.
                    int selected = editView.getSelectedIndex();

                    if (selected > 0) {
                        Coord2D pos = (Coord2D) editView.getPoints().get(selected);
                        String name = pos.label;
                        txt_pname.setVisibility(View.VISIBLE);
                        txt_pname.setText(name);

                    } else {
                        txt_pname.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onSelectedChange(int selected) {
            }
        });
        txt_area.setVisibility(View.GONE);
        txt_area.setText(getString(R.string._distance) + ": --");
    }

    /**
     * Update the area label.
     */
    public void updateAreaLabel() {
        // polygonArea in square meters is converted to sUnit, formatted by nts, and the unit
        // symbol follows the number with no space.
        valueTv.setText(getString(R.string._area) + ": " + nts(Calculator.convertUnit(polygonArea, sUnit), sUnit) + sUnit.symbol);
    }

    public void updatePeriLabel() {
    }

    /**
     * Update the distance label (polyline).
     */
    public void updateDistLabel() {
        // The main label shows polylineLength from the editor's points, converted to pUnit. It
        // does not show the distance field, which the stacked trace and the editor set and which only
        // the unit panel reads.
        valueTv.setText(getString(R.string._distance) + ": " + nts(Calculator.convertUnit(polylineLength, pUnit), pUnit) + pUnit.symbol);
    }

    /**
     * Cycles DISTANCE to AREA, then AREA to ELEVATION when elevation is available and PRO_VERSION
     * is set, otherwise back to DISTANCE. ELEVATION and a null type go to DISTANCE.
     */
    public class MeasureTypeClickListener implements View.OnClickListener {
        public final Map4DistanceMapActivity activity;

        public MeasureTypeClickListener(Map4DistanceMapActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.type == MeasureType.DISTANCE) {
                activity.changeType(MeasureType.AREA);
            } else if (activity.type == MeasureType.AREA) {
                if (UtilsConstants.isElevationAvailable(activity) && PRO_VERSION) {
                    activity.changeType(MeasureType.ELEVATION);
                } else
                    activity.changeType(MeasureType.DISTANCE);
            } else
                activity.changeType(MeasureType.DISTANCE);
        }
    }

    /**
     * A click removes the newest trace point through removeLast.
     */
    public class RemoveLastClickListener implements View.OnClickListener {
        public Map4DistanceMapActivity activity;

        public RemoveLastClickListener(Map4DistanceMapActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.removeLast();
        }
    }

    /**
     * A click opens the system location settings screen.
     */
    public class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
        public final Map4DistanceMapActivity activity;

        public OpenLocationSettingsListener(Map4DistanceMapActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * A click cancels the dialog.
     */
    public class CancelDialogListener implements DialogInterface.OnClickListener {
        public final Map4DistanceMapActivity activity;

        public CancelDialogListener(Map4DistanceMapActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Checks that the device settings allow a high-accuracy request. Success does nothing.
     * RESOLUTION_REQUIRED opens the system dialog, whose answer comes back through
     * onActivityResult with REQUEST_CHECK_SETTINGS. If that dialog cannot be started, the message
     * is logged. SETTINGS_CHANGE_UNAVAILABLE is logged too, and any other failure code ends
     * quietly.
     */
    protected void createLocationRequest() {
        ArrayList<LocationRequest> requests = new ArrayList<>();
        LocationRequest request = new LocationRequest();
        request.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        requests.add(request);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(requests)
                .setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();

        mSettingsClient = new SettingsClient(this);
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        String errorMessage;
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                errorMessage = "Unable to execute request.";
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(Map4DistanceMapActivity.this, REQUEST_CHECK_SETTINGS);
                                    return;
                                } catch (IntentSender.SendIntentException sie) {

                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                break;
                            default:
                                return;
                        }
                        Log.e("GPS", errorMessage);


                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e("GPS", "checkLocationSettings -> onCanceled");
                    }
                });

    }
}
