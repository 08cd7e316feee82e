/*
 * Wraps a system widget provider as an item of the provider type, owned by the provider's user
 * profile.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * An app widget as the picker lists it.
 */
public class LauncherAppWidgetProviderInfo extends ItemInfo {
    public final AppWidgetProviderInfo providerInfo;
    public int mWidgetCategory = -1;

    public LauncherAppWidgetProviderInfo(AppWidgetProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET_PROVIDER;
        // The user comes from the provider, so widgets of other profiles keep their owner.
        this.user = providerInfo.getProfile();
    }
}
