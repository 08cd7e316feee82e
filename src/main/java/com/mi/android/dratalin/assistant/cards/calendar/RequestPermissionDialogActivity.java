/*
 * Asks the user for those requested runtime permissions that are not yet granted, and reports the
 * outcome as a broadcast. onCreate reads the request code and permission list from the launching
 * intent. requestPermissions drops the ones already held, then either asks the system or reports
 * success at once. onRequestPermissionsResult collects the refusals. The reporting paths all go
 * through handlePermissionResult, which broadcasts the all-granted flag, the denied array and the
 * request code, then finishes the activity.
 */
package com.mi.android.dratalin.assistant.cards.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionDialogActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Echoed back in the result broadcast so a receiver can match it to its own request; -1 marks
     * a launch without a code.
     */
    private int requestCode;
    private String[] needPermissionAry;
    private static final String TAG = "RequestPermissionDialogActivity";

    /**
     * The activity finishes right after broadcasting, so it only lives for one permission round.
     */
    private void handlePermissionResult(boolean all, String[] denied) {
        Intent intent = new Intent("com.DrataLin.moe.REQUEST_PERMISSION");
        intent.putExtra("key_permission_allgranted", all);
        intent.putExtra("key_permission_denied", denied);
        intent.putExtra("key_permission_request_code", requestCode);
        sendBroadcast(intent);
        finish();
    }

    private void requestPermissions(String[] permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) !=
            PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // When every permission is already held, no system dialog is shown and success is reported
        // at once with an empty denied array.
        if(needRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequest.toArray
                    (new String[needRequest.size()]), requestCode);
        }else {
            handlePermissionResult(true, new String[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("key_permission_request_code", -1);
        needPermissionAry = intent.getStringArrayExtra("key_need_permissions");
        // A missing or empty list, or a missing request code, is reported as all granted, so a
        // caller waiting for the broadcast still gets an answer.
        if (needPermissionAry == null || needPermissionAry.length <= 0 || requestCode == -1) {
            handlePermissionResult(true, new String[0]);
            return;
        }
        requestPermissions(needPermissionAry);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for a different request code closes the activity without sending any broadcast.
        if (this.requestCode != requestCode) {
            finish();
            return;
        }
        boolean allGranted = true;
        List<String> denied = new ArrayList<>();
        // Only permissions that were missing are seen here. For example, {A, B} with results
        // {GRANTED, DENIED} gives allGranted false and denied {B}.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                denied.add(permissions[i]);
            }
        }
        handlePermissionResult(allGranted, denied.toArray
                (new String[denied.size()]));
    }
}
