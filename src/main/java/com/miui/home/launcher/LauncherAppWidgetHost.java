/*
 * Hosts the launcher's app widgets under a fixed host id and gives every widget a
 * LauncherWidgetHostView.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.miui.launcher.views.LauncherWidgetHostView;

/**
 * The launcher's widget host; its widgets are drawn in LauncherWidgetHostViews.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public static final int APPWIDGET_HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // Called by AppWidgetHost whenever a widget view is needed; the widget id and provider
        // info are not used.
        return new LauncherWidgetHostView(context);
    }
}
