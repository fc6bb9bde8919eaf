/*
 * Decodes Google's encoded polyline format into a list of LatLng points. Each value is a run of
 * 5-bit chunks stored as characters offset by 63, where a chunk of 32 or more signals that another
 * follows. Each decoded value is a signed change added to the running lat or lng, and the totals
 * are scaled down by 100000.
 */
package com.briberex.compass;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleDirectionMap {
	// Decodes an encoded polyline string into a list of coordinates
	public static List<LatLng> decodePoly(String encoded)
	  {
	    ArrayList<LatLng> points = new ArrayList<>();
	    int index = 0;
	    int len = encoded.length();
	    int lat = 0;
	    int lng = 0;
	    // Each pass reads one latitude and one longitude, so the input must be well formed. A
	    // string that ends mid-value makes charAt throw.
	    while (index < len)
	    {
	      int b;
	      int shift = 0;
	      int result = 0;
	      do
	      {
	        b = encoded.charAt(index++) - 63;
	        // Chunks are little-endian: the first one fills bits 0 to 4, the next fills bits 5 to
	        // 9, and so on.
	        result |= (b & 0x1F) << shift;
	        shift += 5;
	      }
	      while (b >= 32);
	      // Zigzag sign: an odd result gives ~(result >> 1), so 3 decodes to -2, and an even
	      // result gives result >> 1, so 4 decodes to 2.
	      lat += (result & 0x1) != 0 ? ~(result >> 1) : result >> 1;

	      shift = 0;
	      result = 0;
	      do
	      {
	        b = encoded.charAt(index++) - 63;
	        result |= (b & 0x1F) << shift;
	        shift += 5;
	      }
	      while (b >= 32);
	      lng += (result & 0x1) != 0 ? ~(result >> 1) : result >> 1;

	      double latValue = lat;
	      double lngValue = lng;
	      // Dividing by 100000 restores five decimal places, so a running total of 3850000 becomes
	      // 38.5.
	      LatLng point = new LatLng(latValue / 100000.0D, lngValue / 100000.0D);
	      double latScaled = latValue * 1.0E-005D;
	      double lngScaled = lngValue * 1.0E-005D;
	      if (-180.0D <= lngScaled)
	      {
	        int lngCompare = lngScaled < 180.0D ? -1 : lngScaled == 180.0D ? 0 : 1;
	      }
	      Math.max(-90.0D, Math.min(90.0D, latScaled));
	      points.add(point);
	    }
	    return points;
	  }
}
