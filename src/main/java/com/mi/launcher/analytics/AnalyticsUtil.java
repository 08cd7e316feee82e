/*
 * Collects reported events in a static in-memory list and passes them to the Sensors Analytics SDK
 * in batches. A batch is sent once more than 100 events are pending or once 30 minutes have passed
 * since the last send. init configures the SDK singleton with the server URL, super properties and
 * auto-tracking, and starts the upload clock. enable and disable switch both a local flag that
 * drops batches and the SDK's network flush policy. The Firebase hooks have empty bodies, so only
 * Sensors Analytics receives data.
 */
package com.mi.launcher.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics util for statistics
 */
public class AnalyticsUtil {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    private static final String CHANNEL_E10 = "E10";
    private static final String CHANNEL_OTHERS = "Others";

    private static final String TYPE_POCO = "1";
    private static final String TYPE_MIPHONE = "2";
    private static final String TYPE_OTHERS = "3";

    private static final String SA_SERVER_URL_DEBUG =
            "https://sa.analytics.example/sa?project=poco_launcher_test";
    private static final String SA_SERVER_URL_RELEASE =
            "https://sa.analytics.example/sa?project=poco_launcher";

    private static final int EVENT_REPORT_THRESHOLD = 100;
    private static final int EVENT_REPORT_BATCH_SIZE = 10240;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, compared against differences of SystemClock.elapsedRealtime.
     */
    private static final long EVENT_REPORT_INTERVAL = 30 * 60 * 1000;

    public static final String TAG = "AnalyticsUtil";

    private static boolean disabled = false;
    /**
     * Keys are the insertion positions 0, 1, 2 and so on, because addToEventList uses the current
     * size as the key, and they restart at 0 after each clear.
     */
    private static SparseArray<AnalyticEvent> eventList = new SparseArray<>();
    private static long lastReportTime;

    /**
     * Appends the event, then checks two flush rules. Example: with 100 events pending, the 101st
     * makes the size 101 > 100, and all 101 are sent at once. Otherwise a single event triggers a
     * flush when more than 30 minutes have passed since lastReportTime. If init never ran,
     * lastReportTime is 0 and the time since boot is compared instead, so the first event on a
     * device that has been up over 30 minutes flushes immediately.
     */
    public static void addToEventList(AnalyticEvent analyticEvent) {
        if (analyticEvent == null) {
            return;
        }

        int index = eventList.size();
        eventList.append(index, analyticEvent);

        if (eventList.size() > EVENT_REPORT_THRESHOLD) {
            // Sends a copy so the live list can be cleared and refilled while the copy is tracked
            // on another thread.
            SparseArray<AnalyticEvent> eventListSend = eventList.clone();
            eventList.clear();

            lastReportTime = SystemClock.elapsedRealtime();
            uploadToServer(eventListSend);
        } else if (SystemClock.elapsedRealtime() - lastReportTime > EVENT_REPORT_INTERVAL) {
            SparseArray<AnalyticEvent> eventListSend = eventList.clone();
            eventList.clear();

            lastReportTime = SystemClock.elapsedRealtime();
            uploadToServer(eventListSend);
        }
    }

    /**
     * Batches flushed while disabled are dropped for good, because addToEventList clears the
     * pending list before uploadToServer checks the flag.
     */
    public static void disable() {
        disabled = true;
        enableSensorsAnalyticsSdk(false);
        enableFirebaseAnalytics(false);
    }

    public static void enable() {
        disabled = false;
        enableSensorsAnalyticsSdk(true);
        enableFirebaseAnalytics(true);
    }

    /*
     * Set whether the Sensors-Analytics sdk may flush data over any network.
     *
     * @param enabled : is enabled
     */
    private static void enableSensorsAnalyticsSdk(boolean enabled) {
        int flushNetworkPolicy;
        if (enabled) {
            flushNetworkPolicy = 255;
        } else {
            flushNetworkPolicy = 0;
        }

        SensorsDataAPI.sharedInstance().setFlushNetworkPolicy(flushNetworkPolicy);
    }

