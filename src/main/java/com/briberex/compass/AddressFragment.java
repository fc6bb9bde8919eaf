/*
 * Shows a map centred on the device's last known position, with its coordinates and address. The
 * user can copy the address, share the map centre as a maps link, and pick one of four map types.
 * onCreateView binds the views, fills the coordinate and address fields through checkPermission
 * and initData, asks for the map through initView, and restores the saved map type into typeMap.
 * onMapReady applies typeMap, turns on the my-location layer when a location permission is held,
 * and moves the camera. The four type buttons change typeMap, the map and the stored preference
 * together.
 */
package com.briberex.compass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class AddressFragment extends Fragment implements  OnMapReadyCallback,View.OnClickListener {

    public GoogleMap mMap;
    public TextView tvLat;
    public TextView tvLon;
    public TextView tvAddress;
    private ImageView imgCpy;
    private TrackerGPS mCheckLocation;
    private ImageView imgShare;
    /**
     * True while the map-type panel llTypeMap is visible; imgMap toggles it.
     */
    private boolean isType;
    private TextView tvHybrid;
    private TextView tvSatellite;
    private ImageView imgMap;
    private TextView tvTerrain;
    private LinearLayout llTypeMap;
    private TextView tvNormal;
    // 1 normal, 2 satellite, 3 terrain, 4 hybrid
    private int typeMap = 4;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by the four type buttons; each commit writes the choice synchronously
     * under the key TYPE_MAP3.
     */
    private SharedPreferences.Editor editor;

    /**
     * Runs when getMapAsync delivers the map, and again from onRequestPermissionsResult after a
     * grant, so every step here must bear repeating. It reapplies the map type and zoom controls,
     * then either requests permission or turns on the location layer and moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        createLocationRequest();
        mMap.setMapType(typeMap);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Takes the request branch only when neither fine nor coarse location is granted; holding
        // either one is enough for the location layer below.
        if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Requests only when a rationale is not wanted for at least one of the two
            // permissions; if both want one, nothing is requested and the map stays without the
            // location layer. The request goes through the activity with code 100, so its result
            // reaches the activity's callback rather than this fragment's handler.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        } else {
            //enable location
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setMyLocationEnabled(true);
            // Asks once for the last cached fix instead of subscribing to updates. The success
            // listener is tied to the activity, so it is removed when the activity stops.
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null result means no fix is cached, and the camera stays where it is.
                    if (location != null) {
                        LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());

                        float rotationAngle = 0;
                        // Targets zoom 12 with tilt 0 and bearing rotationAngle, 0 meaning north
                        // up; animateCamera moves there smoothly instead of jumping.
                        CameraPosition camPos = new CameraPosition(currentLoc, 12, 0, rotationAngle);

                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));

                    }
                }
            });
        }
    }

    private void createLocationRequest() {
        long fast = 2000;

        new LocationRequest().setInterval(fast).setFastestInterval(fast);

    }

    /**
     * Fills the text fields at once when fine location is already granted, or when the platform is
     * below Android 6, where permissions are granted at install. Otherwise it asks through the
     * fragment with code 123, and onRequestPermissionsResult calls initData after a grant.
     */
    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        123);
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    /**
     * Puts myText on the clipboard as plain text with the label "text", replacing the current
     * primary clip.
     */
    private void copyText(String myText) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("text", myText);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Leaves the fields unchanged when TrackerGPS has no location.
     */
    private void initData() {
        Location location = mCheckLocation.getLocation();
        if (location != null) {
            if (mCheckLocation.getLocation() != null) {
                setText(location);
            }
        }
    }

    /**
     * Looks up the map among the activity's framework fragments by R.id.fr_map, not among this
     * fragment's child fragments, and asks for it asynchronously; the map arrives in onMapReady.
     * The cast requires that fragment to be a MapFragment.
     */
    private void initView() {
        MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.fr_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * MapString formats the position into two strings: entry 0 goes to the latitude view and entry
     * 1 to the longitude view. Constant supplies the address text for the same point.
     */
    private void setText(Location location) {
        if (location != null) {
            LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            String[] loc = MapString.getFormattedLocationInDegree(myLocation.latitude, myLocation.longitude);
            tvLat.setText(loc[0]);
            tvLon.setText(loc[1]);
            Constant common = new Constant(getActivity());
            tvAddress.setText(common.getLocationNameCompass(myLocation));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cpy:
                // An empty address is not copied and shows no toast.
                if (!"".equals(tvAddress.getText().toString())) {
                    copyText(tvAddress.getText().toString());
                    Toast.makeText(getActivity(), "You copied the address to the clipboard", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.img_share:
                try {
                    if(mMap != null) {
                        // Shares the camera target, which can differ from the user's position
                        // after panning. With Locale.US each %f gives six decimals, so a centre of
                        // 40.7128, -74.006 becomes the text 40.712800,-74.006000 appended to the
                        // place URL.
                        LatLng center = mMap.getCameraPosition().target;
                        String lat = String.format(Locale.US, "%f", center.latitude).replace(",", ".");
                        String lng = String.format(Locale.US, "%f", center.longitude).replace(",", ".");
                        String shareBody = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lng);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The chooser lists the share targets under the share_location string as
                        // its title.
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_location)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_my_address, container, false);
        // Mode 0 is MODE_PRIVATE; this file keeps the chosen map type under TYPE_MAP3 across
        // visits.
        sharedPreferences = getActivity().getSharedPreferences("RATE_DIGITAL_COMPASS", 0);
        editor = sharedPreferences.edit();
        tvAddress = (TextView) view.findViewById(R.id.tv_address_location);
        tvLat = (TextView) view.findViewById(R.id.txt_address_lat);
        tvLon = (TextView) view.findViewById(R.id.txt_address_long);
        imgCpy = (ImageView) view.findViewById(R.id.img_cpy);
        imgShare = (ImageView) view.findViewById(R.id.img_share);
        // Must exist before checkPermission runs, since initData reads from it.
        mCheckLocation = new TrackerGPS(getActivity());
        imgCpy.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        checkPermission();
        initView();
        llTypeMap = (LinearLayout) view.findViewById(R.id.ll_type_maps);
        imgMap = (ImageView) view.findViewById(R.id.img_map);
       tvHybrid = (TextView) view.findViewById(R.id.tv_hydrid);
        tvTerrain = (TextView) view.findViewById(R.id.tv_terrain);
        tvNormal = (TextView) view.findViewById(R.id.tv_normal);
        tvSatellite = (TextView) view.findViewById(R.id.tv_satallite);
        // The type panel starts hidden, which matches isType starting false.
        llTypeMap.setVisibility(View.GONE);
        // Reads the saved type, falling back to 4 (hybrid) when none is stored. onMapReady applies
        // whatever typeMap holds when it runs.
        typeMap = sharedPreferences.getInt("TYPE_MAP3", typeMap);
        // Highlights the button of the restored type: that one gets rec_btn_selected with white
        // text, and the other three get reg_normal_btn with black text. A stored value outside 1
        // to 4 matches no branch and keeps the layout's own styling.
        if (typeMap == 4) {
            tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
            tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
        } else if (typeMap == 1) {
            tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
            tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
        } else if (typeMap == 2) {
            tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
        } else if (typeMap == 3) {
            tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
            tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
            tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
            tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
        }
        // Each of the four type buttons follows one pattern. It restyles all four so only itself
        // is highlighted, switches the map if it is ready, then stores the new type. Without a
        // ready map only the field and the preference change, and onMapReady applies them later.
        tvHybrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
                tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                if(mMap!=null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                typeMap = 4;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
                tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                if(mMap!=null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                typeMap = 1;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();

            }
        });
        tvSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
                if(mMap!=null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                typeMap = 2;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        tvTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvHybrid.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvHybrid.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvTerrain.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tvTerrain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rec_btn_selected));
                tvNormal.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvNormal.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                tvSatellite.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_color));
                tvSatellite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.reg_normal_btn));
                if(mMap!=null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                typeMap = 3;
                editor.putInt("TYPE_MAP3", typeMap);
                editor.commit();
            }
        });
        // Toggles the type panel; isType records whether it is currently shown.
        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isType) {
                    isType = true;
                    llTypeMap.setVisibility(View.VISIBLE);
                } else {
                    isType = false;
                    llTypeMap.setVisibility(View.GONE);
                }
            }
        });
        return view;

    }

    /**
     * Only code 123, the request made by checkPermission, is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // There is one result per requested permission, so normally one pass. A cancelled
                // request delivers an empty array: the loop does not run, and neither the fields
                // nor the toast change.
                for (int permissionResult : grantResults) {
                    if (grantResults.length > 0 && permissionResult == PackageManager.PERMISSION_GRANTED) {
                        // After a grant it fills the text fields and, if the map is ready, reruns
                        // onMapReady, whose permission check now leads to the location layer.
                        initData();
                        // A map not yet ready sets up the location layer in its own onMapReady.
                        if (mMap != null) {
                            onMapReady(mMap);
                        }
                    } else {
                        Toast.makeText(getActivity(), "The app was not allowed to access your location,please grant its ", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

}
