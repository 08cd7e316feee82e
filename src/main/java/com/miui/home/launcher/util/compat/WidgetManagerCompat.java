/*
 * Wraps AppWidgetManager binding so callers get a boolean instead of an IllegalArgumentException,
 * and builds the system bind-permission request. When binding returns false, showWidgetPermission
 * asks the user through the system bind screen. The outcome comes back to the activity's
 * onActivityResult under the given request code.
 */
package com.miui.home.launcher.util.compat;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

public class WidgetManagerCompat {
    public static final String WIDGET_INFO = "bundle_widget_info";
    private static final String TAG = "WidgetManagerCompat";

    private WidgetManagerCompat() { }

    /**
     * Returns false rather than throwing when the manager rejects the id or provider with
     * IllegalArgumentException; other exceptions still propagate to the caller.
     */
    public static boolean bindAppWidgetIdIfAllowed(Context context, int appWidgetId, ComponentName provider) {
        boolean result;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            result = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
        } catch (IllegalArgumentException e) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
            result = false;
        }
        return result;
    }

    /**
     * Same as the two-argument form, but binds for the given user profile and passes options on to
     * the provider.
     */
    public static boolean bindAppWidgetIdIfAllowed(Context context, int appWidgetId, UserHandle user, ComponentName provider, Bundle options) {
        boolean result;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            result = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, user, provider, options);
        } catch (IllegalArgumentException e) {
            Log.e("Launcher.widgetManager", "Error when bind app widget");
            result = false;
        }
        return result;
    }

    public static void showWidgetPermission(Activity activity, int appWidgetId, ComponentName provider,
                                            int requestCode) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
        // An empty options bundle is sent, so no widget options reach the bind screen.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle());
        activity.startActivityForResult(intent, requestCode);
    }
}
