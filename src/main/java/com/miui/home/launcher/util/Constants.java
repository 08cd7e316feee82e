package com.miui.home.launcher.util;

import android.content.ComponentName;

public class Constants {
    /**
     * The launcher itself, standing for the "system" icon pack: its package is what the icon-pack
     * pref holds while no third-party pack is applied.
     */
    public static final ComponentName SYSTEM_COMPONENT_NAME = new ComponentName("com.DrataLin.moe",
            "com.miui.home.launcher.Launcher");
}
