/*
 * Posts runnables to the main thread through one static Handler bound to the main Looper; the
 * private constructor keeps it from being instantiated.
 */
package com.mi.android.newsflow.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static void postOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
