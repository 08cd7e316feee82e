package com.miui.home.launcher.graphics;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;

/**
 * Icons of app shortcuts as bitmaps at the launcher's icon size.
 */
public class LauncherIcons {

    /**
     * The shortcut's own icon, or the default app icon when it has none or may not be read;
     * badged with the work profile's badge when asked.
     */
    public static Bitmap createShortcutIcon(ShortcutInfoCompat shortcut, Context context, boolean badged) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        Drawable icon = null;
        try {
            icon = launcherApps.getShortcutIconDrawable(shortcut.getShortcutInfo(), context.getResources().getDisplayMetrics().densityDpi);
        } catch (SecurityException | IllegalStateException e) {
            // Only the default home app may read shortcut icons.
        }
        if (icon == null) {
            icon = context.getPackageManager().getDefaultActivityIcon();
        }
        if (badged) {
            icon = context.getPackageManager().getUserBadgedIcon(icon, shortcut.getUserHandle());
        }
        int size = DeviceConfig.getIconWidth() > 0 ? DeviceConfig.getIconWidth() : icon.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
