/*
 * Asks the widget manager directly for one package in one user, so no filtering loop is needed. A
 * null key falls back to the parent's scan of every user profile.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.support.annotation.Nullable;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.List;

class AppWidgetManagerCompatVO extends AppWidgetManagerCompatVL {

    AppWidgetManagerCompatVO(Context context) {
        super(context);
    }

    @Override
    public List<AppWidgetProviderInfo> getAllProviders(@Nullable PackageUserKey packageUser) {
        return packageUser == null ? super.getAllProviders(null) : mAppWidgetManager.getInstalledProvidersForPackage(packageUser.mPackageName, packageUser.mUser);
    }
}
