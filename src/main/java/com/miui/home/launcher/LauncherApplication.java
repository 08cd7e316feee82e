/*
 * Sets up launcher-wide services when the app process starts and tears part of them down on
 * terminate. onCreate applies the manifest theme, resets an icon pack whose package is gone, and
 * starts analytics and remote config, switching both off in the EU region. In the main process
 * only, it fetches remote config, schedules background jobs and registers activity lifecycle
 * tracking; it also gives the news and assistant modules wallpaper-lightness callbacks and
 * installs an RxJava error handler. The deprecated accessors pass through to the LauncherAppState
 * singleton. mJustRestoreFinished is a one-shot flag: setJustRestoreFinished raises it and
 * isJustRestoreFinished reads and clears it.
 */
package com.miui.home.launcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.view.View;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.launcher.analytics.AnalyticsUtil;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.iconpack.IconPackDataCompat;
import com.miui.launcher.utils.LauncherUtils;

import io.reactivex.plugins.RxJavaPlugins;

import miui.external.ApplicationDelegate;

public class LauncherApplication extends ApplicationDelegate {
    private final String TAG = "LauncherApplication";
    LauncherProvider mLauncherProvider;
    private ActivityManager mActivityLifeCycleManager;
    private boolean mJustRestoreFinished = false;

    /**
     * JobScheduler.cancelAll drops every job this app has scheduled, which covers both the
     * analytics job and the category update job set up in setupSchedulerService.
     */
    private void cancelSchedulerService() {
        JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancelAll();
    }

    @Deprecated
    public static Launcher getLauncher(Context context) {
        return LauncherAppState.getInstance(context).getLauncher();
    }

    /**
     * Probes for Retrofit by reflection so the category update service is scheduled only when that
     * library is on the classpath; a missing class is caught, its stack trace printed, and false
     * returned.
     */
    private boolean hasRetrofitLoaded(){
        Class<?> retrofitClass = null;
        try {
            retrofitClass = Class.forName("retrofit2.Retrofit");
        } catch (Exception e){
            e.printStackTrace();
        }
        return retrofitClass != null;
    }

