/*
 * Hands out one shared memory-information object, created under a lock on the first getInstance
 * call. It is the MIUI-backed version when Utilities.isMiuiDefaultLauncher() is true, otherwise
 * the reflection-based version. Once set, the choice never changes.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.util.Utilities;

public abstract class HardwareInfoCompat {
    private static HardwareInfoCompat sInstance;
    private static final Object sInstanceLock = new Object();

    public abstract long getFreeMemory();

    public abstract long getTotalPhysicalMemory();

    public static HardwareInfoCompat getInstance() {
        HardwareInfoCompat hardwareInfoCompat;
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (Utilities.isMiuiDefaultLauncher()) {
                    sInstance = new HardwareInfoInMiui();
                } else {
                    sInstance = new HardwareInfoInNative();
                }
            }
            hardwareInfoCompat = sInstance;
        }
        return hardwareInfoCompat;
    }
}
