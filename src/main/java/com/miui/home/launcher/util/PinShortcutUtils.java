package com.miui.home.launcher.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;

/**
 * Starts an app's deep shortcut through LauncherApps, which only the default home app may do.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class PinShortcutUtils {

    public static void startShortcut(Context context, String packageName, String shortcutId, Rect sourceBounds,
            Bundle startActivityOptions, UserHandle user) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        launcherApps.startShortcut(packageName, shortcutId, sourceBounds, startActivityOptions, user);
    }
}
