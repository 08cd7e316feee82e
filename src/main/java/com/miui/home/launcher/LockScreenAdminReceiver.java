package com.miui.home.launcher;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with the force-lock policy, so DeviceUtil.lockNow may turn the screen off.
 */
public class LockScreenAdminReceiver extends DeviceAdminReceiver {
}
