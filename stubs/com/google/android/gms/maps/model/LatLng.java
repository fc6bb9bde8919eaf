// Stand-in for Google Maps (com.google.android.gms.maps): LatLng, a point in degrees. A latitude past
// a pole stops at the pole and a longitude off the map (as panning gives) is taken round by whole
// turns; it is Parcelable, and also Serializable because the app keeps a Stack of them in a Bundle.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class LatLng implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.min(90.0, Math.max(-90.0, latitude));
        if (longitude < -180.0 || longitude >= 180.0) {
            // turns of 360 degrees that bring it back to -180 up to (not including) 180
            longitude -= 360.0 * Math.floor((longitude + 180.0) / 360.0);
        }
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude);
        int result = 31 + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return result * 31 + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
