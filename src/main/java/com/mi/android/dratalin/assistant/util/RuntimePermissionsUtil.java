/*
 * Requests Android runtime permissions from an activity, asking only for those not yet granted.
 * requestAllPermissions falls back to the default set when given no names, and requestPermissions
 * filters that set and issues a single system request. The user's answer comes back to the
 * activity's onRequestPermissionsResult with request code MIUI_RUNTIME_PERMISSION_GROUP.
 */
package com.mi.android.dratalin.assistant.util;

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

    public interface RequestCode {
        int MIUI_RUNTIME_PERMISSION_GROUP = 0;
        int READ_CALENDAR = 1;
        int ACCESS_FINE_LOCATION = 2;
        int READ_EXTERNAL_STORAGE = 4;
        int WRITE_EXTERNAL_STORAGE = 5;
        int GET_ACCOUNTS = 6;
        int READ_CONTACTS = 8;
    }

    /**
     * These defaults are asked for when requestAllPermissions gets an empty or null list.
     */
    public static final String[] sPermissionList = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR
    };

    /**
     * Reads the current grant state for this context, which can change between calls if the user
     * revokes the permission in settings.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAllPermissions(Activity activity, String... permissionList) {
        PALog.d(TAG, "requestAllPermissions...activity=" + activity + "\tpermissionList=" + permissionList);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install, so nothing is requested there.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (permissionList != null && permissionList.length > 0) {
                requestPermissions(activity, permissionList);
            } else {
                requestPermissions(activity, sPermissionList);
            }
        }
    }

    public static void requestPermissions(Activity activity, String[] permissionList) {
        PALog.i(TAG, "begin to check permissions");
        List<String> notGrantedPermissionList = new ArrayList<>();
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissionList.add(permission);
                PALog.i(TAG, "permission to be requested:" + permission);
            }
        }

        // If every permission is already granted, no dialog is shown and the activity gets no
        // result callback.
        if (notGrantedPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity
                    , notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()])
                    , RequestCode.MIUI_RUNTIME_PERMISSION_GROUP);
        }
    }
}
