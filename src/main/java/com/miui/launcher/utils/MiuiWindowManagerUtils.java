/*
 * Adjusts status-bar and window flags and queries the window manager, using reflection where the
 * needed members are not part of the public SDK. changeStatusBarMode picks its path by SDK level.
 * hasNavigationBar and setExtraFlag log failures instead of throwing, so callers get false or
 * nothing happens.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.MiuiWindowManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

public class MiuiWindowManagerUtils {
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;
    public static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 1 << 4;
    public static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT= 1 << 0;

    /**
     * true sets the flag bit and false clears it, and all other bits are kept. Below M the
     * DARK_MODE bit of extraFlags is changed: for example 0x01 becomes 0x11 when true and stays
     * 0x01 when false.
     */
    public static void changeStatusBarMode(Window w, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WindowManager.LayoutParams lp = w.getAttributes();
            try {
                // extraFlags is a ROM field; a stock window has none.
                java.lang.reflect.Field extraFlags = lp.getClass().getField("extraFlags");
                extraFlags.setInt(lp, lightStatusBar ? extraFlags.getInt(lp) | EXTRA_FLAG_STATUS_BAR_DARK_MODE : extraFlags.getInt(lp) & ~EXTRA_FLAG_STATUS_BAR_DARK_MODE);
            } catch (Exception e) {
            }
            // Runs even when the reflective edit failed, so in that case the window's attributes
            // are reapplied unchanged.
            w.setAttributes(lp);
        } else {
            // At M and above the decor view's visibility bits are read, only
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is toggled, and the rest are written back as they
            // were.
            int flags = w.getDecorView().getSystemUiVisibility();
            flags = lightStatusBar  ? flags | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            w.getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static int getLayer(Context context, int layer) {
        return MiuiWindowManager.getLayer(context, layer);
    }

    /**
     * Asks the window manager service about the default display only. Any failure is logged at
     * debug level and reported as false.
     */
    public static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            hasNavigationBar = WindowManagerGlobal.getWindowManagerService().hasNavigationBar(Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            Log.d("Launcher.windowManagerGlobal", "Fail at hasNavigationBar()", e);
        }

        return hasNavigationBar;
    }

    /**
     * Calls setExtraFlags(int, int) by reflection on the window's runtime class. When the method
     * cannot be found or called, ReflectUtils logs it and nothing else happens.
     */
    public static void setExtraFlag(Window w, int newFlags, int mask) {
        ReflectUtils.invoke(w.getClass(), w, "setExtraFlags", ReflectUtils.getMethodSignature(Void.TYPE, Integer.TYPE, Integer.TYPE), newFlags, mask);
    }
}
