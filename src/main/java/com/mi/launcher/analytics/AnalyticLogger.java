/*
 * Thin wrappers around android.util.Log that print only when DEBUG is true; because DEBUG is a
 * false compile-time constant, every call here logs nothing.
 */
package com.mi.launcher.analytics;

import android.util.Log;

public class AnalyticLogger {
    public static final boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
}
