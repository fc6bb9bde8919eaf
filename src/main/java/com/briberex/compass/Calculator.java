/*
 * Approximates polygon area in square metres and path length in metres for lists of Coord2D
 * points, and converts values between units. Area turns each vertex into a metre offset from the
 * first vertex and sums triangle cross products. Length sums the distances returned by
 * Location.distanceBetween. Both truncate their result to two decimals.
 */
package com.briberex.compass;

import android.location.Location;

import app.geo.Coord2D;
import app.geo.Unit;

import java.util.ArrayList;
import java.util.List;

public class Calculator {

    private static final double EARTH_RADIUS = 6.371E06;

    // 2 * PI * EARTH_RADIUS
    private static final double EARTH_CIRCUMFERENCE = 4.003017359204114E07;


    /**
     * Returns 0 for null or for fewer than three points. The sign of the summed area depends on
     * vertex order, which is why the absolute value is taken before returning.
     */
    public static double area(List<Coord2D> list) {
        if (list == null || list.size() < 3) {
            return 0;
        } else {
            double area = 0;
            ArrayList arrayList = new ArrayList(); //Y坐标数据
            ArrayList arrayList2 = new ArrayList(); //X坐标数据
            ArrayList arrayList3 = new ArrayList(); //计算结果
            double lng = list.get(0).x;
            double lat = list.get(0).y;
            // lng and lat are never reassigned, so each segment is an offset from the first
            // vertex, and consecutive offsets span a fan of triangles anchored there.
            for (int i = 1; i < list.size(); i++) {
                double nextLng = list.get(i).x;
                double nextLat = list.get(i).y;
                arrayList.add(calculateYSegment(lng, nextLng, EARTH_CIRCUMFERENCE));
                arrayList2.add(calculateXSegment(lat, nextLat, nextLng, EARTH_CIRCUMFERENCE));
            }
            //所有梯形的面积相加
            for (int i = 1; i < arrayList2.size(); i++) {
                double tempXSegment1 = (double) arrayList2.get(i - 1);
                double tempYSegment1 = (double) arrayList.get(i - 1);
                double tempXSegment2 = (double) arrayList2.get(i);
                double tempYSegment2 = (double) arrayList.get(i);
                // Half the cross product of two offsets is one triangle's signed area: offsets
                // (X=10, Y=0) and (X=0, Y=10) give (0*0 - 10*10)/2 = -50.
                double tempArea = calculateAreaInSquareMeters(tempXSegment1, tempXSegment2, tempYSegment1, tempYSegment2);
                arrayList3.add(tempArea);
            }
            for (Object i : arrayList3) {
                Double j = (Double) i;
                double v = j;
                area += v;
            }
            //保留两位小数，防越界
            area = ((long) (Math.abs(area) * 100)) / 100.0;
            return area;
        }
    }

    //计算Y轴距离
    private static double calculateYSegment(double lng1, double lng2, double earthCircumference) {
        // The circumference divided by 360 is about 111195 metres per degree.
        return earthCircumference * (lng2 - lng1) / 360;
    }

    //计算X轴距离
    private static double calculateXSegment(double lat1, double lat2, double lng2, double earthCircumference) {
        return Math.cos(Math.toRadians(lng2)) * (earthCircumference * (lat2 - lat1)) / 360;
    }

    //计算梯形面积
    private static Double calculateAreaInSquareMeters(double x1, double x2, double y1, double y2) {
        return (y1 * x2 - y2 * x1) / 2;
    }


    /**
     * Returns 0 for null, empty or single-point lists. results[0] receives each distance in metres
     * and is reused across calls. The closing edge needs at least three points, so a two-point
     * line is never counted twice.
     */
    public static double length(final List<Coord2D> list, boolean isfinish) {
        if (list == null) {
            return 0;
        }
        if (list.size() == 1) {
            return 0;
        }
        double sum = 0;
        float[] resutls = new float[1];
        for (int i = 0; i < list.size() - 1; i++) {
            Location.distanceBetween(list.get(i).x, list.get(i).y, list.get(i + 1).x, list.get(i + 1).y, resutls);
            sum += resutls[0];
        }

        // 闭合：最后一点回到第一点
        if (isfinish && list.size() > 2) {
            Location.distanceBetween(list.get(list.size() - 1).x, list.get(list.size() - 1).y, list.get(0).x, list.get(0).y, resutls);
            sum += resutls[0];
        }

        //保留两位小数，防越界
        sum = ((int) (sum * 100)) / 100.0;

        return sum;
    }

    // 単位変換
    public static double convertUnit(double distance, Unit unit) {
        // toMeters is metres per unit, so 1000 m with a toMeters of 1000 gives 1.
        return distance / unit.toMeters;
    }

    public static double convertUnit(double distance, Unit fromUnit, Unit toUnit) {
        return distance * fromUnit.toMeters / toUnit.toMeters;
    }

    public static double area(final List<Coord2D> list, Unit unit) {
        return area(list) / unit.toMeters;
    }


}
