/*
 * Builds the bottom dialog that asks the user to make this app the default home app, and reports
 * analytics events tagged with where the prompt came from. create wires an OK button that reports
 * a confirm event, runs the caller's listener and then dismisses, and a close icon that only
 * dismisses. mapFrom turns Source codes into the string used as the "source" property, here and in
 * the presenter.
 */
package com.miui.home.launcher.settingdefault;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.dialog.CommonDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingDefaultDialog {

    /**
     * Codes outside the three named sources, UNKNOWN included, fall to "unknown"; for example
     * FROM_DAILY_FIRST_RESUME (2) gives "every_day" and FROM_SETTING (9) gives "setting_page".
     */
    public static String mapFrom(final int source) {
        switch (source) {
            case SettingDefaultContract.Source.FROM_FIRST_AFTER_CLEAN:
                return "after_clean";
            case SettingDefaultContract.Source.FROM_DAILY_FIRST_RESUME:
                return "every_day";
            case SettingDefaultContract.Source.FROM_SETTING:
                return "setting_page";
            case SettingDefaultContract.Source.UNKNOWN:
            default:
                return "unknown";
        }
    }

    private static void reportConfirm(final int source) {
        AnalyticEvent.create("Set_Default_Confirm").addStringProperty("source", mapFrom(source)).report();
    }

    private static void reportDialogShow(final int source) {
        AnalyticEvent.create("Set_Default_Show").addStringProperty("source", mapFrom(source)).report();
    }

    public static CommonDialog create(final Context context, final int source, final String msg, final View.OnClickListener listener) {
        // The show event is sent from the show listener, so it is reported each time the dialog
        // actually appears rather than when it is built.
        final CommonDialog dialog = new CommonDialog.Builder(context)
                .setGravity(Gravity.BOTTOM)
                .setCustomView(R.layout.dialog_set_default)
                .setDisAmount(0.6f)
                .setOnShowListener(dialog1 -> reportDialogShow(source))
                .create();
        // Tapping outside does not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = dialog.getContentView().findViewById(R.id.btn_ok);
        TextView textMsg = dialog.getContentView().findViewById(R.id.text_clear_msg);
        ImageView ivClose = dialog.getContentView().findViewById(R.id.dialog_close);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Confirm is reported before the caller's listener runs, and the dialog is still
                // showing while that listener runs.
                reportConfirm(source);
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        // TextUtils.isEmpty treats null like an empty string, so either hides the message line.
        if (TextUtils.isEmpty(msg)) {
            textMsg.setVisibility(View.GONE);
        } else {
            textMsg.setVisibility(View.VISIBLE);
            textMsg.setText(msg);
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The close icon dismisses without a confirm report and without calling the
                // listener.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dialog.dismiss();
            }
        });
        return dialog;
    }

}
