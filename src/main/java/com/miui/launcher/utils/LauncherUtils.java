/*
 * Wraps platform and vendor system APIs for a launcher in static helpers covering package removal,
 * status bar control, service dumps, backup state, cross-user and XSpace queries, display geometry
 * and settings flags. Most methods forward directly to one platform or vendor helper. Where the
 * platform API changed between SDK levels, methods branch on Build.VERSION.SDK_INT and reach
 * binder methods through ReflectUtils with an explicit signature string. The class keeps no state
 * of its own; the only shared state it touches is system settings, the DefaultPrefManager
 * singleton and process-wide runtime settings.
 */
package com.miui.launcher.utils;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.util.Log;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import com.miui.launcher.common.PackageDeleteObserverDelegate;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;

import miui.app.backup.BackupManager;
import miui.content.pm.PreloadedAppPolicy;
import miui.provider.AppCornerProviderHelper;
import miui.security.appcompatibility.AppCompatibilityManager;
import miui.securityspace.CrossUserUtils;
import miui.securityspace.XSpaceUserHandle;
import miui.util.CustomizeUtil;
import miui.util.ScreenshotUtils;

public class LauncherUtils {

    public static final int PACKAGE_DELETE_SUCCESS = 1;

    /**
     * Lifts the runtime's per-app heap growth limit, so this process's heap may grow up to the
     * runtime's larger maximum.
     */
    public static void clearGrowthLimit() {
        VMRuntime.getRuntime().clearGrowthLimit();
    }

    /**
     * Resets the fingerprint-unlock flag to false. An IllegalArgumentException from the write is
     * logged and swallowed, so isUnLockedByFingerPrint still returns the value it had read.
     */
    private static void clearLockedSetting(Context context) {
        try {
            MiuiSettings.System.putBoolean(context.getContentResolver(), "is_fingerprint_unlock", false);
        } catch (IllegalArgumentException e) {
            Log.e("LauncherUtils", "clearLockedSetting", e);
        }
    }

    /**
     * Deletes for the context's own user with flags 0. A null delegate passes a null observer, so
     * no completion callback is registered.
     */
    public static void deletePackage(Context context, String packageName, PackageDeleteObserverDelegate packageDeleteObserverDelegate) {
        PackageManager pm = context.getPackageManager();
        pm.deletePackage(packageName, packageDeleteObserverDelegate == null ? null : packageDeleteObserverDelegate.getDeleteObserver(), 0);
    }

    /**
     * Uses the calling process's user id with flag 4, the same flag deletePackageAsXspaceUser
     * passes.
     */
    public static void deletePackageAsCurrentUser(Context context, String packageName, PackageDeleteObserverDelegate packageDeleteObserverDelegate) {
        deletePackageAsUser(context, packageName, packageDeleteObserverDelegate, UserHandle.myUserId(), 4);
    }

