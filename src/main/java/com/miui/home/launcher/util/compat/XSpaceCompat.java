/*
 * Guards each XSpace and air-space query behind the MIUI default-launcher check. Because &&
 * short-circuits, every method returns false without calling LauncherUtils when this is not the
 * default launcher.
 */
package com.miui.home.launcher.util.compat;

import android.content.Context;
import android.os.UserHandle;

import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.LauncherUtils;

public class XSpaceCompat {
    public static boolean hasRelativeXSpaceApp(Context context, String componentName) {
        return Utilities.isMiuiDefaultLauncher() && LauncherUtils.hasRelativeXSpaceApp(context, componentName);
    }

    public static boolean isAirSpace(Context context, int userId) {
        return Utilities.isMiuiDefaultLauncher() && LauncherUtils.isAirSpace(context, userId);
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return Utilities.isMiuiDefaultLauncher() && LauncherUtils.isXSpaceUser(user);
    }
}
