/*
 * Robolectric tests of the measuring rules: Calculator area, length and unit conversion, MapString
 * coordinate formats, the CoordinateConverter datum shift, the UnitPreferences fallback and the
 * ActionStack push/pop order. The points helper builds Coord2D lists from latitude/longitude
 * pairs. Each test builds its own inputs; only the unit-preferences and locale tests touch shared
 * state.
 */
package com.briberex.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.geo.Coord2D;
import app.geo.CoordinateConverter;
import app.geo.CoordinateSystem;
import app.geo.Datum;
import app.geo.DatumTransform;
import app.geo.Ellipsoid;
import app.geo.GeoPoint;
import app.geo.UnitPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measuring rules that the distance and area screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    private static List<Coord2D> points(double... latLng) {
        // Values are read in pairs as latitude, longitude; an odd count throws
        // ArrayIndexOutOfBoundsException on the last pair.
        List<Coord2D> list = new ArrayList<>();
        for (int i = 0; i < latLng.length; i += 2) {
            list.add(new Coord2D(latLng[i], latLng[i + 1]));
        }
        return list;
    }

    @Test
    public void areaNeedsThreePointsAndMeasuresATriangle() {
        assertEquals(0, Calculator.area(null), 0);
        // Two points, like null, enclose no area and give 0.
        assertEquals(0, Calculator.area(points(0, 0, 0, 0.01)), 0);
        // A right triangle with legs of 0.01 degree at the equator: 0.5 * (1111.95 m)^2.
        double leg = 4.003017359204114E07 * 0.01 / 360;
        // The expected area is about 0.5 × 1111.95² ≈ 618,216 m², within 1 m².
        assertEquals(0.5 * leg * leg, Calculator.area(points(0, 0, 0, 0.01, 0.01, 0)), 1);
        // Further north the same triangle in degrees shrinks with the cosine of the latitude.
        double north = Calculator.area(points(60, 0, 60, 0.01, 60.01, 0));
        // cos 60° = 0.5, so about 309,108 m² is expected, within 1% of the equatorial area.
        assertEquals(0.5 * leg * leg * Math.cos(Math.toRadians(60)), north, 0.5 * leg * leg * 0.01);
    }

    @Test
    public void lengthAddsTheClosingEdgeOnlyForThreePoints() {
        float[] d = new float[1];
        Location.distanceBetween(21, 105, 21.01, 105, d);
        assertEquals(0, Calculator.length(points(21, 105), true), 0);
        // With two points the closed form adds nothing, since the closing edge would retrace the
        // only edge.
        assertEquals(d[0], Calculator.length(points(21, 105, 21.01, 105), true), 0.01);
        double open = Calculator.length(points(21, 105, 21.01, 105, 21.01, 105.01), false);
        double closed = Calculator.length(points(21, 105, 21.01, 105, 21.01, 105.01), true);
        Location.distanceBetween(21.01, 105.01, 21, 105, d);
        // With three points the closed length is the open length plus the edge from the last point
        // back to the first.
        assertEquals(open + d[0], closed, 0.02);
    }

    @Test
    public void convertUnitGoesThroughMetres() {
        // The two-argument form converts from metres: 2500 m becomes 2.5 in LINEAR_UNITS[1].
        assertEquals(2.5, Calculator.convertUnit(2500, UnitPreferences.LINEAR_UNITS[1]), 1e-9);
        // The three-argument form converts from the second argument to the third: 3 of unit [1]
        // becomes 3000 of unit [0].
        assertEquals(3000, Calculator.convertUnit(3, UnitPreferences.LINEAR_UNITS[1], UnitPreferences.LINEAR_UNITS[0]), 1e-9);
        // 4046.8564224 m² is one international acre, so SQUARE_UNITS[5] must hold that factor.
        assertEquals(1, Calculator.convertUnit(4046.8564224, UnitPreferences.SQUARE_UNITS[5]), 1e-6);
    }

    @Test
    public void degreesMinutesSecondsRoundAndKeepTheHemisphere() {
        assertArrayEquals(new String[]{"21°1'43 N", "105°51'15 E"},
                MapString.getFormattedLocationInDegree(21.0285, 105.8542));
        // 10.99999 rounds to 39600 s and carries into the next degree.
        assertArrayEquals(new String[]{"11°0'0 N", "0°30'0 W"},
                MapString.getFormattedLocationInDegree(10.99999, -0.5));
        // A negative latitude is written by its size with S; the sign never appears in the string.
        assertEquals("0°30'0 S", MapString.getFormattedLocationInDegree(-0.5, 0)[0]);
    }

    @Test
    public void decimalMinutesHaveNoHemisphere() {
        Locale before = Locale.getDefault();
        // Locale.US fixes the decimal point, and the finally block restores the default so later
        // tests see their usual locale.
        Locale.setDefault(Locale.US);
        try {
            assertArrayEquals(new String[]{"21°1.717", "0°30.000"},
                    MapString.getFormattedLocationInDegree1(21.0285, -0.5));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void datumShiftMovesThePointByTheNegatedTransform() {
        // WGS84 semi-major axis in metres and inverse flattening.
        Ellipsoid wgs84 = new Ellipsoid("WGS84", 6378137.0, 298.257223563);
        GeoPoint origin = new GeoPoint(0, 0, 0);
        // At the origin the geocentric y axis points east, so a y shift of 100 m moves the
        // longitude by -100/a radians.
        GeoPoint east = CoordinateConverter.convert(system(wgs84, 0, 100, 0), origin);
        assertEquals(-100 / 6378137.0, east.longitude, 1e-12);
        assertEquals(0, east.latitude, 1e-12);
        // At the origin the x axis points straight up, so an x shift changes only the altitude, by
        // -100 m.
        GeoPoint up = CoordinateConverter.convert(system(wgs84, 100, 0, 0), origin);
        assertEquals(-100, up.altitude, 1e-6);
        GeoPoint north = CoordinateConverter.convert(system(wgs84, 0, 0, 100), origin);
        // The divisor is a(1−e²), the meridian radius of curvature at the equator.
        assertEquals(-100 / 6335439.328593793, north.latitude, 1e-12);
        // At 45° both radii of curvature grow with sin² of the latitude.
        double lat = Math.PI / 4, w = 1 - 0.006694379786167368 / 2;
        east = CoordinateConverter.convert(system(wgs84, 0, 100, 0), new GeoPoint(lat, 0, 0));
        assertEquals(-100 * Math.sqrt(w) / (6378137.0 * Math.cos(lat)), east.longitude, 1e-12);
        north = CoordinateConverter.convert(system(wgs84, 0, 0, 100), new GeoPoint(lat, 0, 0));
        assertEquals(-100 * Math.cos(lat) * Math.pow(w, 1.5) / 6335439.328593793, north.latitude - lat, 1e-9);
    }

    private static CoordinateSystem system(Ellipsoid ellipsoid, double dx, double dy, double dz) {
        // Translation only: the three rotations are zero and the scale is 1.
        Datum datum = new Datum(ellipsoid, new DatumTransform("t", dx, dy, dz, 0, 0, 0, 1));
        return new CoordinateSystem(null, null, "t", 1, 1, 1, false, datum);
    }

    @Test
    public void unitPreferencesFallBackToTheFirstUnit() {
        Context context = RuntimeEnvironment.getApplication();
        UnitPreferences preferences = new UnitPreferences();
        preferences.context = context;
        // With nothing saved, the linear unit falls back to the first entry, "m".
        assertEquals("m", preferences.getUnit(UnitPreferences.DEFAULT_LINEAR_UNIT).symbol);
        UnitPreferences.getSettings(context).edit().putInt(UnitPreferences.DEFAULT_LINEAR_UNIT, 7)
                .putInt(UnitPreferences.DEFAULT_SQUARE_UNIT, 1).commit();
        // Index 7 for the linear unit falls back to "m", while a valid square index 1 is honoured
        // as "ha".
        assertEquals("m", preferences.getUnit(UnitPreferences.DEFAULT_LINEAR_UNIT).symbol);
        assertEquals("ha", preferences.getUnit(UnitPreferences.DEFAULT_SQUARE_UNIT).symbol);
        UnitPreferences.getSettings(context).edit().putInt(UnitPreferences.DEFAULT_LINEAR_UNIT, -1).commit();
        assertEquals("m", preferences.getUnit(UnitPreferences.DEFAULT_LINEAR_UNIT).symbol);
        // A key that matches neither unit setting gives null.
        assertNull(preferences.getUnit("other"));
    }

    @Test
    public void actionStackExecutesOnPushAndUndoesOnPop() {
        final List<String> log = new ArrayList<>();
        ActionStack stack = new ActionStack();
        // Popping an empty stack is a no-op and does not throw.
        stack.pop();
        stack.push(new Action() {
            @Override
            public void execute() {
                log.add("do");
            }

            @Override
            public void undo() {
                log.add("undo");
            }
        });
        // Pushing null and then popping twice logs only one "undo" and leaves the stack empty.
        stack.push(null);
        stack.pop();
        stack.pop();
        assertEquals(Arrays.asList("do", "undo"), log);
        assertTrue(stack.isEmpty());
    }
}
