package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A picker entry that becomes a shortcut when chosen: addType 4 a quick toggle, 5 a settings page.
 */
public class ShortcutPlaceholderProviderInfo extends ShortcutInfo {
    public final int addType;

    public ShortcutPlaceholderProviderInfo(int addType) {
        this.addType = addType;
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT_PLACEHOLDER_PROVIDER;
    }

    public Drawable getIcon(Context context, IconLoader iconLoader, Drawable fallback) {
        Drawable icon = getIconDrawable(context);
        return icon != null ? icon : fallback;
    }
}
