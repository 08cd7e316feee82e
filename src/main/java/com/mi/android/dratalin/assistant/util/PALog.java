/*
 * Wraps android.util.Log with a "PA_" tag prefix. Debug, info and warning lines are written only
 * while a marker file exists on external storage, while error lines are always written. isDebug
 * checks the file on every call, so creating or deleting it switches logging without a restart.
 */
package com.mi.android.dratalin.assistant.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class PALog {
    private static final String PA = "PA_";
    /**
     * The path is resolved once, when the class loads.
     */
    private static final String debugFilePath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "_debug_file.txt";

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(PA + tag, msg);
        }

    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug()) {
            Log.d(PA + tag, msg, tr);
        }

    }

    public static void d(String tag, String format, Object... args) {
        if (isDebug()) {
            // This overload and w(tag, msg, tr) use the tag without the "PA_" prefix;
            // String.format runs only when debug output is on.
            Log.d(tag, String.format(format, args));
        }

    }

    public static void e(String tag, String msg) {
        Log.e(PA + tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(PA + tag, msg, e);
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(PA + tag, msg);
        }

    }

    // Debug logging is on only while the marker file exists on external storage
    private static boolean isDebug() {
        File debugFile = new File(debugFilePath);
        return debugFile.exists();
    }

    public static int w(String tag, String msg, Throwable tr) {
        // Returns Log.w's result, or 0 when debug output is off.
        return isDebug() ? Log.w(tag, msg, tr) : 0;
    }

    public static void w(String tag, String msg) {
        if (isDebug()) {
            Log.w(PA + tag, msg);
        }

    }
}
