package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.settings.iconpack.IconPackDataCompat;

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
                Drawable packIcon = getIconFromIconPack(component);
                icon = pm.getUserBadgedIcon(packIcon != null ? packIcon : pm.getActivityIcon(component), user);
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
        mIconPackPackageName = null;
    }

    private Drawable getDefaultIcon() {
        return mContext.getPackageManager().getDefaultActivityIcon();
    }

    // settings, prompts and background
    private String mIconPackPackageName;
    private HashMap<String, String> mIconPackMap;

    /**
     * The applied icon pack's icon for this app (its appfilter.xml maps the component to one of
     * its drawables), or null when no pack is applied or it has none for the app.
     */
    private Drawable getIconFromIconPack(ComponentName component) {
        if (!IconPackDataCompat.applyIconPack()) {
            return null;
        }
        String packageName = IconPackDataCompat.getCurrentIconPackPackageName();
        if (!packageName.equals(mIconPackPackageName)) {
            mIconPackPackageName = packageName;
            mIconPackMap = IconPackDataCompat.getInstance().isIconPack(packageName)
                    ? IconPackDataCompat.getInstance().parseAllIconInPack(packageName).onErrorReturnItem(new HashMap<>()).blockingFirst()
                    : new HashMap<>();
        }
        return IconPackDataCompat.getInstance().getDrawableFromIconPack(component, packageName, mIconPackMap);
    }
}
