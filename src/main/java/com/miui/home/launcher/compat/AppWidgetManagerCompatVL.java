/*
 * Lists installed app widget providers, either across every profile the UserManager reports or for
 * one package in one profile. It uses the widget manager inherited from the base class.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.support.annotation.Nullable;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AppWidgetManagerCompatVL extends AppWidgetManagerCompat {
    private final UserManager mUserManager;

    AppWidgetManagerCompatVL(Context context) {
        super(context);
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public List<AppWidgetProviderInfo> getAllProviders(@Nullable PackageUserKey packageUser) {
        if (packageUser == null) {
            List<AppWidgetProviderInfo> providers = new ArrayList();
            for (UserHandle user : mUserManager.getUserProfiles()) {
                providers.addAll(mAppWidgetManager.getInstalledProvidersForProfile(user));
            }
            return providers;
        }
        // With a key, only the key's user is queried. The iterator then drops each provider whose
        // package differs from the key's package name. Removing through the iterator avoids a
        // concurrent-modification error during the loop.
        List<AppWidgetProviderInfo> providers = new ArrayList(mAppWidgetManager.getInstalledProvidersForProfile(packageUser.mUser));

        Iterator<AppWidgetProviderInfo> iterator = providers.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().provider.getPackageName().equals(packageUser.mPackageName)) {
                iterator.remove();
            }
        }
        return providers;
    }
}
