/*
 * Runs as a scheduled job that gathers launcher settings and usage values and reports them as
 * analytics events. onStartJob checks that the application instance exists and triggers a remote
 * config fetch. It then does all collection on a new thread and returns true, so the system keeps
 * the job alive until that thread calls jobFinished. Events go out in order: installed app count,
 * a settings snapshot, card order when the personal assistant switch is on, then news flow traces.
 */
package com.miui.home.launcher;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.mi.android.newsflow.report.NewsFlowTrace;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.settings.SettingsUtil;
import com.miui.home.settings.customize.IconCustomizeFragment;

import java.util.List;

public class AnalyticalDataJobService extends JobService {
    public static final int JOB_SCHEDULER_ANALYSIS_ID = 1;
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long JOB_SCHEDULER_ANALYSIS_INTERVAL = 86400000;
    private static final String TAG = "AnalyticDataJobService";

    public boolean onStartJob(final JobParameters jobParameters) {
        Slogger.d(TAG, "onStartJob" + "   jobParameters=" + jobParameters);
        // Returning false tells the system no work is pending, so jobFinished is not expected on
        // this path.
        if (MainApplication.getInstance() == null) {
            Slogger.w(TAG, "onStartJob , something is error!");
            return false;
        }
        RemoteConfig.mInstance.fetchRemoteConfig();
        new Thread(() -> {
            // Reused twice: first as lock_homescreen (1 when double tap is on, else -1), then as
            // the badge style.
            int i = -1;
            try {
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 64);
                if (queryIntentActivities != null) {
                    // A null result skips this event, and the catch keeps a failed query from
                    // stopping the settings event below.
                    AnalyticEvent.create("Installed_App_Amount").addIntProperty("app_amount", queryIntentActivities.size()).report();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On/off switches are encoded as 1 and -1, while drawer_bg sends the stored mode value
            // as it is.
            AnalyticEvent event = AnalyticEvent.create("Set_Switch").addIntProperty("hide_app", HideAppsLockUtils.isHideAppsOpen() ? 1 : -1).addIntProperty("auto_group", DefaultPrefManager.sInstance.isAllAppsModeCategory() ? 1 : -1).addIntProperty("color_group", DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() ? 1 : -1).addIntProperty("ms", DefaultPrefManager.sInstance.getPersonalAssistantSwitch() ? 1 : -1).addIntProperty("drawer_bg", DefaultPrefManager.sInstance.getDrawerBackgroundMode());
            if (DefaultPrefManager.sInstance.isDoubleTapOn()) {
                i = 1;
            }
            event = event.addIntProperty("lock_homescreen", i).addIntProperty("grid", DeviceConfig.getCellCountX()).addIntProperty("iconsize", IconCustomizeFragment.getIconSizeType());
            // Badge is added only with notification permission: 1 for circle badges, 2 otherwise.
            // Without permission the key is left out.
            if (PermissionUtils.hasNotificationPermission(getApplicationContext())) {
                if (SettingsUtil.isCircleNotificationBadge()) {
                    i = 1;
                } else {
                    i = 2;
                }
                event.addIntProperty("badge", i);
            }
            event.report();
            if (DefaultPrefManager.sInstance.getPersonalAssistantSwitch()) {
                List<CardSource> addedOrderedCardList = SettingsData.getInstance().getAddedOrderedCardList(getApplicationContext());
                // Sends the card count and the list's toString as the order string.
                AnalyticEvent.create("Ms_Order").addIntProperty("quantity", addedOrderedCardList.size()).addStringProperty("order", addedOrderedCardList.toString()).report();
            }
            NewsFlowTrace.traceSwitchStatus();
            NewsFlowTrace.traceNewsFlowLanguage();
            // false asks for no reschedule of this run.
            jobFinished(jobParameters, false);
        }).start();
        return true;
    }

    /**
     * Returning false means the job is not rescheduled if the system stops it early.
     */
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
