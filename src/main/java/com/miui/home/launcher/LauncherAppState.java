/*
 * Holds one process-wide instance, built lazily from the application context, that owns the device
 * profile, icon loader and LauncherModel. The running Launcher registers through setLauncher,
 * which also hands it to the model as its bind target, and is held only weakly.
 */
package com.miui.home.launcher;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Process-wide launcher state: the model, icons and device profile, and the running Launcher.
 */
public class LauncherAppState {
    /**
     * Null until the first getInstance call; getInstanceNoCreate returns it as is, so it can
     * return null.
     */
    private static LauncherAppState sInstance;

    private final Context mContext;
    private final InvariantDeviceProfile mInvariantDeviceProfile;
    private final IconLoader mIconLoader;
    private final LauncherModel mModel;
    private WeakReference<Launcher> mLauncher;

    public static synchronized LauncherAppState getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so an activity passed in is not retained.
            sInstance = new LauncherAppState(context.getApplicationContext());
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = new InvariantDeviceProfile(context);
        mIconLoader = new IconLoader(context);
        // Built last, after mContext is set, because the model's constructor reads the context to
        // register for package events.
        mModel = new LauncherModel(this);
    }

    public Context getContext() {
        return mContext;
    }

    LauncherModel setLauncher(Launcher launcher) {
        mLauncher = new WeakReference<>(launcher);
        mModel.initialize(launcher);
        return mModel;
    }

    public Launcher getLauncher() {
        return mLauncher == null ? null : mLauncher.get();
    }

    public IconLoader getIconLoader() {
        return mIconLoader;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }

    public void onTerminate() {
        mModel.stopLoader();
    }
}
