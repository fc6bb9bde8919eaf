/*
 * Acts as a launch gate that passes the user on to MenuMainActivity only once location access is
 * usable. It first fills in the splash labels, writes fixed preference values and initializes
 * InstertialUtils. On API 23 and above the chain is: fine-location permission (with an explanatory
 * dialog when a rationale is due), then the GPS provider check, then a Play services settings
 * resolution. onRequestPermissionsResult and onActivityResult resume that chain after each system
 * dialog. Every successful path ends in nextMainActivity, and the same chain runs from onCreate
 * and from the start layout's click.
 */
package com.briberex.compass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.location.LocationRequest;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions, both directly and through showExplainPermission,
     * and matched in onRequestPermissionsResult to resume the flow.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code for the settings resolution dialog, matched in onActivityResult.
     */
    private final int REQUEST_CHECK_SETTINGS = 111;


    private TextView btnStart;
    private LinearLayout llStartApp;

    /**
     * Asks Play services whether the current device settings satisfy a high-accuracy location
     * request; the answer arrives asynchronously in the listener below.
     */
    private void showGpsContinue() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build();
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> settingsTask = client.checkLocationSettings(settingsRequest);
        settingsTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult(ApiException.class) rethrows a failed check as ApiException, so
                    // reaching the next line means the settings are already adequate.
                    task.getResult(ApiException.class);
                    // The settings already allow a location, so the app moves on.
                    nextMainActivity();
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED is acted on; for any other status code the splash
                    // simply stays shown until the user taps start again.
                    switch (exception.getStatusCode()) {
                        // resolution required
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException res =
                                        (ResolvableApiException) exception;
                                // Shows the system dialog for turning location on, and its outcome
                                // is delivered to onActivityResult with REQUEST_CHECK_SETTINGS.
                                res.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationSettingsStates settingsStates = LocationSettingsStates.fromIntent(data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // The user accepted the change, so location is now on and the app can move on.
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        nextMainActivity();
                        break;
                    // The splash stays open, and tapping the start layout reruns the whole check.
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(getApplicationContext(), "You has clicked on NO, THANKS - So GPS is still off.", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog. The positive button
     * issues the actual permission request with the caller's array and code, so the result comes
     * back through onRequestPermissionsResult.
     */
    public void showExplainPermission(Context context, String title, String content, final String[] permission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        builder.setPositiveButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(SplashActivity.this, permission, requestCode);
            }
        });

        builder.create().show();
    }

    /**
     * Only GPS_PROVIDER is tested, so a device with only network location enabled counts as off
     * here and is sent through showGpsContinue.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the permission is already held. A false result means a request, or a
     * rationale dialog that leads to one, has been started, and the flow continues in
     * onRequestPermissionsResult rather than in the caller.
     */
    public boolean checkLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                String msgAlert = getResources().getString(R.string.request_grant);
                String[] permission = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
                showExplainPermission(this,getResources().getString(R.string.request_permission), msgAlert, permission, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * finish() removes the splash, so pressing back from the menu does not return here.
     */
    public void nextMainActivity() {
        Intent startNextActivity = new Intent(SplashActivity.this, MenuMainActivity.class);
        startActivity(startNextActivity);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvPrivacy = findViewById(R.id.tv_privacy_policy);
        llStartApp = findViewById(R.id.ll_start_app);

        // Appends a literal version string to the localized prefix.
        tvVersion.setText(getString(R.string.version)+ "1.2.6");

        SpannableString content = new SpannableString(getString(R.string.privacy_policy));
        // Underlines the whole text, from index 0 to its length, so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvPrivacy.setText(content);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://compass-policy.example/digital-compass-free/"));
                    startActivity(i);
                }catch (Exception e){

                }

            }
        });


        btnStart = findViewById(R.id.btn_start_app);

        SpannableString content1 = new SpannableString(getString(R.string.start_app));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        btnStart.setText(content1);
        // The listener sits on the enclosing layout, not on btnStart. It repeats onCreate's chain
        // so the user can retry after denying permission or cancelling the settings dialog.
        llStartApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below API 23, permissions are granted at install time, so both the permission
                // check and the GPS check are skipped.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!checkLocationPermission()) {
                        return;
                    }
                    if (!isGpsEnabled()){
                        showGpsContinue();
                        return;
                    }else {
                        nextMainActivity();
                    }
                } else {
                    nextMainActivity();
                }

            }
        });

        // The same fixed values are written on every launch. Each edit() is a separate
        // asynchronous apply, so the four writes are not one atomic update.
        SharedPreferences sharedPreferences = this.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("IS_ON_IN_STORE", true).apply();
        sharedPreferences.edit().putInt("AD_PRIORITY", 2).apply();
        sharedPreferences.edit().putInt("TIME_SHOW_BETTWEN_IN_APP", 240).apply();
        sharedPreferences.edit().putString("PACKAGE_NAME_RAPLACE", "com.briberex.compass").apply();

        // Runs before the location chain, so it happens even when onCreate returns early or
        // navigates away at once.
        InstertialUtils.getShareInstance().init(this);

        // The early returns leave the splash visible while a permission or settings dialog is
        // pending.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkLocationPermission()) {
                return;
            }
            if (!isGpsEnabled()){
                showGpsContinue();
                return;
            }else {
                nextMainActivity();
            }
        } else {
            nextMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The permission is queried again before the GPS step, following the same
                    // order as the onCreate chain.
                    int locationPermission = ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
                    if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                        if (!isGpsEnabled()){
                            showGpsContinue();
                            return;
                        }else {
                            nextMainActivity();
                        }
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }

                // Other request codes fall through the switch and are ignored.
                return;
        }
    }
}
