/*
 * Shows a compass screen that turns accelerometer and magnetometer readings into a heading,
 * rotating the compass image and updating the heading and field-strength labels. onCreateView
 * inflates the layout and sets the rate button's visibility from shared preferences. It then wires
 * the views in initView and initClick, and finally checks fine location permission before building
 * a Google API client that checks location settings. Sensor events go through onSensorChanged,
 * which low-pass filters the readings, derives the azimuth, eases it with smoothAngle and formats
 * it with textNumber. The map and address buttons go through checkLocationPermission; when a
 * request is needed, onRequestPermissionsResult opens their activities, matched by request code.
 */
package com.briberex.compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dialog.RatingDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own sensor listener, Google API client callback target and click listener, so every
 * registration in this class passes this.
 */
public class CompassFragment extends Fragment implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    /**
     * Static and public, set in initView from the hosting activity, so other classes can read it
     * once this fragment has built its view.
     */
    public static String packageName;
    private SensorManager sensorManager;
    private ArrayList<Object> apps;
    private ImageView imgInfor;
    private ImageView imgRate;
    public TextView tvDirectionCompassValue;
    private RelativeLayout rlAll;
    private SeekBar sbDirectionCompass;
    private ImageView llShareLocationCompass;
    private ImageView imgArea;
    private ImageView imgDistance;

    //Maps
    private GoogleApiClient googleApiClient;

    /**
     * Filled only by createLocationRequest; googleApiClient() declares a local of the same name
     * and does not touch this field.
     */
    private LocationRequest mLocationRequest;
    /**
     * Written by mLocationCallback; after each result batch it holds the last location of that
     * batch.
     */
    public Location mLastLocation;

    private TrackerGPS locationService;
    private FusedLocationProviderClient fusedLocationProviderClient;

    private ImageView ivDirection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compass, container, false);
        apps = new ArrayList<>();

        imgInfor = (ImageView) view.findViewById(R.id.img_infor);
        imgRate = (ImageView) view.findViewById(R.id.img_rate);

        // Both rate flags live in the private "RATE_AREA_DISTANCE" preferences file and default to
        // false when absent.
        SharedPreferences pre = getActivity().getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);

        boolean ratedInStore = getActivity().getSharedPreferences("RATE_AREA_DISTANCE", Context
                .MODE_PRIVATE).getBoolean
                ("RATED_IN_STORE", false);
        // The rate button ends up visible only when neither RATED_IN_STORE nor RATE_INVIEW is
        // true, so on a fresh install it shows.
        if (!ratedInStore) {
            imgRate.setVisibility(View.VISIBLE);
            boolean rate_in_view = pre.getBoolean("RATE_INVIEW", false);
            if (!rate_in_view) {
                imgRate.setVisibility(View.VISIBLE);
            } else {
                imgRate.setVisibility(View.GONE);
            }
        } else {
            imgRate.setVisibility(View.GONE);
        }
        // The word under the rate button comes and goes with it.
        view.findViewById(R.id.ll_rate).setVisibility(imgRate.getVisibility());

        imgRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                RatingDialog ratingDialog = new RatingDialog(getActivity(), null);
                ratingDialog.show();
            }
        });

        imgInfor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info image closes the hosting activity rather than opening a screen.
                getActivity().finish();
            }
        });

        locationService = new TrackerGPS(getActivity());
        fusedLocationProviderClient = new FusedLocationProviderClient(getActivity());
        // initView must run before initClick, because initClick sets listeners on views that
        // initView looks up; swapping them would dereference null fields.
        initView(view);
        initClick();
        // Runs last, so the views and sensors are ready before any permission dialog or settings
        // prompt can appear.
        checkPermission();

        return view;
    }

    /**
     * Shows a rationale dialog before asking again. Continue calls the fragment's
     * requestPermissions with the given code, so the answer returns to this fragment's
     * onRequestPermissionsResult; Cancel only dismisses the dialog and leaves the permission
     * unrequested.
     */
    public void showExplainPermission(final Context activity,
                                      String title, String message, final String[] permission, final int requestCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(permission, requestCode);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Below API 23, location permission is granted at install, so the client is built at once. On
     * newer versions, the client is built here only when permission is already held. Otherwise the
     * request uses code 123, which neither case in onRequestPermissionsResult handles.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        123);

            } else {
                googleApiClient();
            }
        } else {
            googleApiClient();
        }
    }

    /**
     * The null check means repeated calls build and connect the client once. It sends a settings
     * check built from a single local request, with setAlwaysShow(true). The result callback then
     * either does nothing further or asks the system to resolve the settings.
     */
    private void googleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(100);

            mLocationRequest.setInterval(10);

            mLocationRequest.setSmallestDisplacement(0f);

            mLocationRequest.setFastestInterval(5);
            List<LocationRequest> requests = new ArrayList<>();
            requests.add(mLocationRequest);
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest
                    .Builder()
                    .addAllLocationRequests(requests)
                    .setAlwaysShow(true)
                    .build();

            PendingResult<LocationSettingsResult> pendingResult = LocationServices
                    .SettingsApi.checkLocationSettings(googleApiClient, settingsRequest);
            pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 2000);

                            break;
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {

                                // The resolution dialog is started on the activity, so its outcome
                                // goes to the activity's onActivityResult with code 111, not to
                                // this fragment.
                                status.startResolutionForResult(getActivity(), 111);

                            } catch (IntentSender.SendIntentException e) {

                                // A failed resolution intent is only printed, so location settings
                                // stay as they were and nothing retries.
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            });
        }
    }

    /**
     * Sets the field to a 10 s interval with a 5 s fastest interval.
     */
    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(100);

    }

    /**
     * Sends taps on both views to this fragment's onClick, switched by view id.
     */
    private void initClick() {
        llShareLocationCompass.setOnClickListener(this);
        ivDirection.setOnClickListener(this);
    }


    public CompassFragment() {
        // Required empty public constructor
    }

    public ImageView imageViewCompass;
    public TextView calibratePromptTextView;

    public ImageButton calibrateButton;
    private ImageView viewRemoveAds;
    /**
     * Looked up in initView. When both exist, hasSensors is set, and onResume registers them again
     * after each pause.
     */
    public Sensor accelerometer, magnetometer;

    /**
     * Low-pass filtered gravity and magnetic vectors. They start at zero and feed
     * getRotationMatrix instead of the raw event arrays.
     */
    private float[] mGravity = new float[3];
    private float[] mGeoManegic = new float[3];
    private TextView tvManetic;

    private TextView tvDirection;
    private TextView tvAngle;
    /**
     * Last first value from an event of any sensor type not named in onSensorChanged's switch,
     * such as the orientation sensor registered in initView.
     */
    private float val;

    public int sensorDelay;
    public SharedPreferences prefs;

    /**
     * Walks the batch in order, so mLastLocation ends as the final entry. A null result leaves
     * mLastLocation unchanged.
     */
    public LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                for (Location location : locationResult.getLocations()) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    Constant.getSymbol(latitude, true);
                    Constant.decimalToDMS(latitude);
                    Constant.getSymbol(longitude, false);
                    Constant.decimalToDMS(longitude);

                    mLastLocation = location;
                }
            }
        }
    };

    /**
     * Start angle of the next RotateAnimation. It is stored negated, like the target, so each
     * animation starts where the previous one ended.
     */
    private float lastRotation = 0.0f;
    /**
     * Raw azimuth in radians from SensorManager.getOrientation, in the range -π to π.
     */
    public Float azimuth = 0.0f;
    public boolean isAnimating = true;
    /**
     * Smoothed heading in degrees. smoothAngle does not wrap it, so it can drift past ±180.
     */
    public float currentAngle = 0.0f;
    public boolean hasSensors = false;


    public void onLocationPermissionChanged(int permission) {
    }


    /**
     * Keep references to the latest raw event arrays. They serve only as null checks that hold
     * back the heading until both sensors have reported once.
     */
    public float[] lastAccelerometer;


    public float[] lastMagnetometer;

    /**
     * Binds views, finds the sensors, sets the button listeners and registers this fragment for
     * orientation, accelerometer and magnetic events at game rate. onPause removes all of them.
     */
    private void initView(View view) {
        packageName = getActivity().getPackageName();
        imageViewCompass = (ImageView) view.findViewById(R.id.imageViewCompass);
        calibratePromptTextView = (TextView) view.findViewById(R.id.calibratePromotTextView);

        calibrateButton = (ImageButton) view.findViewById(R.id.calibrateButton);


        // initialize your android device sensor capabilities
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Without both sensors, onResume registers nothing again after a pause.
        if (accelerometer != null && magnetometer != null)
            hasSensors = true;

        view.findViewById(R.id.img_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // On API 23 and later, a false result means a request or rationale dialog is
                    // now showing. The map then opens from onRequestPermissionsResult under code
                    // 99 if the user grants permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!checkLocationPermission(MY_PERMISSIONS_REQUEST_LOCATION))
                        {
                        } else {
                            startActivity(new Intent(getActivity(), MapsCompassActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), MapsCompassActivity.class));
                    }

            }
        });

        view.findViewById(R.id.img_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Same flow as the map button, but with code 100, so
                    // onRequestPermissionsResult opens CurrentAddressActivity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!checkLocationPermission(MY_PERMISSIONS_REQUEST_LOCATION2))
                        {
                        } else {
                            startActivity(new Intent(getActivity(), CurrentAddressActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), CurrentAddressActivity.class));
                    }
            }
        });


        sbDirectionCompass = (SeekBar) view.findViewById(R.id.sb_direction);
        tvManetic = (TextView) view.findViewById(R.id.compass_tv_magnetic);
        llShareLocationCompass = (ImageView) view.findViewById(R.id.ll_compass_share_location);
        ivDirection = (ImageView) view.findViewById(R.id.iv_direction);
        rlAll = (RelativeLayout) view.findViewById(R.id.rl_all_sb);
        viewRemoveAds = (ImageView) view.findViewById(R.id.iv_remove_ads);
        viewRemoveAds.setOnClickListener(this);
        tvDirection = (TextView) view.findViewById(R.id.tvDirection);
        tvAngle = (TextView) view.findViewById(R.id.tv_angle);
        imgArea = (ImageView) view.findViewById(R.id.img_area);
        imgDistance = (ImageView) view.findViewById(R.id.img_distance_maps);
        // A second SensorManager is fetched into a local. Its registrations go to the same
        // listener, this fragment.
        SensorManager sensorManager = (SensorManager)
                getActivity().getSystemService(Context.SENSOR_SERVICE);
        final Sensor orientSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        final Sensor accelSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        final Sensor magnSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, orientSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnSensor, SensorManager.SENSOR_DELAY_GAME);
        // Unlike the map and address buttons, the area and distance buttons open their activities
        // with no permission check.
        imgArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapArea = new Intent(getActivity(), Map3.class);
                startActivity(mapArea);
            }
        });

        imgDistance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent distanceMap = new Intent(getActivity(), Map4DistanceMapActivity.class);
                startActivity(distanceMap);
            }
        });

        // Public, so code outside this class can write the direction value once the view exists.
        tvDirectionCompassValue = (TextView) view.findViewById(R.id.tv_direction_value);
    }


    /**
     * Each button has its own request code, so onRequestPermissionsResult knows which activity to
     * open after a grant.
     */
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public final int MY_PERMISSIONS_REQUEST_LOCATION2 = 100;

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request,
     * through the rationale dialog when the system says to explain first or directly when not, and
     * returns false so the caller waits for the result callback. The same string serves as the
     * dialog's title and message.
     */
    public boolean checkLocationPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                String alert = getResources().getString(R.string.request_permission);
                String permision[] = {Manifest.permission.ACCESS_FINE_LOCATION};
                showExplainPermission(getActivity(), getResources().getString(R.string.request_permission), alert, permision, requestCode);

            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCode);

            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Eases the shown angle toward the new heading by 5% of the gap on each sensor event. When the
     * gap is over 180 degrees, it steps across the ±180 seam instead of sweeping the long way
     * round. For example, with azimuth 170 and currentAngle -170, diff becomes -(10 + 10) = -20,
     * so the result is -171. With azimuth -170 and currentAngle 170, diff becomes 20 and the
     * result is 171. The result is not folded back into ±180.
     */
    public float smoothAngle(float azimuthInDegress, float currentAngle) {
        float diff = azimuthInDegress - currentAngle;
        if (Math.abs(diff) > 180.f) {
            diff = (azimuthInDegress > 0) ? -(180.0f - azimuthInDegress + (180.0f + currentAngle)) : 180.0f - currentAngle + (180.0f + azimuthInDegress);
            currentAngle += diff * .05f;
        } else {
            diff = azimuthInDegress - currentAngle;
            currentAngle += diff * 0.05f;
        }
        return currentAngle;
    }


    /**
     * Only magnetometer accuracy changes the UI. Low, medium and high each set their icon and hide
     * the calibration prompt. INVISIBLE keeps its layout space. Any other status, such as
     * SENSOR_STATUS_UNRELIABLE, shows the info icon and the prompt, which asks the user to
     * calibrate.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                calibrateButton.setImageResource(R.drawable.low);

            }
            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                calibrateButton.setImageResource(R.drawable.medium);

            }
            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                calibrateButton.setImageResource(R.drawable.high);

            }
            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                calibratePromptTextView.setVisibility(View.INVISIBLE);
            } else {
                calibrateButton.setImageResource(R.drawable.cpss_infor);
                calibratePromptTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Receives taps from the share, direction and remove-ads views registered in initClick and
     * initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_direction:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client connected in googleApiClient() holds this fragment through its callbacks.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * unregisterListener with only the listener removes it from every sensor. This covers
     * registrations from both initView and onResume, so no events update the views while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /**
     * Each request asks for one permission, so only the first result is checked. An empty array,
     * as from a cancelled request, counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getActivity(), MapsCompassActivity.class));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_LOCATION2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getActivity(), CurrentAddressActivity.class));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * Only the two heading sensors are registered again, not the orientation sensor from initView.
     * After a pause, the default branch of onSensorChanged therefore stops receiving events.
     */
    @Override
    public void onResume() {
        super.onResume();

        // for the system's orientation sensor registered listeners
        if (hasSensors) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Each reading is blended into its filtered vector with weight 0.03. For example, a stored 0
     * and a reading of 9.8 give 0.294 after one event, so it takes many events to settle. The
     * magnetic case also shows the raw field magnitude: readings (30, 40, 0) give 50 μT.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mGravity[0] = mGravity[0] * 0.97f + event.values[0] * (1 - 0.97f);
                mGravity[1] = mGravity[1] * 0.97f + event.values[1] * (1 - 0.97f);
                mGravity[2] = mGravity[2] * 0.97f + event.values[2] * (1 - 0.97f);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeoManegic[0] = mGeoManegic[0] * 0.97f + event.values[0] * (1 - 0.97f);
                mGeoManegic[1] = mGeoManegic[1] * 0.97f + event.values[1] * (1 - 0.97f);
                mGeoManegic[2] = mGeoManegic[2] * 0.97f + event.values[2] * (1 - 0.97f);

                double x = event.values[0];
                double y = event.values[1];
                double z = event.values[2];

                double len = Math.sqrt(x * x + y * y + z * z);

                tvManetic.setText(Math.round(len) + "μT");
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                break;
            default:
                // Events of other types, such as the orientation sensor, write their first value
                // straight to tvDirection. The heading path below also writes there, so the text
                // comes from whichever event ran last.
                val = event.values[0];
                tvDirection.setText(textNumber((int) val));
                break;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lastAccelerometer = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            lastMagnetometer = event.values;
        }

        // Both raw references must be set, but the heading uses the filtered vectors. Before they
        // settle, the first headings come from values still near zero.
        if (lastAccelerometer != null && lastMagnetometer != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the gravity vector is too weak, as in free
            // fall, and that event then leaves the heading and image unchanged.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeoManegic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
                // Converts radians to degrees with π as 3.14159, so 1.5708 rad becomes about 90.0
                // before easing.
                currentAngle = smoothAngle(azimuth * 360 / (2 * 3.14159f), currentAngle);
                // Adding 360 before the modulo maps negative headings to compass degrees. -171
                // becomes round(189) % 360 = 189, and 45 becomes 405 % 360 = 45.
                int degreeCurrent = Math.round((currentAngle + 360)) % 360;

                tvDirection.setText(textNumber(degreeCurrent));


                // Rotates about the image centre to the negated heading, so the card turns against
                // the device and north stays fixed. Fill-after keeps the final angle shown between
                // events.
                Animation animation = new RotateAnimation(lastRotation, -currentAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
                animation.setFillAfter(true);
                if (isAnimating)
                    imageViewCompass.startAnimation(animation);
                else {
                    imageViewCompass.clearAnimation();
                }
                lastRotation = -currentAngle;
            }

        }
    }

    /**
     * Returns the degrees followed by an abbreviation, and also sets tvAngle to the full name.
     * Values 0–15 and 345 and above give N. The other cut points are 75, 105, 165, 195, 255 and
     * 285, each inclusive on its upper end, so 90 gives "90°E" and 16 gives "90°NE"-style "16°NE".
     */
    public String textNumber(int value) {
        String textSplit = "";
        textSplit += (value + "°");
        if (value > 15 && value < 345) {
            if (value <= 75) {
                textSplit += "NE";
                tvAngle.setText(getString(R.string.northeast));
            } else if (value <= 105) {
                textSplit += "E";
                tvAngle.setText(getString(R.string.east));
            } else if (value <= 165) {
                textSplit += "SE";
                tvAngle.setText(getString(R.string.southeast));
            } else if (value <= 195) {
                textSplit += "S";
                tvAngle.setText(getString(R.string.south));
            } else if (value <= 255) {
                textSplit += "SW";
                tvAngle.setText(getString(R.string.southwest));
            } else if (value <= 285) {
                textSplit += "W";
                tvAngle.setText(getString(R.string.west));
            } else {
                textSplit += "NW";
                tvAngle.setText(getString(R.string.northwest));
            }
        } else {
            textSplit += "N";
            tvAngle.setText(getString(R.string.north));
        }

        return textSplit;

    }
}
