package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WallpaperUtils;

/**
 * Dark or light status and navigation bar icons on the Launcher's window.
 */
public class SystemBarsManagerCompat {
    /**
     * light true: dark icons, for a light background behind the bars.
     */
    public static void activateLightSystemBarsOnLauncher(boolean light) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        View decor = launcher.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        int vis = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? vis | flags : vis & ~flags);
    }

    /**
     * Follows the wallpaper, as on the home screen.
     */
    public static void autoActivateSystemBarsOnLauncher() {
        activateLightSystemBarsOnLauncher(WallpaperUtils.hasAppliedLightWallpaper());
    }
}
