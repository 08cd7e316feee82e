package com.mi.android.dratalin.assistant;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** The memory counters of the device a test stands for: 4 GB, 1.5 GB free. */
@Implements(Process.class)
public class ShadowDeviceMemory extends ShadowProcess {
    @Implementation
    protected static long getTotalMemory() {
        return 4096L << 20;
    }

    @Implementation
    protected static long getFreeMemory() {
        return 1536L << 20;
    }
}
