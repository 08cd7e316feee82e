/*
 * Reports whether the stored notification badge mode is the circle mode, stored as 0.
 */
package com.miui.home.settings;

import com.miui.home.launcher.data.pref.DefaultPrefManager;

public class SettingsUtil {

    public static boolean isCircleNotificationBadge () {
        return DefaultPrefManager.sInstance.getNotificationBadgeMode() == 0;
    }
}
