/*
 * A check-box preference that can put a confirmation dialog in front of a click, separately for
 * turning the box on and for turning it off. onClick decides from the current checked state, a
 * per-direction enable flag and a per-direction display limit. If a dialog is due, it is shown
 * instead of toggling, and its positive button later runs the inherited click handling directly.
 * The init methods build each dialog and must run with an Activity context before the matching
 * flag is set; turning a flag off discards that dialog.
 */
package com.miui.home.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.DrataLin.moe.commonlib.ui.widget.MiuiCheckBoxPreference;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.Slogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class NeedConfirmMiuiCheckBoxPreference extends MiuiCheckBoxPreference {

    private static final String TAG = "NeedConfirmMiuiCheckBoxPreference";

    /** 总是显示弹框的次数 */
    public static final int ALWAYS_SHOW_DIALOG = -1;

    /**
     * Kept for building the dialogs later; they are only built when this is an Activity.
     */
    private Context mContext;

    private CommonDialog mDialogWhenOpenCheckBox;
    private CommonDialog mDialogWhenCloseCheckBox;

    private boolean mNeedShowDialogWhenOpen;
    private boolean mNeedShowDialogWhenClose;

    private ConfirmDialogParams mDialogParamsWhenOpenCheckBox;
    private ConfirmDialogParams mDialogParamsWhenCloseCheckBox;

    /**
     * The number of times each dialog has been shown under a finite limit. Nothing here resets
     * these counters, so a limit counts over the whole life of the preference object.
     */
    private int mCountOfDisplayDialogWhenOpen;
    private int mCountOfDisplayDialogWhenClose;


    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }


    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public NeedConfirmMiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        mContext = context;
    }

    private boolean needToShowDialogWhenCloseCheckBox(){
        // Applies only when the box is currently checked, that is, when the click would turn it
        // off. The params must have been set by initDialogWhenCloseCheckBox; otherwise reading
        // countOfDisplay throws a NullPointerException.
        if (    mNeedShowDialogWhenClose
                && isChecked()) {
            if(mDialogParamsWhenCloseCheckBox.countOfDisplay == ALWAYS_SHOW_DIALOG) {
                return true;
            } else {
                // The counter is bumped as part of the check. With countOfDisplay 2, the first two
                // qualifying clicks show the dialog and the third toggles directly; a limit of 0
                // never shows it.
                if (mCountOfDisplayDialogWhenClose < mDialogParamsWhenCloseCheckBox.countOfDisplay){
                    mCountOfDisplayDialogWhenClose++;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean needToShowDialogWhenOpenCheckBox(){
        // Mirror of the close check for an unchecked box, using its own params and counter.
        if (mNeedShowDialogWhenOpen
                && !isChecked()) {
            if(mDialogParamsWhenOpenCheckBox.countOfDisplay == ALWAYS_SHOW_DIALOG) {
                return true;
            } else {
                if (mCountOfDisplayDialogWhenOpen < mDialogParamsWhenOpenCheckBox.countOfDisplay){
                    mCountOfDisplayDialogWhenOpen++;
                    return true;
                }
            }
        }
        return false;
    }

    private void showDialogWhenCloseCheckbox() {
        // A null dialog means init was skipped, failed for a non-Activity context, or was cleared
        // by turning the flag off. The click is then only logged and the box is not toggled.
        if (mDialogWhenCloseCheckBox == null) {
            Slogger.e(TAG, "you must exe initConfirmDialog() first! ");
        } else {
            mDialogWhenCloseCheckBox.show();
        }
    }


    private void showDialogWhenOpenCheckBox() {
        if (mDialogWhenOpenCheckBox == null) {
            Slogger.e(TAG, "you must exe initConfirmDialog() first! ");
        } else {
            mDialogWhenOpenCheckBox.show();
        }

    }


    public void dismissDialogWhenCloseCheckBoxIfNeed(){
        if (mDialogWhenCloseCheckBox != null && mDialogWhenCloseCheckBox.isShowing()){
            mDialogWhenCloseCheckBox.dismiss();
        }
    }

    public void dismissDialogWhenOpenCheckBoxIfNeed(){
        if (mDialogWhenOpenCheckBox != null && mDialogWhenOpenCheckBox.isShowing()) {
            mDialogWhenOpenCheckBox.dismiss();
        }
    }

    public void initDialogWhenCloseCheckBox(ConfirmDialogParams confirmDialogParams) {
        // Without an Activity context nothing is built: params and dialog stay unchanged and only
        // an error is logged.
        if (!(mContext instanceof Activity)){
            Slogger.e(TAG, "context not instanceof Activity!");
        } else {
            mDialogParamsWhenCloseCheckBox = confirmDialogParams;
            // A bottom-anchored dialog that dims the background by 0.6. The positive button calls
            // super.onClick(), which skips this class's dialog checks and runs the inherited click
            // handling. The negative button only dismisses, leaving the checked state unchanged.
            mDialogWhenCloseCheckBox = new CommonDialog.Builder(mContext)
                    .setDisAmount(0.6f)
                    .setGravity(Gravity.BOTTOM)
                    .setTitle(confirmDialogParams.titleResId)
                    .setContentText(confirmDialogParams.contentResId)
                    .setPositiveButton(confirmDialogParams.positiveBtnResId,
                            v -> {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                super.onClick();
                            })
                    .setNegativeButton(confirmDialogParams.negativeBtnResId,
                            v -> {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                mDialogWhenCloseCheckBox.dismiss();
                            })
                    .create();
        }
    }

    public void initDialogWhenOpenCheckBox(ConfirmDialogParams confirmDialogParams) {
        if (!(mContext instanceof Activity)){
            Slogger.e(TAG, "context not instanceof Activity!");
        } else {
            mDialogParamsWhenOpenCheckBox = confirmDialogParams;
            // Built the same way as the close dialog, so a confirmed turn-on also bypasses the
            // checks through super.onClick().
            mDialogWhenOpenCheckBox = new CommonDialog.Builder(mContext)
                    .setDisAmount(0.6f)
                    .setGravity(Gravity.BOTTOM)
                    .setTitle(confirmDialogParams.titleResId)
                    .setContentText(confirmDialogParams.contentResId)
                    .setPositiveButton(confirmDialogParams.positiveBtnResId,
                            v -> {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                super.onClick();
                            })
                    .setNegativeButton(confirmDialogParams.negativeBtnResId,
                            v -> {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                mDialogWhenOpenCheckBox.dismiss();
                            })
                    .create();

        }
    }

    @Override
    protected void onClick(){
        // The open check runs first. The two checks need opposite checked states, so at most one
        // can fire, and short-circuiting means only the relevant counter is bumped.
        if(needToShowDialogWhenOpenCheckBox()){
            showDialogWhenOpenCheckBox();
        } else if(needToShowDialogWhenCloseCheckBox()) {
            showDialogWhenCloseCheckbox();
        } else {
            // No dialog is due, so the click behaves as an ordinary check-box click.
            super.onClick();
        }
    }

    public void setShowingDialogWhenClose(boolean need) {
        mNeedShowDialogWhenClose = need;
        // Turning the flag off drops the dialog. Turning it back on needs the matching init call
        // again, or clicks will only log an error.
        if (!mNeedShowDialogWhenClose){
            dismissDialogWhenCloseCheckBoxIfNeed();
            mDialogWhenCloseCheckBox = null;
        }
    }

    public void setShowingDialogWhenOpen(boolean need) {
        mNeedShowDialogWhenOpen = need;
        if (!mNeedShowDialogWhenOpen){
            dismissDialogWhenOpenCheckBoxIfNeed();
            mDialogWhenOpenCheckBox = null;
        }
    }

    public static final class ConfirmDialogParams {

        @StringRes
        public int titleResId;
        @StringRes
        public int contentResId;
        @StringRes
        public int positiveBtnResId;
        @StringRes
        public int negativeBtnResId;

        /**
         * The only constructor always overwrites this default.
         */
        public int countOfDisplay = ALWAYS_SHOW_DIALOG;



        public ConfirmDialogParams(@StringRes int titleResId, @StringRes int contentResId,
                                   @StringRes int positiveBtnResId, @StringRes int negativeBtnResId,
                                   int countOfDisplay) {
            this.titleResId = titleResId;
            this.contentResId = contentResId;
            this.positiveBtnResId = positiveBtnResId;
            this.negativeBtnResId = negativeBtnResId;
            this.countOfDisplay = countOfDisplay;
        }
    }
}
