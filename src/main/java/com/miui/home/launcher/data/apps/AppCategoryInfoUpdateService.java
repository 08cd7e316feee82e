/*
 * Schedules, cancels and runs a periodic job that asks AppCategoryManager to update app categories
 * on an io thread, and the result callback finishes the job. A failure asks the scheduler to
 * retry, and stopping the job drops the subscription.
 */
package com.miui.home.launcher.data.apps;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.Slogger;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Daily job, while the drawer groups apps, that brings the stored app categories up to date with
 * the category server.
 */
public class AppCategoryInfoUpdateService extends JobService {
    private static final String TAG = "AppCategoryInfoUpdateService";
    public static final int JOB_ID = 2;
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    private Disposable mDisposable;

    public static void setupUpdateService(JobScheduler scheduler) {
        // Returns early when the job is already pending, so repeated setup calls keep the existing
        // schedule instead of replacing it.
        if (scheduler == null || scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the job runs once a day. It is not persisted, so
        // the schedule is gone after a reboot until setup runs again.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(MainApplication.getInstance(), AppCategoryInfoUpdateService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(UPDATE_INTERVAL)
                .setPersisted(false)
                .build();
        scheduler.schedule(jobInfo);
    }

    public static void cancelUpdateService(JobScheduler scheduler) {
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mDisposable = AppCategoryManager.sInstance.updateAppsCategory()
                .subscribeOn(Schedulers.io())
                .subscribe(count -> {
                    Slogger.d(TAG, "updated categories: " + count);
                    jobFinished(params, false);
                }, throwable -> {
                    Slogger.d(TAG, "update failed: " + throwable.getMessage());
                    jobFinished(params, true);
                });
        // Returning true tells the scheduler the work continues after this method returns;
        // jobFinished then ends it, asking for a retry only on error.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Returning true asks the scheduler to reschedule the job after it has been stopped.
        return true;
    }
}
