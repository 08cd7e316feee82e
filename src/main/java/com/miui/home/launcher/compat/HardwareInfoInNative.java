/*
 * Estimates memory through reflection on android.os.Process's getTotalMemory and getFreeMemory
 * methods. Total memory and rounded physical memory are cached in static fields on first use, and
 * the free figure is scaled by the gap between them.
 */
package com.miui.home.launcher.compat;

import android.util.Log;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.miui.home.launcher.util.ReflectBuilderUtil;

import java.util.HashMap;

public class HardwareInfoInNative extends HardwareInfoCompat {
    private static final long MB = 1048576L;
    /**
     * Per-device corrections to the rounded physical size, looked up by DeviceID.DevicecID().
     */
    private static HashMap<String, Long> sDevice2MemoryAdjust = new HashMap();
    private static long sTotalMemory = 0;
    private static long sTotalPhysicalMemory;
    private static final String TAG = "HardwareInfoInNative";

    static {
        sDevice2MemoryAdjust.put("lcsh92_wet_xm_td", -512 * MB);
        sDevice2MemoryAdjust.put("lcsh92_wet_xm_kk", -512 * MB);
    }

    private static long getAndroidCacheMemory() {
        return 0;
    }

    private static long getTotalMemory() {
        // Zero means not read yet. If reflection fails, the value stays 0 and is retried on the
        // next call.
        if (sTotalMemory == 0) {
            try {
                sTotalMemory = (Long) ReflectBuilderUtil.callStaticObjectMethod(android.os.Process.class, "getTotalMemory", null);
            } catch (Exception e) {
                Log.w(TAG, "getTotalMemory failed", e);
            }
        }
        return sTotalMemory;
    }

    public long getFreeMemory() {
        long androidCacheMemory = getAndroidCacheMemory();
        long totalPhysicalMemory = getTotalPhysicalMemory();
        long totalMemory = getTotalMemory();
        long freeMemory = 0;
        try {
            freeMemory = (Long) ReflectBuilderUtil.callStaticObjectMethod(android.os.Process.class, "getFreeMemory", null);
        } catch (Exception e) {
            Log.w(TAG, "getTotalMemory failed", e);
        }
        // Converts free bytes to KB, multiplies by (2P - T) and divides by P, then converts back
        // to bytes, where P is rounded physical memory and T is total memory. For example, with P
        // 2048 MB and T 1800 MB the free figure grows by about 12%.
        return ((freeMemory / 1024) + androidCacheMemory) * ((2 * totalPhysicalMemory) - totalMemory) / totalPhysicalMemory * 1024;
    }

    public long getTotalPhysicalMemory() {
        if (sTotalPhysicalMemory == 0) {
            // Round the reported memory up to the next 512 MB step
            sTotalPhysicalMemory = ((((((getTotalMemory() / 1024) + 100 * 1024)) / (512 * 1024)) + 1) * 512) * 1024 * 1024;
            if (sDevice2MemoryAdjust.containsKey(DeviceID.DevicecID())) {
                sTotalPhysicalMemory += sDevice2MemoryAdjust.get(DeviceID.DevicecID()).longValue();
            }
        }
        return sTotalPhysicalMemory;
    }
}
