/*
 * Applies staged launcher files when the cloud backup client broadcasts that its restore has
 * finished. The work runs on an RxJava computation thread under the launcher provider's lock. It
 * copies the files from the staging folder into place, empties the folder and then kills the
 * process so the launcher starts again on the new data.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class CloudRestoreFinishReceiver extends BroadcastReceiver {
    public static final String ACTION_CLOUD_RESTORE_FINISH =
            "com.miui.cloudbackup.action.CLOUD_RESTORE_FINISH";
    private static final String TAG = "RestoreFinishReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!ACTION_CLOUD_RESTORE_FINISH.equals(intent.getAction())) {
            return;
        }

        // fromCallable defers the file work until subscribe, and subscribeOn moves it off the
        // thread that called onReceive.
        Observable.fromCallable(() -> {
            try {
                LauncherProvider launcherProvider = MainApplication.getLauncherApplication(context).getLauncherProvider();
                if (launcherProvider == null) {
                    Log.e(TAG, "launcherProvider is null");
                    return false;
                }
                // The same lock guards backups and the direct restore path, so the databases
                // directory is not cleared while they run.
                synchronized (launcherProvider.getLock()) {
                    File restoreDir = CloudLauncherFileUtils.getRestoreFileTmpFolder(context);
                    CloudLauncherFileUtils.copyLauncherFileLocked(context, restoreDir);
                    CloudLauncherFileUtils.deleteContents(restoreDir);
                }
                Log.d(TAG, "Restore finish and kill to reset launcher screen.");
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (IOException e) {
                Log.e(TAG, "Error occurs restore screen: " + e);
                try {
                    CloudLauncherFileUtils.deleteContents(CloudLauncherFileUtils.getRestoreFileTmpFolder(context));
                } catch (Exception cleanupError) {
                    Log.e(TAG, "Error occurs cleaning restore files: " + cleanupError);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
            return true;
        }).subscribeOn(Schedulers.computation()).subscribe();
    }
}
