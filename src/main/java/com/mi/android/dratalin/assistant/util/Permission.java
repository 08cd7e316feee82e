/*
 * Reports whether the app currently holds the fine location runtime permission, through the
 * commonlib RuntimePermissionsUtil check.
 */
package com.mi.android.dratalin.assistant.util;

import android.Manifest;
import android.content.Context;

import com.DrataLin.moe.commonlib.util.RuntimePermissionsUtil;

public class Permission {

    public static boolean locationingAllowed(Context context) {
        return RuntimePermissionsUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
