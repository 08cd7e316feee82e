package com.miui.home.launcher;

public class LauncherAppWidgetInfo extends ItemInfo {
    public int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }
}
