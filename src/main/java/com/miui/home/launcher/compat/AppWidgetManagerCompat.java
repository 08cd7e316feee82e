/*
 * Provides one process-wide wrapper around the widget manager, choosing the subclass by platform
 * level: VO from Android O on and VL below it. The first call fixes the instance and keeps the
 * application context of the context it was given; contexts passed in later calls are ignored.
 */
package com.miui.home.launcher.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;

import com.miui.home.launcher.util.PackageUserKey;

import java.util.List;

public abstract class AppWidgetManagerCompat {
    private static AppWidgetManagerCompat sInstance;
    protected final AppWidgetManager mAppWidgetManager;

    AppWidgetManagerCompat(Context context) {
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    public static synchronized AppWidgetManagerCompat getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new AppWidgetManagerCompatVO(app) : new AppWidgetManagerCompatVL(app);
        }
        return sInstance;
    }

    public abstract List<AppWidgetProviderInfo> getAllProviders(PackageUserKey packageUser);
}
