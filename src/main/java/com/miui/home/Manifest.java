/*
 * Holds permission name strings as compile-time constants, grouped in a nested permission class so
 * other code can refer to them without repeating the literals.
 */
package com.miui.home;

public final class Manifest {
    /**
     * The nested class only namespaces the constants and holds no state.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.DrataLin.moe.permission.C2D_MESSAGE";
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String INSTALL_WIDGET = "com.miui.home.launcher.permission.INSTALL_WIDGET";
        public static final String UNINSTALL_SHORTCUT = "com.miui.home.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS = "com.DrataLin.moe.permission.WRITE_SETTINGS";
    }
}
