package com.miui.home.launcher.popup;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.util.PackageUserKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification badge of each app, for the icons that show it.
 */
public class PopupDataProvider {
    private final Map<PackageUserKey, BadgeInfo> mPackageUserToBadgeInfos = new HashMap<>();

    public BadgeInfo getBadgeInfoForItem(ItemInfo info) {
        PackageUserKey key = new PackageUserKey(null, null);
        return key.updateFromItemInfo(info) ? mPackageUserToBadgeInfos.get(key) : null;
    }
}
