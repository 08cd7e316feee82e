package com.miui.home.launcher;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.miui.home.launcher.util.Slogger;

import miui.external.ApplicationDelegate;

/**
 * The manifest's Application: reads the device flags, then hosts the LauncherApplication delegate
 * and forwards the Application callbacks to it.
 */
public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    private static final String DELEGATE_CLASS = "com.miui.home.launcher.LauncherApplication";
    private static MainApplication sInstance;
    private ApplicationDelegate mApplicationDelegate;

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static Launcher getLauncher() {
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        return appState == null ? null : appState.getLauncher();
    }

    public static ApplicationDelegate getLauncherApplication() {
        return sInstance.mApplicationDelegate;
    }

    public static ApplicationDelegate getLauncherApplication(Context context) {
        return ((MainApplication) context.getApplicationContext()).mApplicationDelegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        mApplicationDelegate = createApplicationDelegate();
        if (mApplicationDelegate != null) {
            mApplicationDelegate.attach(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SystemUtil.initDefaultValue();
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onCreate();
        }
    }

    /**
     * LauncherApplication is looked up by name until the parts it starts (news feed, card screen,
     * icon packs, app categories) are in the build.
     */
    private ApplicationDelegate createApplicationDelegate() {
        try {
            return (ApplicationDelegate) Class.forName(DELEGATE_CLASS).newInstance();
        } catch (Exception e) {
            Slogger.w(TAG, "no application delegate: " + e);
            return null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mApplicationDelegate != null) {
            mApplicationDelegate.onConfigurationChanged(newConfig);
        }
    }
}
