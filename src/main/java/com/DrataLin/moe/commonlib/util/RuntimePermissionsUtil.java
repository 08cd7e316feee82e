/*
 * Checks and requests Android runtime permissions. requestAllPermissions acts only on Android 6.0
 * and later, and uses the fixed location and storage list when no permissions are passed. It then
 * hands off to requestPermissions, which drops already-granted permissions and sends the rest in a
 * single system request with code 0. Results arrive through the activity's permission-result
 * callback.
 */
package com.DrataLin.moe.commonlib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsUtil {

    private static final String TAG = "RuntimePermissionsUtil";

    // Android 6.0中用到权限
    public static final String[] sPermissionList = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Returns true only when the status is PERMISSION_GRANTED; every other status gives false.
     */
    public static boolean hasPermission(Context activity, String permission) {
        int ret = ContextCompat.checkSelfPermission(activity, permission);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAllPermissions(Activity activity, String ... permissions) {
        // Below 6.0 nothing is requested, because permissions there are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null && permissions.length > 0) {
                requestPermissions(activity, permissions);
            } else {
                requestPermissions(activity, sPermissionList);
            }
        }
    }

    /**
     * Does no SDK check of its own, and a null array throws in the loop.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        List<String> requestList = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                // 未授权权限加入队列中
                requestList.add(permission);
            }
        }
        // When every permission is already granted, no request is made and no dialog appears.
        if (requestList.size() > 0) {
            ActivityCompat.requestPermissions(activity, requestList.toArray(new String[requestList.size()]), 0);
        }
    }

}
