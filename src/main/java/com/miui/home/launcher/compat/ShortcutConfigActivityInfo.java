/*
 * Presents an activity that creates shortcuts as a one-by-one item of the shortcut-provider type.
 * Its label is read from the package manager once, at construction, and its icon is loaded again
 * on each request.
 */
package com.miui.home.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;

/**
 * An activity that makes a shortcut (ACTION_CREATE_SHORTCUT), as listed in the widget picker.
 */
public class ShortcutConfigActivityInfo extends ItemInfo {
    private final ActivityInfo mActivityInfo;
    private final UserHandle mUser;
    private final PackageManager mPackageManager;
    private CharSequence mLabel;
    public int mWidgetCategory = -1;

    public ShortcutConfigActivityInfo(ActivityInfo activityInfo, UserHandle user, PackageManager pm) {
        mActivityInfo = activityInfo;
        mUser = user;
        mPackageManager = pm;
        // The label is loaded once here; setLabel can replace it later, and getLabel returns
        // whichever value was set last.
        mLabel = activityInfo.loadLabel(pm);
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT_PROVIDER;
        spanX = 1;
        spanY = 1;
    }

    public ComponentName getComponent() {
        // Builds a new ComponentName on each call from the activity's package and class name.
        return new ComponentName(mActivityInfo.packageName, mActivityInfo.name);
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public void setLabel(CharSequence label) {
        mLabel = label;
    }

    public Drawable getFullResIcon(IconLoader iconLoader) {
        return mActivityInfo.loadIcon(mPackageManager);
    }

    public UserHandle getUser() {
        return mUser;
    }
}
