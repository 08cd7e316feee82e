/*
 * Shows a bottom dialog that leads the user to the system screen for activating a device
 * administrator component. The dialog is built on the launcher activity. Its positive button sends
 * ACTION_ADD_DEVICE_ADMIN for the given component, and both buttons dismiss it. The latest dialog
 * is kept in mDialog, which the click listeners read when they run.
 */
package com.miui.home.launcher.dialog;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OffScreenDialogManager {
    /**
     * Replaced on each showDialog call; the listeners read this field at click time, not when they
     * are built.
     */
    private CommonDialog mDialog;

    public void showDialog(final ComponentName name) {
        final Launcher launcher = LauncherAppState.getInstanceNoCreate().getLauncher();
        mDialog = new CommonDialog.Builder(launcher)
                .setGravity(Gravity.BOTTOM)
                .setTitle(R.string.dialog_dm_guide_title)
                .setContentText(R.string.dialog_dm_guide_content)
                .setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        // Names the component the system screen should offer to activate.
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, name);
                        launcher.startActivity(intent);
                        // CommonDialog also dismisses the dialog after this listener returns.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }).create();

        // The dialog is shown only when its window exists.
        if (mDialog.getWindow() != null) {
            // Replaces the dim amount of 0 applied at creation, since the builder's setDisAmount
            // is not called here.
            mDialog.getWindow().setDimAmount(0.6f);
            mDialog.show();
        }
    }
}
