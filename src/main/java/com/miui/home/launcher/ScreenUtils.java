package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

public class ScreenUtils {
    public static class ScreenInfo {
        public long screenId;
        public int screenOrder;
        public int screenType;

        public ScreenInfo(long screenId, int screenOrder, int screenType) {
            this.screenId = screenId;
            this.screenOrder = screenOrder;
            this.screenType = screenType;
        }
    }

    /**
     * The app label of the package that provides a widget or shortcut, or the package name when it
     * can't be read.
     */
    public static CharSequence getProviderName(Context context, String packageName, UserHandle user) {
        try {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            ApplicationInfo info = launcherApps.getApplicationInfo(packageName, 0, user);
            return info.loadLabel(context.getPackageManager());
        } catch (Exception e) {
            return packageName;
        }
    }
}
