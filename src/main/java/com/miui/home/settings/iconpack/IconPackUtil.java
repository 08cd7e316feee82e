/*
 * Provides static helpers that look up an installed app's icon and display label, either through
 * the package manager or through launcher activity info. Name-based lookups log and swallow a
 * missing package, returning a null icon or an empty name, which callers must handle.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.Utilities;

import java.util.List;

public class IconPackUtil {

    public static Drawable getAppIcon(String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pm = MainApplication.getInstance().getPackageManager();
            drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static String getAppName(String packageName) {
        String appName = "";
        try {
            // This one package name gets the system label from resources instead of a package
            // manager lookup.
            if ("com.DrataLin.moe".equals(packageName)) {
                appName = MainApplication.getInstance().getResources().getString(R.string.system_text);
            } else {
                PackageManager pm = MainApplication.getInstance().getPackageManager();
                appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Returns an empty string when the component is null or its package has no launcher
     * activities. userHandle must not be null once activities exist, because equals is called on
     * it.
     */
    public static String getAppNameFromPOCO(ComponentName componentName, UserHandle userHandle) {
        String appName = "";
        if (componentName == null) {
            return appName;
        } else {
            String packageName = componentName.getPackageName();
            List<LauncherActivityInfo> list = Utilities.getAppLauncherActivityInfo(packageName);
            if (list.isEmpty()) {
                return appName;
            } else {
                ComponentName matchedComponentName;
                UserHandle matchedUserHandle;
                // Checks every activity of the package, and the last one whose component and user
                // both match supplies the label.
                for (LauncherActivityInfo info : list) {
                    matchedComponentName = info.getComponentName();
                    matchedUserHandle = info.getUser();
                    if (componentName.equals(matchedComponentName) && userHandle.equals(matchedUserHandle)) {
                        appName = info.getLabel().toString();
                    }
                }
                // Trims surrounding whitespace from a found label; an empty result is returned as
                // is.
                return TextUtils.isEmpty(appName) ? appName : appName.trim();
            }
        }
    }
}
