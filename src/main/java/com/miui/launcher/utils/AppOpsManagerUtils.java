/*
 * Records an app operation for the given uid and package through AppOpsManager and returns the
 * resulting mode instead of throwing when it is denied.
 */
package com.miui.launcher.utils;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerUtils {
    public static int noteOpNoThrow(Context context, int op, int uid, String packageName) {
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).noteOpNoThrow(op, uid, packageName);
    }
}