    /**
     * Reached only from onCreate in the main process, so each job is scheduled once per app start
     * rather than once per process.
     */
    private void setupSchedulerService() {
        final JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Setup analytic service
        final ComponentName component = new ComponentName(this, AnalyticalDataJobService.class);
        ServiceInfo serviceInfo = null;
        // getServiceInfo throws when the component is not declared; serviceInfo then stays null
        // and the analytics job is skipped rather than failing onCreate.
        try {
            serviceInfo = getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceInfo != null && serviceInfo.isEnabled()) {
            // Job id 1 is fixed, and scheduling under an id that is already pending replaces that
            // job, so repeated app starts leave a single periodic analytics job.
            final JobInfo.Builder builder = new JobInfo.Builder(1, component);
            // run once a day
            builder.setPeriodic(AnalyticalDataJobService.JOB_SCHEDULER_ANALYSIS_INTERVAL);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            js.schedule(builder.build());
        }

        // The app-category map only matters when the all-apps drawer groups apps by category, so
        // list-mode users never get the update job.
        if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) { // Category mode
            // Setup updating app-category map service.
            if (hasRetrofitLoaded()) {
                Slogger.d(TAG, "setupSchedulerService schedule");
                AppCategoryInfoUpdateService.setupUpdateService(js);
            } else {
                Slogger.d(TAG, "Retrofit has not loaded...");
            }
        }
    }

    @Deprecated
    public IconLoader getIconLoader() {
        return LauncherAppState.getInstance(this).getIconLoader();
    }

    @Deprecated
    public LauncherModel getModel() {
        return LauncherAppState.getInstance(this).getModel();
    }

    @Deprecated
    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return LauncherAppState.getInstance(this).getInvariantDeviceProfile();
    }

    /**
     * Does nothing when no Launcher activity is attached to LauncherAppState, so the intent is
     * dropped with no error; startActivityForResult below behaves the same way.
     */
    public static void startActivity(Context context, Intent intent, View source) {
        Launcher launcher = getLauncher(context);
        if (launcher != null) {
            launcher.startActivity(intent, null, source);
        }
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        Launcher launcher = getLauncher(context);
        if (launcher != null) {
            launcher.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Read-once check: after setJustRestoreFinished, the first call returns true and clears the
     * flag, so a second call returns false until the flag is raised again.
     */
    boolean isJustRestoreFinished() {
        if (mJustRestoreFinished) {
            mJustRestoreFinished = false;
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Utilities.isMiuiSystem()) {
            setTheme(getApplicationInfo().theme);
        }
        LauncherUtils.clearGrowthLimit();

        //Clear invalid icon preference.
        if (IconPackDataCompat.applyIconPack()) {
            if (!Utilities.isPackageExistAndEnable(this, IconPackDataCompat.getCurrentIconPackPackageName())) {
                IconPackDataCompat.getInstance().restoreSystemIconConfig();
            }
        }

        DefaultPrefManager.sInstance.setFirstLaunchTime(System.currentTimeMillis());

        //analytics
        AnalyticsUtil.init(getApplicationContext(), RegionUtils.getRegion(this), Utilities.isMiuiDefaultLauncher(), Utilities.isMiuiSystem());
        // AnalyticsUtil.init runs first, and the region check then turns both analytics and remote
        // config off inside the EU and on everywhere else.
        if (RegionUtils.isInEURegion(this)) {
            AnalyticsUtil.disable();
            RemoteConfig.mInstance.disable();
        } else {
            AnalyticsUtil.enable();
            RemoteConfig.mInstance.enable();
        }

        // Fetching remote config and scheduling jobs are limited to the main process so that other
        // processes of the app do not repeat them.
        if (Utilities.isMainProcess(this)) {
        // remoteConfig
        RemoteConfig.mInstance.init().fetchRemoteConfig();

        setupSchedulerService();
        }
        DeviceConfig.checkSystemUIFsgVersion(this);

        // The news module gets the application context and the wallpaper-lightness check through
        // this factory, and the assistant gets the same check as a method reference below.
        NewsApplication.getInstance().setNewsEnvFactory(new NewsEnvFactory() {
            @Override
            public Context getApplicationContext() {
                return LauncherApplication.this.getApplication();
            }

            @Override
            public boolean isLightWallPaper() {
                return WallpaperUtils.hasAppliedLightWallpaper();
            }
        });
        AssistHolderController.getInstance().setWallPaperStateCallBack(WallpaperUtils::hasAppliedLightWallpaper);

        // The manager is built in every process, but only the main process registers it for
        // activity callbacks; onTerminate unregisters it.
        mActivityLifeCycleManager = new ActivityManager();
        if (Utilities.isMainProcess(this)) {
            this.registerActivityLifecycleCallbacks(mActivityLifeCycleManager);
        }

        // Errors that RxJava cannot deliver to a subscriber go to RxJavaErrorHandler instead of
        // RxJava's default path, which hands them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new RxJavaErrorHandler());

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Teardown runs in order: lifecycle tracking is unregistered, all scheduled jobs are
        // cancelled, and LauncherAppState then gets its own onTerminate.
        unregisterActivityLifecycleCallbacks(mActivityLifeCycleManager);
        cancelSchedulerService();
        LauncherAppState.getInstance(this).onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Launcher getLauncher() {
        return LauncherAppState.getInstance(this).getLauncher();
    }

    /**
     * Stays null until setLauncherProvider has been called.
     */
    @Deprecated
    public LauncherProvider getLauncherProvider() {
        return mLauncherProvider;
    }

    public void setLauncherProvider(LauncherProvider launcherProvider) {
        mLauncherProvider = launcherProvider;
    }

    void setJustRestoreFinished() {
        mJustRestoreFinished = true;
    }

    public ActivityManager getActivityLifeCycleManager() {
        return mActivityLifeCycleManager;
    }
}
