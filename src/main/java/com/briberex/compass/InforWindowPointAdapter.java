/*
 * Supplies the Google Maps info window for a marker, showing the marker's position in a form
 * chosen from saved settings. getInfoWindow binds the text views of one view that is inflated once
 * and reused, then hands the marker position to setChangeData. setChangeData reads projection,
 * ellipsoid, datum and display settings from the "MyPrefsFile" preferences on every call and
 * builds a CoordinateSystem from them. It then writes one of three results into the two lat/lng
 * text views: the raw latitude and longitude, projected X/Y, or latitude and longitude converted
 * by CoordinateConverter.
 */
package com.briberex.compass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.geo.CoordinateConverter;
import app.geo.CoordinateSystem;
import app.geo.Datum;
import app.geo.DatumTransform;
import app.geo.Ellipsoid;
import app.geo.GeoPoint;
import app.geo.LatLng2;
import app.geo.Zone;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Date;
import java.util.Locale;

public class InforWindowPointAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mActivity;
    private View mContentView;
    private TextView mTvValueX, mTvValueY, mTvValueLat, mTvValueLng;
    private final int MODE_POLYGON = 2;
    private final int MODE_POLYLINE = 1;
    private int mMode;

    /**
     * Precondition: the text views must already be bound by getInfoWindow, since only mTvValueLat
     * and mTvValueLng are written here. All settings are re-read on each call, so a changed
     * setting shows the next time a window opens.
     */
    private void setChangeData(LatLng latLng) {
        SharedPreferences preferences = mActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // These values are stored as floats, so they carry only float precision after being
        // widened to double.
        double moccantimX = preferences.getFloat("moccantimX", (float)0.0);
        double moccantimY = preferences.getFloat("moccantimY", (float)0.0);
        double moccantimB = preferences.getFloat("moccantimB", (float)0.0);
        float moccantimL = preferences.getFloat("moccantimL", (float)0.0);

        LatLng2 latLng2 = new LatLng2(moccantimX, moccantimY, 0, "", moccantimB, moccantimL);

        // These settings are stored as strings. Text that is not numeric makes parseInt or
        // parseDouble throw NumberFormatException, which propagates out of getInfoWindow.
        int kinhtuyentrucDo = Integer.parseInt(preferences.getString("kinhtuyentrucDo", "105"));
        int kinhtuyentrucPhut = Integer.parseInt(preferences.getString("kinhtuyentrucPhut", "0"));
        double kinhtuyentrucGiay = Double.parseDouble(preferences.getString("kinhtuyentrucGiay", "0"));

        Zone zone = new Zone(kinhtuyentrucDo, kinhtuyentrucPhut, kinhtuyentrucGiay);

        String muiChieu = preferences.getString("muichieu", "3");
        float docaoBienDo = preferences.getFloat("docaomuocnuocbien", (float)0.0);
        float dochenhX = preferences.getFloat("dolechx", (float)0.0);
        float dochenhY = preferences.getFloat("dolechy", (float)500000.0);
        boolean flag = preferences.getBoolean("kieuhhienthiXY" , false);

        preferences = mActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String name_elip = preferences.getString("hequychieuelipsoid","WGS84");
        // Double.parseDouble accepts a trailing "f" type suffix, so the default strings parse as
        // plain numbers.
        double a_elip = Double.parseDouble(preferences.getString("configelipsoida", "6378137.0f"));
        double f_elip = Double.parseDouble(preferences.getString("configelipsoidf", "298.257223563f"));

        Ellipsoid ellipsoid = new Ellipsoid(name_elip,a_elip,f_elip);

        preferences = mActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String name_datum = preferences.getString("hequychieudatum","WGS84");
        double dx = Double.parseDouble(preferences.getString("configdatumdx", "0"));
        double dy = Double.parseDouble(preferences.getString("configdatumdy", "0"));
        double dz = Double.parseDouble(preferences.getString("configdatumdz", "0"));
        double wx = Double.parseDouble(preferences.getString("configdatumwx", "0"));
        double wy = Double.parseDouble(preferences.getString("configdatumwy", "0"));
        double wz = Double.parseDouble(preferences.getString("configdatumwz", "0"));
        double m = Double.parseDouble(preferences.getString("configdatumm", "1"));
        DatumTransform datumTransform = new DatumTransform(name_datum,dx, dy, dz, wx, wy, wz, m);


        Datum datum = new Datum(ellipsoid, datumTransform);

        CoordinateSystem coorSystem = new CoordinateSystem(latLng2, zone, muiChieu, docaoBienDo, dochenhX, dochenhY, flag,datum);

        String gocUnit = preferences.getString("unitgocname", "-");
        String daiUnit = preferences.getString("unitdainame", "m");
        String projUnit = preferences.getString("projcsname", "-");
        float scaleFactor = preferences.getFloat("scalefactor", (float)0.0);
        float gocUnitValue = preferences.getFloat("unitgocvalue", 1);
        float daiUnitValue = preferences.getFloat("unitdaivalue", 1);

        // Raw degrees are shown only when XY mode is off and the datum is named exactly "WGS84" or
        // "WGS 84". The string match is case-sensitive.
        if ((!coorSystem.flag  && (("WGS84").equals(coorSystem.datum.transform.name) || ("WGS 84").equals(coorSystem.datum.transform.name)))) {
            mTvValueLat.setText(String.format(Locale.US, "Lat: %f", latLng.latitude));
            mTvValueLng.setText(String.format(Locale.US, "Lng: %f", latLng.longitude));
        } else {
            if (coorSystem.flag) {
                double latitude = latLng.latitude;
                double longitude =latLng.longitude;

                // The point goes to CoordinateConverter in radians. The projection below uses the
                // converted point's latitude and longitude as radians.
                GeoPoint geoPoint = new GeoPoint(latitude * Math.PI / 180,longitude * Math.PI / 180,0);
                geoPoint = CoordinateConverter.convert(coorSystem, geoPoint);
                GeoPoint latlngtonl = geoPoint;

                double a = coorSystem.datum.ellipsoid.semiMajorAxis;
                // The ellipsoid stores inverse flattening. For example, 298.257223563 gives f ≈
                // 0.0033528.
                double f = 1.0 / coorSystem.datum.ellipsoid.inverseFlattening;
                double falseX = coorSystem.scaleX;
                double falseY = coorSystem.scaleY;

                // Scale factor rule: a label of "3" gives 0.9999 and "6" gives 0.9996. Any other
                // numeric label is used as the value itself, so "0.9998" gives 0.9998. A label of
                // zero or one that does not parse falls back to 0.9999.
                double k0 = 0;
                if (("3").equals(coorSystem.label)) {
                    k0 = 0.9999;
                } else {
                    if (("6").equals(coorSystem.label)) {
                        k0 = 0.9996;
                    } else {
                        try {
                            k0 = Double.parseDouble(coorSystem.label);
                            if (k0 == 0) k0 = 0.9999;
                        } catch (Exception e) {
                            k0 = 0.9999;
                        }
                    }
                }

                Zone zone_system = coorSystem.zone;

                // A zone number of 0 is replaced by the converted longitude cut to whole degrees
                // toward zero, so 106.7° becomes 106. This changes the Zone held by this call's
                // CoordinateSystem only.
                if (zone_system.number == 0) zone_system.number = (int)(latlngtonl.longitude *180/Math.PI);

                // The zone's three parts are combined as degrees, sixtieths and 3600ths, then
                // turned into radians. For example, number 105, bandIndex 30 and offset 0 give
                // 105.5°, about 1.8413 rad.
                double L0 = (double)((double)zone_system.number + (double)zone_system.bandIndex / 60 + zone_system.offset / 3600 ) * Math.PI / 180;

                // Transverse Mercator projection: scaled semi-axes, eccentricity and third flattening
                double aK0 = a * k0;
                double bK0 = (1 - f) * a * k0;
                double aK0Square = aK0 * aK0;
                // k0 cancels in eSquare and n, so only nu and meridianArc carry the scale factor.
                double eSquare = (aK0Square - bK0 * bK0) / aK0Square;
                double n = (aK0 - bK0) / (aK0 + bK0);
                double nSquare = n * n;
                double nCube = n * nSquare;

                double fi = latlngtonl.latitude;
                double sinFi = Math.sin(fi);
                double cosFi = Math.cos(fi);
                double t = Math.tan(fi);
                double cos2 = cosFi * cosFi;
                double cos3 = cos2 * cosFi;
                double cos5 = cos2 * cos3;
                double t2 = t * t;
                double t4 = t2 * t2;

                // radii of curvature (prime vertical and meridian)
                double denominator = 1 - sinFi * sinFi * eSquare;
                double nu = aK0 / Math.sqrt(denominator);
                double rho = (1 - eSquare) * nu / denominator;
                double nuOverRho = nu / rho;
                double etaSquare = nuOverRho - 1;

                // Longitude difference from the central meridian, in radians.
                double l = latlngtonl.longitude - L0;
                double l2 = l * l;
                double l4 = l2 * l2;
                // Coefficient of the l³ term of the easting.
                double termV = (nuOverRho - t2) * (nu / 6 * cos3);

                // meridional arc measured from the latitude of origin
                double fi0 = 0;
                double dFi = fi - fi0;
                double sumFi = fi + fi0;
                double meridianArc = ((nCube * 5 / 4 + (nSquare * 5 / 4 + (n + 1))) * dFi
                        - Math.cos(sumFi) * (Math.sin(dFi) * (21 * nCube / 8 + (nSquare * 3 + n * 3)))
                        + Math.cos(2 * sumFi) * (Math.sin(2 * dFi) * (15 * nCube / 8 + nSquare * 15 / 8))
                        - Math.cos(3 * sumFi) * (Math.sin(3 * dFi) * (nCube * 35 / 24))) * bK0;

                // Northing is the meridian arc plus falseX, plus terms in l², l⁴ and l⁶. Easting
                // is nu·l·cosφ plus falseY, plus terms in l³ and l⁵. For a point on the central
                // meridian, l = 0, so x = meridianArc + falseX and y = falseY.
                double x = (61 - 58 * t2 + t4) * (nu / 720 * (l2 * l4) * sinFi * cos5)
                        + ((9 * etaSquare + (5 - t2)) * (nu / 24 * l4 * sinFi * cos3)
                        + (nu / 2 * l2 * sinFi * cosFi + (meridianArc + falseX)));
                double y = (14 * etaSquare + (5 - t2 * 18 + t4) - 58 * t2 * etaSquare) * (nu / 120 * (l4 * l) * cos5)
                        + (l2 * l * termV + (nu * l * cosFi + falseY));


                new Date();

                // In XY mode the projected values go into the lat/lng views, labelled "X:" and
                // "Y:".
                mTvValueLat.setText(String.format(Locale.US, "X: %f", x));
                mTvValueLng.setText(String.format(Locale.US, "Y: %f", y));
            }
            else {
                // Non-WGS84 datum without XY mode: the point is converted and still shown as
                // latitude and longitude.
                double latitude = latLng.latitude;
                double longitude =latLng.longitude;
                // convert takes radians; its result is shown in degrees.
                GeoPoint source = new GeoPoint(latitude * Math.PI / 180,longitude * Math.PI / 180,0);

                GeoPoint converted = CoordinateConverter.convert(coorSystem, source);
                mTvValueLat.setText(String.format(Locale.US, "Lat: %f", converted.latitude * 180 / Math.PI));
                mTvValueLng.setText(String.format(Locale.US, "Lng: %f", converted.longitude * 180 / Math.PI));
            }
        }
    }

    /**
     * Inflated with no parent, so it is not attached to any layout. This one view serves every
     * marker.
     */
    public InforWindowPointAdapter(Activity activity) {
        this.mActivity = activity;
        mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.infowindow_point_layout, null);
    }

    /**
     * Views are looked up again on each call before the content is refreshed. Returning a non-null
     * view makes the map use it as the whole window.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        mTvValueX = mContentView.findViewById(R.id.tv_x);
        mTvValueY = mContentView.findViewById(R.id.tv_y);
        mTvValueLat = mContentView.findViewById(R.id.tv_lat);
        mTvValueLng = mContentView.findViewById(R.id.tv_lng);

        setChangeData(marker.getPosition());
        return mContentView;
    }

    /**
     * Only consulted when getInfoWindow returns null, which it never does here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