    /*
     * No-op: Firebase Analytics is not used.
     *
     * @param enabled : is enabled
     */
    private static void enableFirebaseAnalytics(
            boolean enabled) {
    }

    /*
     * Turn on the auto tracking of SensorAnalytics
     */
    private static void enableSensorsAutoTrack() {
        try {
            List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
            // $AppStart
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            // $AppEnd
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            // $AppViewScreen
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);

            SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initFirebaseAnalytics(Context appContext) {
    }

    /*
     * init SA
     *
     * @param appContext : context
     */
    private static void initSensorsAnalyticsSdk(Context appContext, String region,
            boolean isPoco, boolean isMiphone) {

        String saServerUrl;
        // The condition is the constant false, so the release project URL is always used, with the
        // region appended as the r parameter.
        if (false) {
            saServerUrl = SA_SERVER_URL_DEBUG + "&r=" + region;
        } else {
            saServerUrl = SA_SERVER_URL_RELEASE + "&r=" + region;
        }

        AnalyticLogger.d(TAG, "Sensors Analytics url = " + saServerUrl);

        // The debug mode is fixed to DEBUG_OFF by the same constant false. The URL and the mode
        // are set once on the SDK singleton, which later sharedInstance() calls return.
        SensorsDataAPI.sharedInstance(appContext, saServerUrl,
                false ? SensorsDataAPI.DebugMode.DEBUG_AND_TRACK : SensorsDataAPI.DebugMode.DEBUG_OFF);

        // Drop $device_id and register the channel and device type super properties.
        registerSuperProperty(isPoco, isMiphone);

        // auto track
        enableSensorsAutoTrack();

        SensorsDataAPI.sharedInstance().enableLog(false);
    }

    /**
     * isPoco takes precedence over isMiphone. If both are true, the channel is E10 and the type is
     * 1. If only isMiphone is true, the values are Others and 2, and if neither is true they are
     * Others and 3. If building the JSON fails, the registration is skipped, but $device_id has
     * already been unregistered.
     */
    private static void registerSuperProperty(boolean isPoco, boolean isMiphone) {
        SensorsDataAPI.sharedInstance().unregisterSuperProperty("$device_id");
        String deviceType;
        if (isPoco) {
            deviceType = TYPE_POCO;
        } else if (isMiphone) {
            deviceType = TYPE_MIPHONE;
        } else {
            deviceType = TYPE_OTHERS;
        }

        try {
            JSONObject superPro = new JSONObject();
            superPro.put("ch", isPoco ? CHANNEL_E10 : CHANNEL_OTHERS);
            superPro.put("MT", deviceType);

            SensorsDataAPI.sharedInstance().registerSuperProperties(superPro);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportToFirebase(AnalyticEvent event) {
    }

    private static void reportToSensorAnalytics(AnalyticEvent event) {
        // Sends only the name and the JSON object; the event's Bundle is not used.
        SensorsDataAPI.sharedInstance().track(event.getEventName(), event.getJsonObject());
    }

    /**
     * Initialize the statistical information, including
     * {@link com.sensorsdata.analytics.android.sdk.SensorsDataAPI}.
     * Note: Should invoke this method from the application class.
     */
    public static void init(Context appContext, String region, boolean isPoco, boolean isMiphone) {
        // init SensorsData
        initSensorsAnalyticsSdk(appContext, region, isPoco, isMiphone);

        // init firebase
        initFirebaseAnalytics(appContext);

        // Starts the 30-minute window at init time rather than at boot.
        lastReportTime = SystemClock.elapsedRealtime();
    }

    private static void uploadToServer(SparseArray<AnalyticEvent> eventList) {
        if (disabled || eventList.size() <= 0) {
            return;
        }

        // Tracking runs on RxJava's computation scheduler, off the caller's thread. The callable
        // returns true because fromCallable may not emit null.
        Observable.fromCallable(() -> {
            for (int i = 0; i < eventList.size(); i++) {
                AnalyticEvent analyticEvent = eventList.get(eventList.keyAt(i));
                if (analyticEvent != null) {
                    reportToSensorAnalytics(analyticEvent);
                }
            }

            return true;
        }).subscribeOn(Schedulers.computation()).subscribe();
    }
}
