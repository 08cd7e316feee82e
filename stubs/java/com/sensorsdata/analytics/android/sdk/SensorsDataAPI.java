// Stand-in for the SensorsData analytics SDK, which no registry here serves. Only the members the
// app calls; events and properties are logged, nothing is sent.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";
    private static SensorsDataAPI sInstance = new SensorsDataAPI();

    private final JSONObject mSuperProperties = new JSONObject();
    private boolean mLogEnabled = true;
    private int mFlushNetworkPolicy;

    public enum DebugMode { DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK }

    public enum AutoTrackEventType { APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN }

    public static SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    /**
     * The context, server URL and debug mode are only logged, and the same shared instance comes
     * back, whereas the SDK's own call sets itself up to send events to that server.
     */
    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        Log.i(TAG, "init " + serverUrl + " " + debugMode);
        return sInstance;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "auto track " + eventTypes);
    }

    public void enableLog(boolean enabled) {
        mLogEnabled = enabled;
    }

    public void setFlushNetworkPolicy(int policy) {
        mFlushNetworkPolicy = policy;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                mSuperProperties.put(key, properties.get(key));
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public synchronized void unregisterSuperProperty(String key) {
        mSuperProperties.remove(key);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties + " super=" + mSuperProperties
                + " policy=" + mFlushNetworkPolicy);
    }
}
