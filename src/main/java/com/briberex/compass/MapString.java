/*
 * Static helpers that format decimal degrees as degree-minute-second text or
 * degree-and-decimal-minute text, and that read and write string settings in the preferences file
 * named by Constant.Pref.
 */
package com.briberex.compass;

import android.content.Context;
import android.content.SharedPreferences;

public class MapString {

    public static String [] getFormattedLocationInDegree(double latitude, double longitude) {
        String[] a = new String[2];
        try {
            int satu = 3600;
            int latiSeconds = (int) Math.round(latitude *  satu);
            // Values are rounded to whole arc-seconds first. For example, 10.7626 gives 38745 s,
            // then d = 10, a remainder of 2745, m = 45 and s = 45, shown as "10°45'45 N".
            int d = latiSeconds / satu;
            int m_r = Math.abs(latiSeconds % satu);
            int m = m_r / 60;
            int s = m_r % 60;

            int longiSeconds = (int) Math.round(longitude *  satu);
            int d2 = longiSeconds / satu;
            int m_r2 = Math.abs(longiSeconds % satu);
            int m2 = m_r2 / 60;
            int s2 = m_r2 % 60;

            // hemisphere from the sign of the full value, so values within one degree of zero keep it
            String ds = latiSeconds >= 0 ? "N" : "S";
            String ds2 = longiSeconds >= 0 ? "E" : "W";

            a[0] = Math.abs(d) + "\u00B0" + m + "\'" + s + " " + ds;
            a[1] = Math.abs(d2) + "\u00B0" + m2 + "\'" +  s2 + " " + ds2;

            return a;
        } catch (Exception e) {
            // Fallback: a single-element array holding both values.
            return new String[]{"" + String.format("%8.5f", latitude)
                    +  "  " + String.format("%8.5f", longitude)};
        }
    }

    /**
     * Minutes are given to three decimals, with no hemisphere letter, and the degree sign is
     * dropped by abs. For example, 10.7626 gives 10°45.750. String.format uses the default locale,
     * so the decimal separator can be a comma.
     */
    public static String [] getFormattedLocationInDegree1(double latitude, double longitude) {
        String[] a = new String[2];
        try {
            int latiSeconds = (int) Math.round(latitude *  3600);
            int d = latiSeconds / 3600;
            int md = Math.abs(latiSeconds % 3600);
            float m = md * 1.0f / 60;

            int longiSeconds = (int) Math.round(longitude *  3600);
            int d2 = longiSeconds / 3600;
            int md2 = Math.abs(longiSeconds % 3600);
            float m2 = md2 * 1.0f / 60;

            a[0] = Math.abs(d) + "\u00B0" + String.format("%.3f", m);
            a[1] = Math.abs(d2) + "\u00B0" +  String.format("%.3f", m2);

            return a;
        } catch (Exception e) {
            return new String[]{"" + String.format("%8.5f", latitude)
                    +  "  " + String.format("%8.5f", longitude)};
        }
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getSetting(Context context, String name){
        SharedPreferences pref = context.getSharedPreferences(Constant.Pref, Context.MODE_PRIVATE);
        return pref.getString(name, "");
    }
    public static void saveSettings(Context context, String name, String json){
        SharedPreferences pref = context.getSharedPreferences(Constant.Pref, Context.MODE_PRIVATE);
        // commit writes synchronously. Its boolean success result is discarded.
        pref.edit().putString(name, json).commit();
    }
}
