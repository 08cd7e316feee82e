/*
 * Builds one named analytics event whose properties are written twice, into a Bundle and into a
 * JSONObject, through chained add calls that each return the same instance. Calling report hands
 * the event to AnalyticsUtil's pending list, which decides when to upload it; the upload there
 * reads only the event name and the JSON form.
 */
package com.mi.launcher.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics event required to report.
 */
public class AnalyticEvent {
    private static final String TAG = "AnalyticEvent";

    private String eventName;
    private Bundle bundle;
    private JSONObject jsonObject;

    private AnalyticEvent(String eventName) {
        this.eventName = eventName;
        bundle = new Bundle();
        jsonObject = new JSONObject();
    }

    public static AnalyticEvent create(String eventName) {
        return new AnalyticEvent(eventName);
    }

    /**
     * Writes the key to both stores, and a repeated key overwrites the earlier value in each. If
     * the JSON put fails, for example on a null key, the Bundle still keeps the value and the
     * error goes only to AnalyticLogger. The long and String variants below follow the same rule.
     */
    public AnalyticEvent addIntProperty(String key, int value) {
        bundle.putInt(key, value);

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            AnalyticLogger.e(TAG, e.getMessage());
        }

        return this;
    }

    public AnalyticEvent addLongProperty(String key, long value) {
        bundle.putLong(key, value);

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            AnalyticLogger.e(TAG, e.getMessage());
        }

        return this;
    }

    public AnalyticEvent addStringProperty(String key, String value) {
        bundle.putString(key, value);

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            AnalyticLogger.e(TAG, e.getMessage());
        }

        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Queues the event before logging it, and queuing can start an asynchronous upload of the
     * whole pending list.
     */
    public void report() {
        AnalyticsUtil.addToEventList(this);

        AnalyticLogger.d(TAG, "event name = " + getEventName() + " property = " +
                getJsonObject().toString());
    }
}
