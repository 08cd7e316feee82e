/*
 * Converts coordinates between the WGS-84, GCJ-02 and BD-09 systems. The gps84_To_Gcj02 pair
 * computes offsets with transformLat and transformLon around the point (35° N, 105° E). They turn
 * those offsets into degrees using the ellipsoid constants, and leave points outside outOfChina's
 * box as 0.0. getBDLat and getBDLng apply the BD-09 formula: a polar radius and angle nudged by
 * small sine and cosine terms, then shifted.
 */
package com.mi.android.dratalin.assistant.util;

public class MapUtil {
    public static double pi = 3.141592653589793D;
    /**
     * In the conversion formulas semiMajorAxis acts as the ellipsoid radius and ee as its squared
     * eccentricity, through the factor 1 − ee·sin²(lat).
     */
    public static double semiMajorAxis = 6378245.0D;
    public static double ee = 6.693421622965943E-003;
    /**
     * Scales the coordinates inside the small sine and cosine perturbations of the BD-09 formulas.
     */
    private static double x_pi = 52.35987755982988;

    private MapUtil() {
    }

    public static void Convert_BD09_To_GCJ02(double gg_lat, double gg_lon) {
        double x = gg_lon - 0.0065D;
        double y = gg_lat - 0.006D;
        double z = Math.sqrt(x * x + y * y) - 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003D * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat2 = z * Math.sin(theta);
    }

    public static void Convert_GCJ02_To_BD09(double bd_lat, double bd_lon) {
        double x = bd_lon;
        double y = bd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003D * Math.cos(x * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065D;
        double bd_lat2 = z * Math.sin(theta) + 0.006D;
    }

    /**
     * Takes the radius z and angle theta of (lon, lat), perturbs both, and returns the sine part
     * plus 0.006. getBDLng does the same math and returns the cosine part plus 0.0065.
     */
    public static double getBDLat(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002D * Math.sin(lat * x_pi);

        double theta = Math.atan2(lat, lon) + 0.000003D * Math.cos(lon * x_pi);

        return z * Math.sin(theta) + 0.006D;
    }

    public static double getBDLng(double lat, double lon) {
        double x = lon;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * x_pi);

        double theta = Math.atan2(y, x) + 0.000003D * Math.cos(x * x_pi);

        return z * Math.cos(theta) + 0.0065D;
    }

    /**
     * Outside the box this returns 0.0, not the input; for example (0, 0) gives 0.0, while (39.9,
     * 116.4) is converted. dLat is turned into degrees by dividing by the meridian radius a(1 −
     * ee) / (1 − ee·sin²lat)^1.5 times pi/180.
     */
    public static double gps84_To_Gcj02_lat(double wgLat, double wgLon) {
        if (outOfChina(wgLat, wgLon)) {
            return 0.0D;
        }
        double dLat = transformLat(wgLon - 105.0D, wgLat - 35.0D);
        double radLat = wgLat / 180.0D * pi;
        double magic = Math.sin(radLat);
        magic = 1.0D - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0D / (semiMajorAxis * (1.0D - ee) / (magic * sqrtMagic) *
                pi);
        return wgLat + dLat;
    }

    /**
     * dLon is divided by the parallel radius a / sqrt(1 − ee·sin²lat) · cos(lat), times pi/180.
     */
    public static double gps84_To_Gcj02_lon(double wgLat, double wgLon) {
        if (outOfChina(wgLat, wgLon)) {
            return 0.0D;
        }
        double dLon = transformLon(wgLon - 105.0D, wgLat - 35.0D);
        double radLat = wgLat / 180.0D * pi;
        double magic = Math.sin(radLat);
        magic = 1.0D - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLon = dLon * 180.0D / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        return wgLon + dLon;
    }

    public static boolean outOfChina(double lat, double lon) {
        // Bounds are checked with strict comparisons, so a longitude of exactly 72.004 counts as
        // inside.
        if ((lon < 72.004D) || (lon > 137.8347D))
            return true;
        if ((lat < 0.8293D) || (lat > 55.8271D)) {
            return true;
        }

        return false;
    }

    public static double transformLat(double x, double y) {
        // x and y are degree offsets from (105, 35): a polynomial plus sine series. Math.abs keeps
        // sqrt defined for negative x.
        double ret = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D *
                Math.sqrt(Math.abs(x));
        ret += 2.0D * (20.0D * Math.sin(6.0D * x * pi) + 20.0D * Math.sin(2.0D * x * pi)) / 3.0D;
        ret += 2.0D * (20.0D * Math.sin(y * pi) + 40.0D * Math.sin(y / 3.0D * pi)) / 3.0D;
        ret += 2.0D * (160.0D * Math.sin(y / 12.0D * pi) + 320.0D * Math.sin(y * pi / 30.0D)) /
                3.0D;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math
                .abs(x));
        ret += 2.0D * (20.0D * Math.sin(6.0D * x * pi) + 20.0D * Math.sin(2.0D * x * pi)) / 3.0D;
        ret += 2.0D * (20.0D * Math.sin(x * pi) + 40.0D * Math.sin(x / 3.0D * pi)) / 3.0D;
        ret += 2.0D * (150.0D * Math.sin(x / 12.0D * pi) + 300.0D * Math.sin(x / 30.0D *
                pi)) / 3.0D;
        return ret;
    }
}
