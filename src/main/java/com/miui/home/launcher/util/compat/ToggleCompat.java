/*
 * Builds launcher items for quick-setting toggles and supplies the background drawn behind them.
 * getToggles walks a fixed, ordered list of toggle ids, keeps those the toggle manager reports as
 * supported, and wraps each in a placeholder item whose intent carries the id.
 * loadToggleBackground prefers a themed raw icon over the bundled resource.
 */
package com.miui.home.launcher.util.compat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.miui.home.R;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.ShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.ArrayList;
import java.util.List;

import miui.content.res.IconCustomizer;

public class ToggleCompat {
    /**
     * The order in which toggles are offered; getToggles keeps this order and drops any id missing
     * from the supported list.
     */
    private static List<Integer> sToggles = new ArrayList<>();

    static {
        sToggles.add(10);
        sToggles.add(15);
        sToggles.add(11);
        sToggles.add(1);
        sToggles.add(9);
    }

    public static ArrayList<ItemInfo> getToggles(Context context) {
        ArrayList<ItemInfo> toggles = new ArrayList<>();
        // && binds tighter than ||, so this means default launcher, or MIUI system on Marshmallow
        // or later; otherwise the returned list is empty.
        if (Utilities.isMiuiDefaultLauncher() || Utilities.isMiuiSystem() && Utilities.ATLEAST_MARSHMALLOW) {
            ArrayList<Integer> supportedToggles = ToggleManagerUtils.getAllToggles(context);
            for (int i = 0, total = sToggles.size(); i < total; i++) {
                int id = sToggles.get(i);
                if (!supportedToggles.contains(id)) {
                    continue;
                }
                ShortcutPlaceholderProviderInfo toggle = new ShortcutPlaceholderProviderInfo(4);
                Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
                intent.putExtra("ToggleId", id);
                toggle.intent = intent;
                toggle.loadToggleInfo(context);
                toggle.mIconType = LauncherSettings.BaseLauncherColumns.ICON_TYPE_TOGGLE;
                toggles.add(toggle);
            }
        }
        return toggles;
    }

    public static BitmapDrawable loadToggleBackground(Context context) {
        BitmapDrawable background = null;
        if (Utilities.isMiuiDefaultLauncher()) {
            background = IconCustomizer.getRawIconDrawable("com.miui.home.toggle_bg.png");
        }
        // Falls back to the bundled toggle_bg when the themed icon is absent or this is not the
        // default launcher.
        if (background == null) {
            background = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.toggle_bg));
        }
        return background;
    }
}
