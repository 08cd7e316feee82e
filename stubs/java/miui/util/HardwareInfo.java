// Stand-in for the vendor ROM's miui.util.HardwareInfo: memory sizes in bytes, from the kernel's
// counters as android.os.Process reports them.
package miui.util;

import android.os.Process;

public class HardwareInfo {
    public static long getFreeMemory() {
        return Process.getFreeMemory();
    }

    public static long getTotalPhysicalMemory() {
        return Process.getTotalMemory();
    }
}
