package com.miui.home.launcher.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.LauncherSettings;

public class PackageUtils {
    /**
     * Drops the home-screen items of a package that is gone: every favorite of that user whose
     * intent names a component of the package.
     */
    public static void deletePackage(Context context, String packageName, UserHandle user) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        long profileId = um != null && user != null ? um.getSerialNumberForUser(user) : 0;
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Favorites.INTENT + " LIKE ? AND " + LauncherSettings.Favorites.PROFILE_ID + "=?",
                new String[]{"%component=" + packageName + "/%", String.valueOf(profileId)});
    }
}