    /**
     * Before N, the binder IPackageManager is fetched from ServiceManager and its
     * deletePackageAsUser is invoked by reflection with a void (String, IPackageDeleteObserver,
     * int, int) signature. That call takes userId before flag, while the N and later
     * PackageManager call below takes flag before userId. Every exception is printed and
     * swallowed, so the caller gets no failure signal from this method.
     */
    public static void deletePackageAsUser(Context context, String packageName, PackageDeleteObserverDelegate packageDeleteObserverDelegate, int userId, int flag) {
        try {
            IPackageDeleteObserver iPackageDeleteObserver = packageDeleteObserverDelegate == null ? null : packageDeleteObserverDelegate.getDeleteObserver();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                IPackageManager ipm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
                String deleteSignature = ReflectUtils.getMethodSignature(Void.TYPE, String.class, IPackageDeleteObserver.class, Integer.TYPE, Integer.TYPE);
                ReflectUtils.invoke(ipm.getClass(), ipm, "deletePackageAsUser", deleteSignature, packageName, iPackageDeleteObserver, userId, flag);
                return;
            }
            // The argument order is flag, then userId; keep it distinct from the reflective call
            // above.
            context.getPackageManager().deletePackageAsUser(packageName, iPackageDeleteObserver, flag, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets user id 999, the same id hasRelativeXSpaceApp queries for the XSpace copy of a
     * package.
     */
    public static void deletePackageAsXspaceUser(Context context, String packageName, PackageDeleteObserverDelegate packageDeleteObserverDelegate) {
        deletePackageAsUser(context, packageName, packageDeleteObserverDelegate, 999, 4);
    }

    public static void disableStatusBarClock(Context context, boolean disable) {
        // Unlike expandStatusBar, there is no null check here. isStatusBarManagerExist tells
        // whether the service is present. DISABLE_NONE sets no disable flags through this manager.
        StatusBarManager statusBarManager = (StatusBarManager) context.getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
        statusBarManager.disable(disable ? StatusBarManager.DISABLE_CLOCK : StatusBarManager.DISABLE_NONE);
    }

    /**
     * Returns null for a null file or on an I/O or remote error; otherwise returns the file's
     * whole content after the dump.
     */
    public static String dumpsys(RandomAccessFile output, String name, String[] args) {
        if (output == null) {
            return null;
        }
        try {
            // 0 means from the beginning of the file
            output.seek(0);
            IBinder service = ServiceManager.getService(name);
            // The service writes through the file descriptor at the current position, which the
            // seek above set to the start.
            service.dump(output.getFD(), args);
            // Rewinds so the read below starts at offset 0. The buffer is sized from the file
            // length measured after the dump.
            output.seek(0);
            byte[] bytes = new byte[(int) output.length()];
            int length = output.read(bytes);
            return new String(bytes, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The home menu's auto-fill switch.
     */
    public static boolean enableAutoFillEmpty(Context context) {
        return DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn();
    }

    public static void expandStatusBar(Context context) {
        // A null manager makes the method do nothing.
        StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            try {
                Method expand;
                // The method name depends on the SDK level: up to Jelly Bean it is expand, later
                // it is expandNotificationsPanel. It is therefore looked up by reflection, and any
                // reflection error is printed and ignored.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand = statusBarManager.getClass().getMethod("expand");
                } else {
                    expand = statusBarManager.getClass().getMethod("expandNotificationsPanel");
                }
                if (expand != null) {
                    expand.invoke(statusBarManager);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static Intent getAppErrorTipsDialogIntentForLauncher(String packageName) {
        return AppCompatibilityManager.getAppErrorTipsDialogIntentForLauncher(packageName);
    }

    public static String getBackupProcessingItem(Context context) {
        return BackupManager.getBackupManager(context).getCurrentRunningPackage();
    }

    public static int getBackupState(Context context) {
        return BackupManager.getBackupManager(context).getState();
    }

    public static boolean getBooleanValueFromMiuiSettings(Context context, String key, boolean def) {
        return MiuiSettings.System.getBoolean(context.getContentResolver(), key, def);
    }

    /**
     * Returns a fixed integer id; nothing is looked up at runtime.
     */
    public static int getClearNothingId() {
        return 285737093;
    }

    public static List<String> getIncompatibleAppList(Context context) {
        return AppCompatibilityManager.getIncompatibleAppList(context);
    }

    public static int getMemoryClearResultId() {
        return 285737092;
    }

    /**
     * Natural width is the width in the display's unrotated orientation, so it does not change
     * with rotation. For example, a 1080x2340 portrait panel held in landscape has a logical width
     * of 2340 but still reports 1080 here.
     */
    public static int getNaturalWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayInfo info = new DisplayInfo();
        windowManager.getDefaultDisplay().getDisplayInfo(info);
        return info.getNaturalWidth();
    }

    /**
     * The result is written into the supplied point; nothing is returned.
     */
    public static void getRealSize(Display display, Point point) {
        CustomizeUtil.getRealSize(display, point);
    }

    public static Bitmap getScreenshot(Context context, float bound, int rotation, int length, boolean isLandscape) {
        return ScreenshotUtils.getScreenshot(context, bound, rotation, length, isLandscape);
    }

    /**
     * getSender is a ROM member, reached by reflection: where Intent has none the result is null,
     * as for a null intent.
     */
    public static String getSender(Intent intent) {
        try {
            return intent == null ? null : ReflectUtils.<String>invokeObject(Intent.class, intent, "getSender", ReflectUtils.getMethodSignature(String.class));
        } catch (NoSuchMethodError e) {
            return null;
        }
    }

    public static File getSharedPrefsFile(Context context, String name) {
        return context.getSharedPrefsFile(name);
    }

    public static int getUserId(UserHandle userHandle) {
        // A null handle gives -1, which callers must keep apart from user 0 returned by
        // getUserSystemId.
        return userHandle == null ? -1 : userHandle.getIdentifier();
    }

    public static int getUserSystemId() {
        // Returns 0, the system user id; hasRelativeXSpaceApp compares the current user against
        // the same value.
        return 0;
    }

    public static boolean hasRelativeXSpaceApp(Context context, String packageName) {
        boolean hasRelativeApp = false;
        // Only a process running as user 0 looks for the package in user 999; any other user gets
        // false without a query.
        if (UserHandle.myUserId() == 0) {
            try {
                PackageInfo info;
                // Before N, the binder IPackageManager takes (name, flags, userId); from N on,
                // PackageManager.getPackageInfoAsUser is used. Any exception, including a missing
                // package, is printed and yields false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    IPackageManager ipm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
                    info = ipm.getPackageInfo(packageName, 0, 999);
                } else {
                    info = context.getPackageManager().getPackageInfoAsUser(packageName, 0, 999);
                }
                if (info != null) {
                    hasRelativeApp = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasRelativeApp;
    }

    public static boolean hasSecondSpace(Context context) {
        return CrossUserUtils.hasSecondSpace(context);
    }

    public static boolean isAirSpace(Context context, int userId) {
        return CrossUserUtils.isAirSpace(context, userId);
    }

    public static boolean isAppCornerAllowed(Context context, String packageName) {
        return AppCornerProviderHelper.isAllowed(context, packageName);
    }

    public static boolean isExcludingStopped(Intent intent) {
        // A null intent counts as not excluding stopped packages.
        return intent == null ? false : intent.isExcludingStopped();
    }

    public static boolean isProtectedDataApp(Context context, String packageName, int userId) {
        return PreloadedAppPolicy.isProtectedDataApp(context, packageName, userId);
    }

    public static boolean isResumed(Activity activity) {
        // A null activity counts as not resumed.
        return activity == null ? false : activity.isResumed();
    }

    /**
     * The home menu's lock-layout switch.
     */
    public static boolean isScreenCellsLocked(Context context) {
        return DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn();
    }

    public static boolean isStatusBarManagerExist(Context context) {
        // Uses the application context, like disableStatusBarClock, so both methods query the same
        // service.
        return context.getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE) != null;
    }

    /**
     * Read-once: the stored flag is returned and then reset. If the setting is true, the first
     * call returns true and a second call returns false until something sets the setting again.
     */
    public static boolean isUnLockedByFingerPrint(Context context) {
        boolean isFingerprintUnlock = MiuiSettings.System.getBoolean(context.getContentResolver(), "is_fingerprint_unlock", false);
        clearLockedSetting(context);
        return isFingerprintUnlock;
    }

    public static boolean isXSpaceUser(UserHandle userHandle) {
        return XSpaceUserHandle.isXSpaceUser(userHandle);
    }

    public static void setAsyncTaskDefaultExecutor(Executor executor) {
        // Changes the default executor for every AsyncTask.execute call in the process, not only
        // the launcher's own tasks.
        AsyncTask.setDefaultExecutor(executor);
    }

    /**
     * Both branches call the IActivityManager binder by reflection with the given token, this
     * process's pid and true. Up to N_MR1 the method is setProcessForeground(IBinder, int,
     * boolean). Later it is setProcessImportant, which takes an extra String reason, here
     * "launcher". A RemoteException is passed on to the caller.
     */
    public static void setProcessForeground(IBinder binder) throws RemoteException {
        IActivityManager am = ActivityManagerNative.getDefault();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            String signature = ReflectUtils.getMethodSignature(Void.TYPE, IBinder.class, Integer.TYPE, Boolean.TYPE);
            ReflectUtils.invoke(am.getClass(), am, "setProcessForeground", signature, binder, Process.myPid(), Boolean.TRUE);
            return;
        }
        String signature = ReflectUtils.getMethodSignature(Void.TYPE, IBinder.class, Integer.TYPE, Boolean.TYPE, String.class);
        ReflectUtils.invoke(am.getClass(), am, "setProcessImportant", signature, binder, Process.myPid(), Boolean.TRUE, "launcher");
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle bundle, UserHandle userHandle) {
        // The bundle is passed through as activity start options, and the activity starts under
        // the given user.
        context.startActivityAsUser(intent, bundle, userHandle);
    }

    public static void tellBackupManagerNeedBeKilled(Context context) {
        // Sets the backup manager's need-to-be-killed flag to true; nothing here clears it again.
        BackupManager.getBackupManager(context).setIsNeedBeKilled(true);
    }
}
