/*
 * Reports free and total physical memory by delegating directly to the MIUI HardwareInfo utility.
 */
package com.miui.home.launcher.compat;

import miui.util.HardwareInfo;

public class HardwareInfoInMiui extends HardwareInfoCompat {
    public long getFreeMemory() {
        return HardwareInfo.getFreeMemory();
    }

    public long getTotalPhysicalMemory() {
        return HardwareInfo.getTotalPhysicalMemory();
    }
}
