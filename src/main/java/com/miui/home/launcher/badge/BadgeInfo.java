package com.miui.home.launcher.badge;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.HashSet;
import java.util.Set;

/**
 * The notifications one app (package and user) is showing, counted for its icon badge.
 */
public class BadgeInfo {
    private PackageUserKey mPackageUserKey;
    private Set<String> mNotificationKeys = new HashSet<>();

    public BadgeInfo(PackageUserKey packageUserKey) {
        mPackageUserKey = packageUserKey;
    }

    public void addNotificationKey(String notificationKey) {
        mNotificationKeys.add(notificationKey);
    }

    public int getNotificationCount() {
        return mNotificationKeys.size();
    }
}
