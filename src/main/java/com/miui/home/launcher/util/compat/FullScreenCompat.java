/*
 * Reports full-screen mode only when running as the MIUI default launcher and the device
 * configuration is in full-screen mode.
 */
package com.miui.home.launcher.util.compat;

import android.content.Context;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.util.Utilities;

public class FullScreenCompat {
    public static boolean isFullScreenMode(Context context) {
        return Utilities.isMiuiDefaultLauncher() && DeviceConfig.isFullScreenMode();
    }
}
