/*
 * The app's Application builds the LauncherApplication delegate in attachBaseContext and forwards
 * each lifecycle callback to it after the super call. The static accessors give other code the
 * app, the delegate and the running Launcher. onCreate calls SystemUtil.initDefaultValue before
 * the delegate's onCreate.
 */
package com.miui.home.launcher;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.DrataLin.moe.commonlib.SystemUtil;

/**
 * The manifest's Application: reads the device flags, then hosts the LauncherApplication delegate
 * and forwards the Application callbacks to it.
 */
public class MainApplication extends Application {
    private static MainApplication sInstance;
    private LauncherApplication mApplicationDelegate;

    public static MainApplication getInstance() {
        return sInstance;
    }

    /**
     * Returns null when LauncherAppState has not been created; getInstanceNoCreate never creates
     * it.
     */
    public static Launcher getLauncher() {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        return appState == null ? null : appState.getLauncher();
    }

    public static LauncherApplication getLauncherApplication() {
        // sInstance is set in attachBaseContext, so calling this before that point throws a
        // NullPointerException.
        return sInstance.mApplicationDelegate;
    }

    public static LauncherApplication getLauncherApplication(Context context) {
        return ((MainApplication) context.getApplicationContext()).mApplicationDelegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        mApplicationDelegate = new LauncherApplication();
        // Android creates content providers after attachBaseContext but before
        // Application.onCreate. LauncherProvider can therefore register with the delegate before
        // the delegate's onCreate has run.
        mApplicationDelegate.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SystemUtil.initDefaultValue();
        mApplicationDelegate.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mApplicationDelegate.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mApplicationDelegate.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mApplicationDelegate.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mApplicationDelegate.onConfigurationChanged(newConfig);
    }
}
