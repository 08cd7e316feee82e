package com.miui.home.launcher;

import android.content.Context;

/**
 * The device's grid, set up once per process from DeviceConfig.
 */
public class InvariantDeviceProfile {
    public int numColumns;
    public int numRows;

    public InvariantDeviceProfile(Context context) {
        DeviceConfig.init(context);
        numColumns = DeviceConfig.getCellCountX();
        numRows = DeviceConfig.getCellCountY();
    }
}
