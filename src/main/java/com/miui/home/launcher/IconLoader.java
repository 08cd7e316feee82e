package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.ComponentKey;

import java.util.HashMap;

/**
 * Loads app icons through the PackageManager and keeps them by component and user.
 */
public class IconLoader {
    private final Context mContext;
    private final HashMap<ComponentKey, Drawable> mCache = new HashMap<>();

    public IconLoader(Context context) {
        mContext = context;
    }

    public synchronized Drawable getIcon(ComponentName component, UserHandle user) {
        ComponentKey key = new ComponentKey(component, user);
        Drawable icon = mCache.get(key);
        if (icon == null) {
            PackageManager pm = mContext.getPackageManager();
            try {
                icon = pm.getUserBadgedIcon(pm.getActivityIcon(component), user);
            } catch (PackageManager.NameNotFoundException e) {
                icon = getDefaultIcon();
            }
            mCache.put(key, icon);
        }
        return icon;
    }

    public Drawable getIcon(ComponentName component, ResolveInfo resolveInfo) {
        if (component != null) {
            return getIcon(component, Process.myUserHandle());
        }
        return resolveInfo != null ? resolveInfo.loadIcon(mContext.getPackageManager()) : getDefaultIcon();
    }

    /**
     * The app's icon with the work-profile badge when the user is not this one.
     */
    public Drawable getAppUserBadgedIcon(String packageName, UserHandle user) {
        PackageManager pm = mContext.getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(packageName);
            return pm.getUserBadgedIcon(icon, user);
        } catch (PackageManager.NameNotFoundException e) {
            return getDefaultIcon();
        }
    }

    public synchronized void clear() {
        mCache.clear();
    }

    private Drawable getDefaultIcon() {
        return mContext.getPackageManager().getDefaultActivityIcon();
    }
}
