package com.miui.home.launcher.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.LockScreenAdminReceiver;
import com.miui.home.launcher.dialog.OffScreenDialogManager;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Turns the screen off through the device policy manager. Until the launcher is an active
     * device admin, the dialog asking for it is shown instead.
     */
    public static void lockNow(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, LockScreenAdminReceiver.class);
        if (dpm != null && dpm.isAdminActive(admin)) {
            dpm.lockNow();
        } else {
            Log.d(TAG, "not a device admin yet");
            new OffScreenDialogManager().showDialog(admin);
        }
    }
}
