/*
 * Exposes a binder service that a cloud backup client calls to export and import the home screen's
 * data files. Backup runs under the launcher provider's lock and returns one Bundle per file,
 * holding its name and a read-only descriptor, for the launcher database, an optional apps_data.db
 * and every shared-preferences file. Restore picks its path from the installed cloud backup
 * package's version code. Newer clients get the files staged in a cache folder for
 * CloudRestoreFinishReceiver to apply later. Older ones get the files copied straight into place,
 * and then the process is killed.
 */
package com.miui.home.launcher.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.miui.Shell;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.DrataLin.moe.commonlib.util.FileUtils;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreHomeService extends Service {
    private static final String TAG = "BackupRestoreHome";
    /**
     * These version-code thresholds are compared in restoreHome. A package at or above the first
     * gets its files staged, and one below the second still gets the direct copy and the process
     * kill.
     */
    private static final int VERSION_CODE_CLOUDBACKUP_RESTORE_FINISH_WITH_BROADCAST = 1010;
    private static final int VERSION_CODE_CLOUDBACKUP_RESTORE_INDEPENDT_WITH_LAUNCH_READY = 1100;
    private IBackupRestoreHome.Stub mBackupRestoreHomeStub = new IBackupRestoreHome.Stub() {
        @Override
        public List<Bundle> backupHome() throws RemoteException {
            // When this launcher is not the default, no file is touched and the caller receives a
            // null list.
            if (!Utilities.isMiuiDefaultLauncher()) {
                return null;
            }
            LauncherProvider launcherProvider = MainApplication.getLauncherApplication(BackupRestoreHomeService.this).getLauncherProvider();
            // A provider that exists but is not ready also yields null, although the log only
            // mentions null.
            if (launcherProvider == null || !launcherProvider.isReady()) {
                Log.e(TAG, "launcherProvider is null");
                return null;
            }
            // Both restore paths take the same lock, so a backup and a restore copy never overlap.
            synchronized (launcherProvider.getLock()) {
                Utilities.tryToFillBackDataBase(BackupRestoreHomeService.this);
                List<Bundle> dataList = new ArrayList<>();
                try {
                    // The placeholder name passed to getDatabasePath serves only to find its
                    // parent, the app's databases directory. The database file name itself comes
                    // from DeviceConfig.
                    File databaseFile = new File(getDatabasePath("foo").getParentFile().getCanonicalPath(), DeviceConfig.getDatabaseName());
                    Shell.chmod(databaseFile.getCanonicalPath(), 0660);
                    dataList.add(createFileInfoBundle(databaseFile));
                    File appsDataFile = new File(getDatabasePath("foo").getParentFile().getCanonicalPath(), "apps_data.db");
                    if (appsDataFile.exists()) {
                        Shell.chmod(appsDataFile.getCanonicalPath(), 0660);
                        dataList.add(createFileInfoBundle(appsDataFile));
                    }
                    // Every file in the shared-preferences directory is exported. Names containing
                    // _world_readable_preferences get mode 0744 and the rest get 0660.
                    File[] files = new File(LauncherUtils.getSharedPrefsFile(BackupRestoreHomeService.this, "foo").getParentFile().getCanonicalPath()).listFiles();
                    for (File file : files) {
                        Shell.chmod(file.getCanonicalPath(), file.getName().contains("_world_readable_preferences") ? 0744 : 0660);
                        dataList.add(createFileInfoBundle(file));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException when backup home files", e);
                    dataList = null;
                }
                return dataList;
            }
        }

        @Override
        public boolean restoreHome(List<Uri> uriList, List<Uri> externalUriList) throws RemoteException {
            if (!Utilities.isMiuiDefaultLauncher()) {
                return false;
            }
            Context context = BackupRestoreHomeService.this;
            int versionCode;
            try {
                // If the cloud backup package is not installed, restore reports failure before
                // touching any file.
                versionCode = context.getPackageManager().getPackageInfo("com.miui.cloudbackup", 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            // For example, version 1050 stages the files here and, being below 1100, also copies
            // them directly and kills the process. Version 1200 only stages them and returns true,
            // leaving the apply step to the finish broadcast. Version 900 skips staging.
            if (versionCode >= VERSION_CODE_CLOUDBACKUP_RESTORE_FINISH_WITH_BROADCAST) {
                try {
                    File tmpFolder = CloudLauncherFileUtils.getRestoreFileTmpFolder(context);
                    // Leftovers from an earlier restore are cleared so only this call's files are
                    // staged.
                    CloudLauncherFileUtils.deleteContents(tmpFolder);
                    for (Uri uri : uriList) {
                        // Each staged file is named after the last path segment of its Uri. A name
                        // that resolves outside the folder throws, and restore returns false.
                        CloudLauncherFileUtils.copyFile(context, uri, resolveInFolder(tmpFolder, uri.getLastPathSegment()));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException when copy home file to tmp dir", e);
                    return false;
                }
            }
            if (versionCode < VERSION_CODE_CLOUDBACKUP_RESTORE_INDEPENDT_WITH_LAUNCH_READY) {
                LauncherProvider launcherProvider = MainApplication.getLauncherApplication(BackupRestoreHomeService.this).getLauncherProvider();
                if (launcherProvider == null) {
                    Log.e(TAG, "launcherProvider is null");
                    return false;
                }
                // The direct copy empties and refills the databases directory, so it runs under
                // the provider lock that backups also hold.
                synchronized (launcherProvider.getLock()) {
                    try {
                        CloudLauncherFileUtils.copyLauncherFileLocked(context, uriList);
                    } catch (IOException e) {
                        Log.e(TAG, "IOException when restore home file", e);
                        return false;
                    }
                }
                // The process ends right after the copy so the launcher starts again on the
                // restored files.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
    };

    /**
     * Builds folder/fileName and throws unless its canonical path starts with the folder's
     * canonical path plus a separator. For example, "../x.db" resolves outside and is rejected,
     * and so is an empty name, which resolves to the folder itself.
     */
    private static File resolveInFolder(File folder, String fileName) throws IOException {
        File target = new File(folder, fileName);
        if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * Returns a Bundle with the keys fileName and parcelFileDescriptor. A missing file throws
     * FileNotFoundException, and a null descriptor leaves the Bundle empty apart from a log line.
     */
    private Bundle createFileInfoBundle(File databaseFile) throws FileNotFoundException {
        Bundle bundle = new Bundle();
        String fileName = FileUtils.getFileName(databaseFile.getAbsolutePath());
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(databaseFile, ParcelFileDescriptor.MODE_READ_ONLY);
        if (fileDescriptor == null) {
            Log.e(TAG, "parcelFileDescriptor of " + fileName + " is null");
        } else {
            bundle.putString("fileName", fileName);
            bundle.putParcelable("parcelFileDescriptor", fileDescriptor);
        }
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance.
        return mBackupRestoreHomeStub;
    }
}
