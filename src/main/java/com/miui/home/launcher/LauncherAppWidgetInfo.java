/*
 * Home-screen item for a bound app widget, which stores the widget's id next to the base item
 * columns.
 */
package com.miui.home.launcher;

import android.content.ContentValues;

public class LauncherAppWidgetInfo extends ItemInfo {
    public int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }

    // edit mode
    @Override
    void onAddToDatabase(ContentValues values) {
        // Base columns are written first, then the widget id column.
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
    }
}
