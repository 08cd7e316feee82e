/*
 * Estimates total and free memory from values read by reflection from android.os.Process.
 * getTotalMemory caches the system total. getTotalPhysicalMemory turns that total into a whole 512
 * MB step and applies per-device corrections. getFreeMemory scales the reported free memory by how
 * far the system total falls short of the physical estimate. The system total stays 0 while the
 * reflective call fails, so the next call tries again.
 */
package com.mi.android.dratalin.assistant.util;

import android.os.Process;
import android.util.Log;

import com.DrataLin.moe.commonlib.util.ReflectBuilderUtil;
import com.htc.htc600.htc600for4pda.DeviceID;

import java.util.HashMap;

public class HardwareInfoCompat {
    private static final String TAG = "HardwareInfoInNative";

    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * MB;
    /**
     * Keyed by DeviceID.DevicecID(); each value is a byte delta added once to the physical
     * estimate.
     */
    private static HashMap<String, Long> sDevice2MemoryAdjust = new HashMap<>();

    private static long sTotalPhysicalMemory;
    private static long sTotalMemory = 0;

    static {
        sDevice2MemoryAdjust.put("lcsh92_wet_xm_td", -512 * MB);
        sDevice2MemoryAdjust.put("lcsh92_wet_xm_kk", -512 * MB);
    }

    private static long getAndroidCacheMemory() {
        return 0;
    }

    public static long getFreeMemory() {
        long cacheKb = getAndroidCacheMemory();
        long physicalSize = getTotalPhysicalMemory();
        long physicalSizeSystem = getTotalMemory();
        long memSize = 0;
        try {
            memSize = (Long) ReflectBuilderUtil.callStaticObjectMethod(Process.class,
                    "getFreeMemory", null) / 1024;
        } catch (Exception e) {
            Log.w(TAG, "getTotalMemory failed", e);
        }
        // Free memory arrives in bytes and becomes KB, is scaled by (2P − S) / P, then goes back
        // to bytes. For example P = 4 GB and S = 3.5 GB give a factor of 1.125, so 1000 MB free is
        // reported as 1125 MB. If the reflective call fails, memSize stays 0 and the result is 0.
        return (memSize + cacheKb) * (2 * physicalSize - physicalSizeSystem) / physicalSize * 1024;
    }

    private static long getTotalMemory() {
        if (sTotalMemory == 0) {
            try {
                sTotalMemory = (Long) ReflectBuilderUtil.callStaticObjectMethod(Process.class,
                        "getTotalMemory", null);
            } catch (Exception e) {
                Log.w(TAG, "getTotalMemory failed", e);
            }
        }
        return sTotalMemory;
    }

    public static long getTotalPhysicalMemory() {
        if (sTotalPhysicalMemory == 0) {
            // Example: a 3 GB system total is 3145728 KB; adding 102400 gives 3248128, which
            // divided by 524288 is 6, plus 1 is 7, so the estimate is 3.5 GB. A failed read (0)
            // still yields 512 MB, which is then cached.
            long kernelUsedKb = 100 * 1024;

            // Round the reported total up to the next 512 MB step
            sTotalPhysicalMemory =
                    (((getTotalMemory() / 1024 + kernelUsedKb) / (512 * 1024) + 1) * 512 * 1024)
                            * 1024;
            if (sDevice2MemoryAdjust.containsKey(DeviceID.DevicecID())) {
                sTotalPhysicalMemory += sDevice2MemoryAdjust.get(DeviceID.DevicecID());
            }
        }
        return sTotalPhysicalMemory;
    }

}
