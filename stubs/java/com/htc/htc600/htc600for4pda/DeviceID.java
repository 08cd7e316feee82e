// Stand-in for a third-party helper com.htc.htc600.htc600for4pda.DeviceID: the device's name as the
// build reports it (Build.DEVICE).
package com.htc.htc600.htc600for4pda;

import android.os.Build;

public class DeviceID {
    public static String DevicecID() {
        return Build.DEVICE;
    }
}
