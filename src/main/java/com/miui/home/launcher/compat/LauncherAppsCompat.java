/*
 * Wraps LauncherApps and PackageManager in a single instance built on the application context. It
 * looks up launchable activities and application info per user, and lists the activities that
 * create shortcuts. It also relays LauncherApps package and shortcut events to the launcher's own
 * callback type. A map from each callback to the wrapper registered for it lets that wrapper be
 * unregistered later.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.launcher.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's view of installed activities, through LauncherApps.
 */
public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    private final Context mContext;
    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The instance is built once, from the application context of the first caller; contexts
     * passed later are ignored.
     */
    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The launchable activity the intent's component names, or null.
     */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        // Only explicit intents can match, because the search looks for the component within that
        // package's activity list.
        if (intent.getComponent() == null) {
            return null;
        }
        for (LauncherActivityInfo info : getActivityList(intent.getComponent().getPackageName(), user)) {
            // The whole component must match, so an activity from the right package but with
            // another class name is skipped.
            if (info.getComponentName().equals(intent.getComponent())) {
                return info;
            }
        }
        return null;
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }

    /**
     * Null when the package is not installed for that user.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            // A null user, or the process's own user, goes through PackageManager; any other user
            // needs the cross-user lookup in LauncherApps.
            ApplicationInfo info = user == null || Process.myUserHandle().equals(user)
                    ? mContext.getPackageManager().getApplicationInfo(packageName, flags)
                    : mLauncherApps.getApplicationInfo(packageName, flags, user);
            // An app that is found but not marked installed, or that is disabled, counts as
            // absent, the same as a missing package.
            return info == null || (info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled ? null : info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The exported activities that make shortcuts (ACTION_CREATE_SHORTCUT) of this user, all
     * packages when packageUser is null.
     */
    public List<ShortcutConfigActivityInfo> getCustomShortcutActivityList(PackageUserKey packageUser) {
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        if (packageUser != null) {
            intent.setPackage(packageUser.mPackageName);
        }
        // With no key, or a key that has no user, the current user is used. So the cross-user
        // branch below always has a non-null key whose package name it reads.
        UserHandle user = packageUser != null && packageUser.mUser != null ? packageUser.mUser : Process.myUserHandle();
        List<ShortcutConfigActivityInfo> result = new ArrayList<>();
        if (!Process.myUserHandle().equals(user)) {
            // Other users' activities are listed through LauncherApps only from Android O on;
            // below that an empty list is returned.
            if (Utilities.isAtLeastO()) {
                for (LauncherActivityInfo info : mLauncherApps.getShortcutConfigActivityList(packageUser.mPackageName, user)) {
                    result.add(new ShortcutConfigActivityInfo(info.getActivityInfo(), user, mContext.getPackageManager()));
                }
            }
            return result;
        }
        // For the current user the intent is resolved directly, limited to one package when a key
        // was given. Activities that are not exported are left out, since other apps cannot start
        // them.
        for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.exported) {
                result.add(new ShortcutConfigActivityInfo(info.activityInfo, user, mContext.getPackageManager()));
            }
        }
        return result;
    }

    // settings, prompts and background
    /**
     * Told when packages of any user are added, removed or changed, and when their shortcuts change.
     */
    public interface OnAppsChangedCallbackCompat {
        void onPackageRemoved(String packageName, UserHandle user);

        void onPackageAdded(String packageName, UserHandle user);

        void onPackageChanged(String packageName, UserHandle user);

        void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing);

        void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing);

        void onPackagesSuspended(String[] packageNames, UserHandle user);

        void onPackagesUnsuspended(String[] packageNames, UserHandle user);

        void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandle user);
    }

    /**
     * Keyed by the caller's callback, so removeOnAppsChangedCallback can find the wrapper that
     * LauncherApps actually holds.
     */
    private final java.util.HashMap<OnAppsChangedCallbackCompat, LauncherApps.Callback> mCallbacks = new java.util.HashMap<>();

    public void addOnAppsChangedCallback(final OnAppsChangedCallbackCompat callback) {
        // Every method passes its arguments through unchanged except the shortcut one, which wraps
        // each platform ShortcutInfo in a ShortcutInfoCompat before passing the list on.
        LauncherApps.Callback wrapped = new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                callback.onPackageRemoved(packageName, user);
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                callback.onPackageAdded(packageName, user);
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                callback.onPackageChanged(packageName, user);
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesAvailable(packageNames, user, replacing);
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesUnavailable(packageNames, user, replacing);
            }

            @Override
            public void onPackagesSuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesSuspended(packageNames, user);
            }

            @Override
            public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesUnsuspended(packageNames, user);
            }

            @Override
            public void onShortcutsChanged(String packageName, List<android.content.pm.ShortcutInfo> shortcuts, UserHandle user) {
                List<ShortcutInfoCompat> compat = new ArrayList<>();
                for (android.content.pm.ShortcutInfo shortcut : shortcuts) {
                    compat.add(new ShortcutInfoCompat(shortcut));
                }
                callback.onShortcutsChanged(packageName, compat, user);
            }
        };
        synchronized (mCallbacks) {
            mCallbacks.put(callback, wrapped);
        }
        // The map entry is in place before registration, so a remove call made after this method
        // returns will find it.
        mLauncherApps.registerCallback(wrapped);
    }

    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        LauncherApps.Callback wrapped;
        synchronized (mCallbacks) {
            wrapped = mCallbacks.remove(callback);
        }
        // A callback that was never added, or was already removed, finds no wrapper, and nothing
        // is unregistered.
        if (wrapped != null) {
            mLauncherApps.unregisterCallback(wrapped);
        }
    }
}
