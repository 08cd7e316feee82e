package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * A picker entry that becomes a shortcut when chosen: addType 4 a quick toggle, 5 a settings page.
 */
public class ShortcutPlaceholderProviderInfo extends ShortcutInfo {
    public final int addType;
    public int mIconType;

    public ShortcutPlaceholderProviderInfo(int addType) {
        this.addType = addType;
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT_PLACEHOLDER_PROVIDER;
    }

    /**
     * Title and picture of the toggle its intent names.
     */
    public void loadToggleInfo(Context context) {
        int toggle = intent.getIntExtra("ToggleId", 0);
        setTitle(context.getString(ToggleManagerUtils.getName(toggle)));
        setAppIconFromNormalDrawable(new ToggleDrawable(com.miui.home.launcher.util.compat.ToggleCompat.loadToggleBackground(context),
                ToggleManagerUtils.getImageDrawable(toggle, context)));
    }

    public Drawable getIcon(Context context, IconLoader iconLoader, Drawable fallback) {
        Drawable icon = getIconDrawable(context);
        return icon != null ? icon : fallback;
    }
}
