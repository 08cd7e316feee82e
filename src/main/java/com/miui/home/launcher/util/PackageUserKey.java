/*
 * Hash key for a package within one user profile. Its fields and cached hash change through
 * update, so one instance can be refilled from successive items with updateFromItemInfo.
 */
package com.miui.home.launcher.util;

import android.os.UserHandle;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.ShortcutInfo;

import java.util.Arrays;

public class PackageUserKey {
    public String mPackageName;
    public UserHandle mUser;
    private int mHashCode;

    public PackageUserKey(String packageName, UserHandle user) {
        update(packageName, user);
    }

    private void update(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
        // The hash is recomputed on each update; a key changed while stored in a hash set or map
        // stays filed under its old hash.
        mHashCode = Arrays.hashCode(new Object[]{packageName, user});
    }

    /**
     * Reuses this key for the item's package; false when the item has no package (not an app or
     * shortcut).
     */
    public boolean updateFromItemInfo(ItemInfo info) {
        if (info instanceof ShortcutInfo && ((ShortcutInfo) info).getPackageName() != null) {
            update(((ShortcutInfo) info).getPackageName(), info.getUser());
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey otherKey = (PackageUserKey) obj;
        // A key with a null package or user equals no key, itself included.
        return mPackageName != null && mPackageName.equals(otherKey.mPackageName) && mUser != null && mUser.equals(otherKey.mUser);
    }
}
