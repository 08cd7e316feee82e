package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's view of installed activities, through LauncherApps.
 */
public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    private final Context mContext;
    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The launchable activity the intent's component names, or null.
     */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        if (intent.getComponent() == null) {
            return null;
        }
        for (LauncherActivityInfo info : getActivityList(intent.getComponent().getPackageName(), user)) {
            if (info.getComponentName().equals(intent.getComponent())) {
                return info;
            }
        }
        return null;
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }

    /**
     * Null when the package is not installed for that user.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            ApplicationInfo info = mLauncherApps.getApplicationInfo(packageName, flags, user);
            return info == null || (info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled ? null : info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The exported activities that make shortcuts (ACTION_CREATE_SHORTCUT) of this user, all
     * packages when packageUser is null.
     */
    public List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(PackageUserKey packageUser) {
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        if (packageUser != null) {
            intent.setPackage(packageUser.mPackageName);
        }
        UserHandle user = packageUser != null && packageUser.mUser != null ? packageUser.mUser : Process.myUserHandle();
        List<ShortcutConfigActivityInfo> result = new ArrayList<>();
        for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.exported) {
                result.add(new ShortcutConfigActivityInfo(info.activityInfo, user, mContext.getPackageManager()));
            }
        }
        return result;
    }
}
