/*
 * Holds a platform ShortcutInfo and reads each field from it on every call. makeIntent builds the
 * launch intent the launcher stores for a shortcut, using the shortcut's activity, package and id;
 * it puts no user into the intent.
 */
package com.miui.home.launcher.shortcuts;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;

/**
 * Wraps an app's deep shortcut (Android 7.1+). makeIntent gives the launcher intent that names the
 * shortcut by package, id and user.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class ShortcutInfoCompat {
    /**
     * This category, together with the id extra below, marks an intent built by makeIntent.
     */
    public static final String INTENT_CATEGORY = "com.android.launcher3.DEEP_SHORTCUT";
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    private ShortcutInfo mShortcutInfo;

    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    /**
     * Launches in a new task, or brings the existing task forward; the shortcut id goes in as an
     * extra under EXTRA_SHORTCUT_ID.
     */
    public Intent makeIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(INTENT_CATEGORY)
                .setComponent(getActivity())
                .setPackage(getPackage())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra(EXTRA_SHORTCUT_ID, getId());
    }

    /**
     * Returns the wrapped object itself, which LauncherIcons passes to LauncherApps to load the
     * icon.
     */
    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    public String getPackage() {
        return mShortcutInfo.getPackage();
    }

    public String getId() {
        return mShortcutInfo.getId();
    }

    public CharSequence getShortLabel() {
        return mShortcutInfo.getShortLabel();
    }

    public ComponentName getActivity() {
        return mShortcutInfo.getActivity();
    }

    public UserHandle getUserHandle() {
        return mShortcutInfo.getUserHandle();
    }
}
