/*
 * Hides a fixed set of activity component names from the app list, plus one more that is added
 * when DeviceConfig.needHideThemeManager returns true for the given context; shouldShowApp answers
 * by membership in that set.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashSet;

public class AppFilter {

    /**
     * ComponentName equality compares package and class, so only the exact activity is hidden.
     */
    private final HashSet<ComponentName> mSkippedItems = new HashSet();

    public AppFilter(Context context) {
        this.mSkippedItems.add(ComponentName.unflattenFromString("com.DrataLin.moe/com.miui.home.launcher.SplashActivity"));
        this.mSkippedItems.add(ComponentName.unflattenFromString("com.qualcomm.qti.modemtestmode/com.qualcomm.qti.modemtestmode.MbnFileActivate"));
        this.mSkippedItems.add(ComponentName.unflattenFromString("com.google.android.inputmethod.pinyin/com.google.android.apps.inputmethod.libs.framework.core.LauncherActivity"));
        this.mSkippedItems.add(ComponentName.unflattenFromString("com.opera.max.oem.xiaomi/com.opera.max.ui.v2.MainActivity"));
        this.mSkippedItems.add(ComponentName.unflattenFromString("com.google.android.inputmethod.latin/com.android.inputmethod.latin.setup.SetupActivity"));
        // This check runs once, in the constructor, so a later change in the config has no effect
        // on an existing filter.
        if (DeviceConfig.needHideThemeManager(context)) {
            this.mSkippedItems.add(ComponentName.unflattenFromString("com.android.thememanager/com.android.thememanager.ThemeResourceTabActivity"));
        }
    }

    /**
     * True for any name not in the set, null included.
     */
    public boolean shouldShowApp(ComponentName componentName) {
        return !this.mSkippedItems.contains(componentName);
    }
}
