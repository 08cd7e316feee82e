/*
 * Wraps LauncherApps shortcut queries behind one shared instance and converts each ShortcutInfo
 * result into a ShortcutInfoCompat. queryForShortcutsContainer builds the query for one activity,
 * and query runs it. An API level too low, a refused call or a null result all end in an empty
 * list, so callers always get a non-null list.
 */
package com.miui.home.launcher.shortcuts;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queries apps' deep shortcuts through LauncherApps. Only the default home app may do this, so a
 * refused query gives an empty list.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class DeepShortcutManager {
    private static final String TAG = "DeepShortcutManager";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DeepShortcutManager sInstance;
    private final LauncherApps mLauncherApps;

    private DeepShortcutManager(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so that the singleton does not hold on to the
            // caller's activity.
            sInstance = new DeepShortcutManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The shortcuts of one activity (dynamic, manifest and pinned), limited to the given ids when
     * there are any.
     */
    public List<ShortcutInfoCompat> queryForShortcutsContainer(ComponentName activity, List<String> ids, UserHandle user) {
        // LauncherApps shortcut queries do not exist below API 25, so an empty list is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return Collections.emptyList();
        }
        LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery();
        q.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        q.setPackage(activity.getPackageName());
        q.setActivity(activity);
        // A null or empty id list applies no id filter, so every matching shortcut of the activity
        // is returned.
        if (ids != null && !ids.isEmpty()) {
            q.setShortcutIds(ids);
        }
        return query(q, user);
    }

    private List<ShortcutInfoCompat> query(LauncherApps.ShortcutQuery q, UserHandle user) {
        List<ShortcutInfoCompat> result = new ArrayList<>();
        try {
            // The system throws here when this app is not allowed to read shortcuts.
            List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(q, user);
            if (shortcuts != null) {
                for (ShortcutInfo shortcut : shortcuts) {
                    result.add(new ShortcutInfoCompat(shortcut));
                }
            }
        } catch (SecurityException | IllegalStateException e) {
            // The error is logged and the empty result list is returned, so callers see no
            // shortcuts.
            Log.e(TAG, "Failed to query for shortcuts", e);
        }
        return result;
    }
}
