package com.mi.android.dratalin.assistant.cards.ola.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.ola.utils.ThreadDispatcher;
import com.mi.android.dratalin.assistant.util.GeoLocationManager;
import com.mi.android.dratalin.assistant.util.LocationUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Requests the current location or ETA line info and delivers the answers, which arrive as
 * broadcasts, to callbacks kept in a static map keyed by the LC_CB_ID_* constants.
 * getCurrentLocation stores its callback, then sends a request unless one sent less than 20
 * seconds ago is still waiting. getEtaInfo stores the ETA callback and always sends a request.
 * mLocationRC handles both answer actions on a background thread while holding the map's lock.
 * Location answers go once to each stored map, uber and ola callback, which are then removed,
 * while the ETA callback stays stored. Results only arrive after registerReceiver has succeeded.
 */
public class LocationReceiver {
    private static final String TAG = "LocationReceiver";
    /**
     * Set when a location request is sent and cleared when a getcurrentlocation broadcast arrives.
     */
    private static boolean mIsInvoking = false;
    private static boolean mIsRegistered = false;
    private static long mLastInvokMills = 0;
    //20s invoking waiting time
    private static final long INVOKING_WAITING_TIME = 20000;
    /**
     * Holds one callback per id, so a later put replaces an earlier one and only the most recent
     * caller for that id is answered.
     */
    private static Map<Integer, LoadCallBack> sCallbackMap = new WeakHashMap<Integer, LoadCallBack>();
    public static final int LC_CB_ID_ETA = 1;
    public static final int LC_CB_ID_MAP = 2;
    public static final int LC_CB_ID_UBER = 3;
    public static final int LC_CB_ID_OLA = 4;
    public static void getCurrentLocation(Context context,
                                          LoadCallBack callback, int mapId) {

        synchronized (sCallbackMap) {
            sCallbackMap.put(mapId, callback);

            // Example: a call at 0 s sends a request; a call at 5 s with no answer yet only stores
            // its callback and waits for the first answer; a call at 25 s sends a new request even
            // if the first was never answered.
            if (mIsInvoking && System.currentTimeMillis() - mLastInvokMills < INVOKING_WAITING_TIME) {
                return;
            }
            mIsInvoking = true;
            mLastInvokMills = System.currentTimeMillis();
        }

        // Runs outside the lock, so concurrent callers do not wait on the location lookup.
        LocationUtil.sendLocation(context, GeoLocationManager.getInstance(context).getLocation());
        PALog.d(TAG, "getCurrentLocation callback:%s ", mapId, callback);
    }

    public static void getEtaInfo(Context context, String[] gpsArr,
                                  String pkg, LoadCallBack callback) {
        // The lock is taken only when the stored ETA callback differs from the new one.
        if(sCallbackMap.get(LC_CB_ID_ETA) != callback){
            synchronized (sCallbackMap) {
                sCallbackMap.put(LC_CB_ID_ETA, callback);
            }
        }
        GeoLocationManager.getInstance(context).getEtaLineInfo(pkg, gpsArr);
        PALog.d(TAG, "getEtaInfo pkg:%s callback:%s ", pkg, callback);
    }

    static BroadcastReceiver mLocationRC = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ThreadDispatcher.getInstance().runInBackgroud(() -> {
                try {
                    PALog.d(TAG, "onReceive sLocationCallback " + " %s", sCallbackMap.toString());
                    String action = intent.getAction();
                    Bundle bundle = intent.getExtras();
                    // Status 0 means success; any other value is treated as failure.
                    int status = bundle.getInt("status");
                    synchronized (sCallbackMap) {
                        if ("com.mi.android.dratalin.assistant.getcurrentlocation".equals(action)) {
                            // Cleared before the callbacks run, so a callback that calls
                            // getCurrentLocation again sends a new request at once.
                            mIsInvoking = false;
                            if (status != 0) {
                                // On failure, each waiting location callback receives empty
                                // strings for both values and is removed.
                                callbackInfo("", "");
                            } else {
                                String lat = bundle.getString("latitude");
                                String lng = bundle.getString("longitude");
                                // A success with an empty coordinate calls nothing and leaves the
                                // callbacks stored, even though mIsInvoking is already cleared.
                                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                                    callbackInfo(lat, lng);
                                }
                                PALog.d(TAG, "mLocationRC:lat:%s lng:%s", lat, lng);
                            }
                            PALog.d(TAG, "getCurrentLocation status: %s", status);
                        } else if ("com.mi.android.dratalin.assistant.getetalineinfo".equals(action) && sCallbackMap.containsKey(LC_CB_ID_ETA)) {
                            if (status != 0) {
                                // ETA failures deliver an empty string, and the ETA callback stays
                                // in the map for later answers.
                                sCallbackMap.get(LC_CB_ID_ETA).getEtaInfo("");
                            } else {
                                String strInfo = bundle.getString("etaInfo");
                                if (!TextUtils.isEmpty(strInfo)) {
                                    sCallbackMap.get(LC_CB_ID_ETA).getEtaInfo(strInfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as one caused by a broadcast with no extras, is logged
                    // and the broadcast is dropped.
                    PALog.e(TAG, "onReceive LocationCallback " + e.getMessage());
                }
            });
        }

    };

    /**
     * Called only while holding the map's lock; callbacks run in the order map, uber, ola, and the
     * ETA entry is left alone.
     */
    private static void callbackInfo(String lat, String lng) {
        if (sCallbackMap.containsKey(LC_CB_ID_MAP)) {
            sCallbackMap.get(LC_CB_ID_MAP).getCurrentLocation(lat, lng);
            sCallbackMap.remove(LC_CB_ID_MAP);
        }
        if (sCallbackMap.containsKey(LC_CB_ID_UBER)) {
            sCallbackMap.get(LC_CB_ID_UBER).getCurrentLocation(lat, lng);
            sCallbackMap.remove(LC_CB_ID_UBER);
        }
        if (sCallbackMap.containsKey(LC_CB_ID_OLA)) {
            sCallbackMap.get(LC_CB_ID_OLA).getCurrentLocation(lat, lng);
            sCallbackMap.remove(LC_CB_ID_OLA);
        }
    }

    public static void registerReceiver(Context context) {
        IntentFilter locationFilter = new IntentFilter();
        locationFilter
                .addAction("com.mi.android.dratalin.assistant.getcurrentlocation");
        locationFilter
                .addAction("com.mi.android.dratalin.assistant.getetalineinfo");
        try {
            // A SecurityException leaves mIsRegistered false, so a later unRegisterReceiver does
            // nothing.
            context.registerReceiver(mLocationRC, locationFilter);
            mIsRegistered = true;
        } catch (SecurityException e) {
            PALog.e(TAG, "SecurityException", e);
        }
    }

    public static void unRegisterReceiver(Context context) {
        // Every card registers the one shared receiver, and one unregister removes it for all of
        // them, so a second card's unregister finds nothing to remove.
        if (!mIsRegistered) {
            return;
        }
        context.unregisterReceiver(mLocationRC);
        mIsRegistered = false;
    }

    /**
     * On failure, getCurrentLocation receives "" for both values and getEtaInfo receives "".
     */
    public interface LoadCallBack {
        void getCurrentLocation(final String lat, final String lng);

        void getEtaInfo(final String info);
    }
}
