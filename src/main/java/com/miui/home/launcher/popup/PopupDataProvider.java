package com.miui.home.launcher.popup;

import android.content.ComponentName;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What icons show beyond their title: notification badges, fed by NotificationListener, and the
 * ids of an activity's deep shortcuts.
 */
public class PopupDataProvider {
    private Map<PackageUserKey, BadgeInfo> mPackageUserToBadgeInfos = new HashMap<>();

    /**
     * Recounts the badges from the notifications now showing (ongoing ones do not count). Returns
     * every app whose badge was or is shown, whose icons need a refresh.
     */
    public Set<PackageUserKey> setActiveNotifications(StatusBarNotification[] notifications) {
        Map<PackageUserKey, BadgeInfo> badgeInfos = new HashMap<>();
        for (StatusBarNotification sbn : notifications) {
            if (!sbn.isClearable()) {
                continue;
            }
            PackageUserKey key = new PackageUserKey(sbn.getPackageName(), sbn.getUser());
            BadgeInfo badgeInfo = badgeInfos.get(key);
            if (badgeInfo == null) {
                badgeInfo = new BadgeInfo(key);
                badgeInfos.put(key, badgeInfo);
            }
            badgeInfo.addNotificationKey(sbn.getKey());
        }
        Set<PackageUserKey> updated = new HashSet<>(mPackageUserToBadgeInfos.keySet());
        updated.addAll(badgeInfos.keySet());
        mPackageUserToBadgeInfos = badgeInfos;
        return updated;
    }

    public BadgeInfo getBadgeInfoForItem(ItemInfo info) {
        PackageUserKey key = new PackageUserKey(null, null);
        return key.updateFromItemInfo(info) ? mPackageUserToBadgeInfos.get(key) : null;
    }

    public List<String> getShortcutIds(ComponentName activity, UserHandle user) {
        List<String> ids = new ArrayList<>();
        for (ShortcutInfoCompat shortcut : DeepShortcutManager.getInstance(MainApplication.getInstance()).queryForShortcutsContainer(activity, null, user)) {
            ids.add(shortcut.getId());
        }
        return ids;
    }
}
