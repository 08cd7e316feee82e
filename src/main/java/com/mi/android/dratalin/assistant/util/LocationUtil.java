/*
 * Static helpers around the device location: choosing a provider, saving and reading back the last
 * fix, judging whether it is stale, and broadcasting location and ETA results under
 * AnalysisConfig's permission. setCurrentLocation writes the values that getLastPreferedLocation,
 * isLocationExpired and sendLastLocation read. Coordinates are stored encrypted through PrefUtil,
 * while accuracy and timestamp go to Preference. Broadcast coordinates are converted by MapUtil
 * first.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.analysis.AnalysisConfig;

import java.math.BigDecimal;

public class LocationUtil {
    private static final String TAG = "LocationUtil";
    /**
     * Two minutes in milliseconds.
     */
    private static final long LOCATION_EXPIRED_TIME = 120000L;

    /**
     * The network provider wins whenever it is enabled; the criteria search runs only when it is
     * not.
     */
    public static String getBestProvider(Context context) {
        LocationManager locationManager = getLocationManager(context);
        String provider;
        if (locationManager.isProviderEnabled("network")) {
            provider = "network";
        } else {
            Criteria criteria = new Criteria();
            // Only enabled providers are considered, so the result may be null.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            provider = locationManager.getBestProvider(criteria, true);
        }
        return provider;
    }

    public static int getIntByDouble(double d) {
        // String.valueOf gives the shortest decimal form of d. ROUND_HALF_UP: 2.5 → 3, -2.5 → -3.
        // intValue wraps values outside int range.
        BigDecimal bg = new BigDecimal(String.valueOf(d));
        return bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    private static long getLastLocationUpdateTime(Context context) {
        // The default of 0 makes a never-saved location count as expired.
        return Preference.getLong(context, "pref_last_location_update_time", 0);
    }

    /**
     * Returns null when either stored string is empty, including after setCurrentLocation(null).
     * If parsing fails, the partly filled Location is still returned, not null. Accuracy defaults
     * to Float.MAX_VALUE, and the provider is always "network".
     */
    public static Location getLastPreferedLocation(Context context) {
        String lat = PrefUtil
                .getDecryptString(context, "pref_last_latitude", "", "key_encrypt_assi");
        String lon = PrefUtil
                .getDecryptString(context, "pref_last_longitude", "", "key_encrypt_assi");
        float acc = Preference
                .getFloat(context, "last_location_accuracy", Float.MAX_VALUE);
        Location location = null;
        if ((TextUtils.isEmpty(lat)) || (TextUtils.isEmpty(lon))) {
            return null;
        }
        try {
            location = new Location("network");
            location.setAccuracy(acc);
            location.setLatitude(Double.valueOf(lat).doubleValue());
            location.setLongitude(Double.valueOf(lon).doubleValue());
        } catch (Exception e) {
            PALog.e(TAG, "Exception " + e.getMessage());
        }

        return location;
    }

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService("location");
    }

    public static boolean isLocationExpired(Context context) {
        // Because of Math.abs, a saved time in the future also counts as expired once it is more
        // than two minutes away.
        return Math.abs(System.currentTimeMillis() - getLastLocationUpdateTime(context))
                > LOCATION_EXPIRED_TIME;
    }

    public static boolean isRequiredParamMissing(String... params) {
        // Example: ("1.0", "", "2") gives true; a call with no arguments passes an empty array and
        // gives false.
        if (params == null) {
            return true;
        }
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same action and permission as sendLocation, but with empty coordinates, a caller-chosen
     * status and an empty "location_detail" extra.
     */
    public static void sendEmptyLocation(Context context, int status) {
        Intent intent = new Intent("com.mi.android.dratalin.assistant.getcurrentlocation");
        intent.putExtra("latitude", "");
        intent.putExtra("longitude", "");
        intent.putExtra("status", status);
        intent.putExtra("location_detail", "");
        context
                .sendBroadcast(intent, AnalysisConfig.PERMISSION_RECEIVE_TRANS_DATA);
    }

    /**
     * Within this document, status is one of GoogleMapUtil's REQ_STATUS_* values, and etaInfo is
     * the JSON string, or "" on error.
     */
    public static void sendEtaLineInfo(Context context, int status, String etaInfo) {
        Intent i = new Intent("com.mi.android.dratalin.assistant.getetalineinfo");
        i.putExtra("etaInfo", etaInfo);
        i.putExtra("status", status);
        context.sendBroadcast(i, AnalysisConfig.PERMISSION_RECEIVE_TRANS_DATA);
    }

    public static void sendLastLocation(Context context) {
        sendLocation(context, getLastPreferedLocation(context));
    }

    /**
     * A null location sends nothing. Coordinates go through MapUtil's WGS-84 to GCJ-02 conversion,
     * so a point outside MapUtil.outOfChina's box is sent as "0.0", "0.0" with status 0.
     */
    public static void sendLocation(Context context, Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            String latitude = Double
                    .toString(MapUtil.gps84_To_Gcj02_lat(lat, lon));
            String longitude = Double
                    .toString(MapUtil.gps84_To_Gcj02_lon(lat, lon));
            Intent broadIntent = new Intent("com.mi.android.dratalin.assistant.getcurrentlocation");
            broadIntent.putExtra("latitude", latitude);
            broadIntent.putExtra("longitude", longitude);
            broadIntent.putExtra("status", 0);
            context.sendBroadcast(broadIntent, AnalysisConfig.PERMISSION_RECEIVE_TRANS_DATA);
        }
    }

    public static void setCurrentLocation(Context context, Location location) {
        // A null location stores empty strings and accuracy 0, which getLastPreferedLocation then
        // treats as no location. The timestamp is refreshed either way, so isLocationExpired
        // reports fresh right after a null.
        String lat = "";
        String lon = "";
        float accuracy = 0.0F;
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            accuracy = location.getAccuracy();
        }
        Preference.putFloat(context, "last_location_accuracy", accuracy);

        PrefUtil.setEncryptString(context, "pref_last_latitude", lat, "key_encrypt_assi");
        PrefUtil.setEncryptString(context, "pref_last_longitude", lon, "key_encrypt_assi");
        Preference.putLong(context, "pref_last_location_update_time", System.currentTimeMillis());
        PALog.i(TAG, "setCurrentLocation1 " + System.currentTimeMillis());
    }

    public static class ConditionInfo {
        String[] args;
        String pkgName;

        public ConditionInfo(String[] args, String pkgName) {
            this.args = args;
            this.pkgName = pkgName;
        }
    }
}
