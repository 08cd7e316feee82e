/*
 * Holds process-wide analytics state in static fields: a running title counter, one general
 * key/value map, and two maps keyed by URI for a description and a position. Every method reads or
 * writes these fields directly with no locking, so all callers in the process share one copy.
 */
package com.mi.android.dratalin.assistant.analysis;

import android.content.Context;

import java.util.HashMap;

public class Analysis {
    private static int sTitleCount = 0;
    private static HashMap<String, String> params = new HashMap<>();
    private static HashMap<String, String> uriDesParams = new HashMap<>();
    private static HashMap<String, String> uriPosParams = new HashMap<>();

    private Analysis() {
    }

    public static void addTitleCount() {
        sTitleCount++;
    }

    /**
     * Empties only the general map; the URI description and position maps keep their entries.
     */
    public static void clear() {
        params.clear();
    }

    public static boolean containsKey(String key) {
        return params.containsKey(key);
    }

    /**
     * There is no lower bound, so calling this more often than addTitleCount drives the count
     * below zero.
     */
    public static void decreaseTitleCount() {
        sTitleCount--;
    }

    public static String getDesFromUri(String uri) {
        return uriDesParams.get(uri);
    }

    public static String getPosFromUri(String uri) {
        return uriPosParams.get(uri);
    }

    public static int getTitleCount() {
        return sTitleCount;
    }

    public static void put(String key, String value) {
        params.put(key, value);
    }

    public static void putUriDes(String uri, String des) {
        uriDesParams.put(uri, des);
    }

    public static void putUriPos(String uri, String pos) {
        uriPosParams.put(uri, pos);
    }

    public static void resetTitleCount() {
        sTitleCount = 0;
    }

    public static void trackOnClickItemEvent(Context context, String str, String str2, String str3, String str4, String str5) {
    }
}
