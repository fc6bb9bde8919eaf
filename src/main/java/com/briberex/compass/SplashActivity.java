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
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import b.b.c.i;

import c.d.b.b.d.m.b_2;
import c.d.b.b.d.m.h;
import c.d.b.b.d.n.t.c_2;
import c.d.b.b.g.f.t;
import c.d.b.b.h.d_2;
import c.d.b.b.h.e_2;
import c.d.b.b.l.f_2;
import c.d.b.b.l.k;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public class SplashActivity extends i {

    /**
     * Both permission request paths use this code, and onRequestPermissionsResult handles only
     * this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Passed with the settings resolution and matched in onActivityResult; other request codes are
     * ignored there.
     */
    private final int REQUEST_CHECK_SETTINGS = 111;


    private TextView btnStart;
    private LinearLayout llStartApp;

    private void showGpsContinue() {
        LocationRequest locationRequest = new LocationRequest();
        // 100 = high accuracy priority
        locationRequest.h(100);
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);
        c.d.b.b.d.m.a_2.g_2<t> settingsClient = d_2.a;
        e_2 settingsRequest = new e_2(requests, true, false, null);
        c.d.b.b.h.i client = new c.d.b.b.h.i(this);
        k<c.d.b.b.h.f_2> settingsTask = client.f(settingsRequest);
        settingsTask.b(new f_2<c.d.b.b.h.f_2>() {
            @Override
            public void onComplete(k<c.d.b.b.h.f_2> task) {
                try {
                    c.d.b.b.h.f_2 response = task.l(b_2.class);
                } catch (b_2 exception) {
                    // Only the resolution-required code opens a dialog; any other failure code
                    // leaves the user on this screen with no message.
                    switch (exception.c.d) {
                        // resolution required
                        case 6:
                            try {
                                h res =
                                        (h) exception;
                                // The outcome of this dialog comes back through onActivityResult
                                // with REQUEST_CHECK_SETTINGS; only RESULT_OK there moves on to
                                // the menu.
                                res.c.e(SplashActivity.this, REQUEST_CHECK_SETTINGS);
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
        Parcelable.Creator<c.d.b.b.h.h> CREATOR = c.d.b.b.h.h.CREATOR;
        c_2 parcelable;
        // The settings states arrive as marshalled bytes, not as a parcelable extra; with no extra
        // the result is null.
        byte[] byteArrayExtra = data.getByteArrayExtra("com.google.android.gms.location.LOCATION_SETTINGS_STATES");
        if (byteArrayExtra == null) {
            parcelable = null;
        } else {
            if (CREATOR == null) {
                throw new NullPointerException("null reference");
            }
            Parcel obtain = Parcel.obtain();
            obtain.unmarshall(byteArrayExtra, 0, byteArrayExtra.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to 0
            // before createFromParcel reads it.
            obtain.setDataPosition(0);
            parcelable = CREATOR.createFromParcel(obtain);
            obtain.recycle();
        }

        c.d.b.b.h.h settingsStates = (c.d.b.b.h.h) parcelable;

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        nextMainActivity();
                        break;
                    // The user stays on the splash and can tap start again to repeat the check.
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
     * The permission request is sent only when the user taps continue; cancel just closes the
     * dialog, so no permission result arrives and the user stays here.
     */
    public void showExplainPermission(Context context, String title, String content, final String[] permission, final int requestCode) {
        b.b.c.h.a_2 builder = new b.b.c.h.a_2(context);
        AlertController.b_2 params = builder.a;
        params.d = title;
        params.f = content;
        builder.b(getResources().getString(R.string.cancel), null);

        builder.c(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                b.i.b.a_2.e(SplashActivity.this, permission, requestCode);
            }
        });

        builder.a().show();
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when fine location is already granted. On false, either an explanation
     * dialog or a permission request has been started, and the outcome arrives in
     * onRequestPermissionsResult, so callers must stop rather than go on.
     */
    public boolean checkLocationPermission() {
        int hasWriteContactsPermission = b.i.c.a_2.a(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            if (b.i.b.a_2.f(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                String msgAlert = getResources().getString(R.string.request_grant);
                String[] permission = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
                showExplainPermission(this,getResources().getString(R.string.request_permission), msgAlert, permission, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                b.i.b.a_2.e(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * finish removes the splash, so pressing back from the menu does not return here.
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

        // The version number is hard-coded here, not read from the package.
        tvVersion.setText(getString(R.string.version)+ "1.2.6");

        SpannableString content = new SpannableString(getString(R.string.privacy_policy));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvPrivacy.setText(content);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The catch covers the case where no app can open the link; the tap then does
                    // nothing.
                    Intent i = new Intent("android.intent.action.VIEW");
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
        llStartApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install, so neither the permission nor
                // the GPS state is checked.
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

        // These values are written on every launch, before the gate, so they are set even when the
        // splash leaves immediately. Each edit is its own asynchronous apply of one key.
        SharedPreferences sharedPreferences = this.getSharedPreferences("RATE_AREA_DISTANCE", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("IS_ON_IN_STORE", true).apply();
        sharedPreferences.edit().putInt("AD_PRIORITY", 2).apply();
        sharedPreferences.edit().putInt("TIME_SHOW_BETTWEN_IN_APP", 240).apply();
        sharedPreferences.edit().putString("PACKAGE_NAME_RAPLACE", "com.briberex.compass").apply();

        // Initialised here, before any early return, so it is ready whichever path leaves this
        // screen.
        InstertialUtils.getShareInstance().init(this);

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
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    int hasWriteContactsPermission = b.i.c.a_2.a(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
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

                return;
        }
    }
}
