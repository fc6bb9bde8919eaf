/*
 * Geocodes a place name on a background thread and keeps the first match. On the UI thread it then
 * shows a "no location found" toast, or animates the camera of the Map4DistanceMapActivity map to
 * that match. The name is the first execute argument.
 */
package com.briberex.compass;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class Geocoder4Asyntask extends AsyncTask<String, Void, Address> {

	private final Map4DistanceMapActivity map;

	public Geocoder4Asyntask(Map4DistanceMapActivity map){
		this.map = map;
	}

	@Override
	public Address doInBackground(String... params) {
		return geocodeAddress(params);
	}

	@Override
	public void onPostExecute(Address result) {
		showResult(result);
	}

	public Address geocodeAddress(String... params) {
		Address addr = null;
		try {
			Geocoder geocoder = new Geocoder(map.getApplicationContext());
			// Only params[0] is read, and at most one address is requested. A null or empty
			// result, or an IOException, makes the method return null.
			List<Address> result = geocoder.getFromLocationName(params[0], 1);

			if (result != null && !result.isEmpty())
				addr = result.get(0);
		}
		catch (IOException e) {
			e.printStackTrace();
			addr = null;
		}
		return addr;
	}

	public void showResult(Address result) {
		// The zoom is raised to at least 10 and never lowered. A current zoom of 6 becomes 10,
		// while 15 stays at 15.
		if (result == null)
			Toast.makeText(map.getApplicationContext(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
		else
			map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng (result.getLatitude(), result.getLongitude()), Math.max(10f, map.getMap().getCameraPosition().zoom)));
	}
}
