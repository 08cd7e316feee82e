/*
 * Logs at debug level when an activity of the process is created, resumed or destroyed, naming it
 * by its simple class name. It keeps no state and reports only once it is registered through
 * Application.registerActivityLifecycleCallbacks.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.miui.home.launcher.util.Slogger;

/**
 * Logs the lifecycle of the app's activities.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "Launcher.ActivityManager";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Slogger.d(TAG, "created " + activity.getClass().getSimpleName());
    }

    /**
     * The started, paused, stopped and save-state callbacks are left empty, so the log shows only
     * the three transitions above.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Slogger.d(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Slogger.d(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}
