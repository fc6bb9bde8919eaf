/*
 * Hosts the compass screen: a tab strip over a view pager that cannot be swiped, holding one
 * compass fragment. onCreate builds the pager and tabs, creates a compass sensor listener, then
 * shows a dialog if no sensor or no network is found. The no-sensor dialog receives this activity
 * as its ExitListener, and exitApp finishes the activity. checkPermission asks for fine location
 * with request code 123 and builds the pager and tabs either at once, when already granted, or in
 * onRequestPermissionsResult once the grant arrives.
 */
package com.briberex.compass;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.compass.CompassSensorListener;
import app.dialog.ExitListener;
import app.dialog.NoInternetDialog;
import app.dialog.NoSensorDialog;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity implements ExitListener {

    /**
     * Must be created before setupViewPager, which hands it to the adapter.
     */
    public CompassFragment compassFragment;

    public ViewPaperMy mViewPager;
    public TabLayout mTabLayout;
    private TabLayout.Tab tabSelected;

    public CountDownTimer waitTimer1;


    /**
     * Must run after setupViewPager, because setupWithViewPager takes its tabs from the adapter
     * and getTabAt(0) is null when there is no page. Tab 0 starts green. A tab that loses
     * selection is tinted white, while selecting a tab only records it.
     */
    private void setTablayout() {
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.getTabAt(0)
                .setIcon(R.drawable.ic_compass_white_24dp);
        Drawable icon = mTabLayout.getTabAt(0).getIcon();
        icon.setColorFilter(Color.parseColor("#74c23b"), PorterDuff.Mode.SRC_IN);


        mTabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        tabSelected = tab;
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        Drawable icon = tab.getIcon();
                        icon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);


                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
    }

    private void checkInternet() {
        if (Constant.getConnectStatus(this) == Constant.TYPE_NOT_CONNECTED) {
            NoInternetDialog noInternetDialog = new NoInternetDialog(this);
            noInternetDialog.show();
        }

    }
    private void checkSensor() {
        if (!Constant.IS_SENSOR) {
            NoSensorDialog dialog = new NoSensorDialog(this, this);
            dialog.show();
        }

    }
    /**
     * Each call makes a new adapter. Paging is disabled, so pages change only through the tabs.
     */
    private void setupViewPager() {
        CustomFragmentPagerAdapter adapterPage = new CustomFragmentPagerAdapter(this, getSupportFragmentManager());
        adapterPage.addFragment(compassFragment, getString(R.string.compass_tab));
        mViewPager.setAdapter(adapterPage);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPagingEnabled(false);
    }

    /**
     * Below Android M, permissions are granted at install, so the UI is built directly.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                123);
            } else {
                setupViewPager();
                setTablayout();
            }
        } else {
            setupViewPager();
            setTablayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager_map);

        compassFragment = new CompassFragment();

        setupViewPager();
        setTablayout();

        // Runs after the UI is built, so the dialog shows over it. It reads Constant.IS_SENSOR as
        // it stands at this point.
        // Building the listener clears Constant.IS_SENSOR when a sensor is missing.
        new CompassSensorListener(this, null);
        // Reads the static Constant.IS_SENSOR flag as it stands after the listener above was
        // built.
        checkSensor();
        checkInternet();
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // An empty grantResults means the request was cancelled, and then nothing is
                // built.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupViewPager();
                    setTablayout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Invoked by the no-sensor dialog, which was given this activity as its ExitListener.
     */
    @Override
    public void exitApp() {
        finish();
    }
}
