package com.mi.android.dratalin.assistant.cards.pnr.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.pnr.item.TrainPnrSearchHistoryItem;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Util;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Train pnr card, from this card we can input and search pnr number .
 */

public class TrainPnrCardView extends BaseView implements View.OnClickListener,
        DialogInterface.OnCancelListener, DialogInterface.OnShowListener,
        TextView.OnEditorActionListener {
    private static final String TAG = "TrainPnrCardView";
    /**
     * The PNR number is appended directly after "key=" to form the deep link.
     */
    private static final String TRAIN_PNR_DIRECT_APP_URL = "com.miui.hybrid://hybrid.xiaomi.com/app/com.ixigo.mix?__DSP__=true" +
            "&key=";

    private Context mContext;

    private LinearLayout mRecentTrainPnrLayout;
    private TextView mTrainPnrSearch1Tv;
    private TextView mTrainPnrSearch2Tv;
    private Dialog mDialog;
    private EditText mDialogEditText;
    private Toast mToast;
    private TrainPnrSearchHistoryItem mTrainPnrSearchHistoryItem;

    private final String TRAIN_PNR_CODE_REGEX = "[0-9]+"; // regular expression for PNR code
    /**
     * Together with the regex, this accepts exactly ten ASCII digits, e.g. "1234567890"; matches()
     * requires the whole string to be digits.
     */
    private final int TRAIN_PNR_CODE_LENGTH = 10; // PNR code must be 10 character long


    /**
     * The context is kept for preference reads and toasts; the history object is a shared
     * singleton.
     */
    public TrainPnrCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTrainPnrSearchHistoryItem = TrainPnrSearchHistoryItem.getInstance();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.train_pnr_edit_tv).setOnClickListener(this);
        mRecentTrainPnrLayout = findViewById(R.id.train_recent_pnr_layout);
        mTrainPnrSearch1Tv = findViewById(R.id.train_pnr_history1_tv);
        mTrainPnrSearch2Tv = findViewById(R.id.train_pnr_history2_tv);
        mTrainPnrSearch1Tv.setOnClickListener(this);
        mTrainPnrSearch2Tv.setOnClickListener(this);
    }

    @Override
    public void bindView(CardSource cardSource) {
        super.bindView(cardSource);
        updateSearchedPnrItems();
    }

    @Override
    public View getContentView() {
        return null;
    }

    public int getDrawable() {
        return R.drawable.ms_icon_train_pnr;
    }

    @Override
    public boolean hideContent() {
        return false;
    }

    /**
     * Reload searched pnr items on screen
     */
    private void updateSearchedPnrItems() {
        String pnr1 = mTrainPnrSearchHistoryItem.getPnr1(mContext);
        String pnr2 = mTrainPnrSearchHistoryItem.getPnr2(mContext);
        // The second row and its divider appear only when both entries are stored. Rows are only
        // ever made visible here.
        if (!pnr1.isEmpty()) {
            mRecentTrainPnrLayout.setVisibility(VISIBLE);
            mTrainPnrSearch1Tv.setText(pnr1);
            if (!pnr2.isEmpty()) {
                findViewById(R.id.ixigo_pnr_item_divider).setVisibility(VISIBLE);
                mTrainPnrSearch2Tv.setVisibility(VISIBLE);
                mTrainPnrSearch2Tv.setText(pnr2);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.train_pnr_edit_tv) {
            // show input pnr dialog
            AssistHolderController.getInstance().updateAssistHolderViewAlpha(true);
            showPnrDialog();
        } else if (id == R.id.train_pnr_history1_tv) {
            // one pnr history item clicked, proceed to ixigo for the pnr status result
            recordPNRClick(2);
            launchPnrDirectApp(mTrainPnrSearch1Tv.getText().toString());
        } else if (id == R.id.train_pnr_history2_tv) {
            // second pnr history item clicked, proceed to ixigo for the pnr status result
            recordPNRClick(2);
            launchPnrDirectApp(mTrainPnrSearch2Tv.getText().toString());
        } else if (id == R.id.train_pnr_dialog_proceed && mDialogEditText != null) {
            // handle the pnr typed by the user
            handleEnteredPnrCode(mDialogEditText.getText().toString());
        }
    }


    /**
     * Initialize ixigo header view in Train PNR search dialog
     */
    private void initDialogHeaderView() {
        if(mDialog != null) {
            ImageView headerIcon = mDialog.findViewById(R.id.header_icon);
            headerIcon.setImageResource(R.drawable.ms_icon_train_pnr);

            TextView headerName = mDialog.findViewById(R.id.header_name);
            headerName.setText(R.string.ms_train_pnr_card_title);

            TextView powerByName = mDialog.findViewById(R.id.header_desc);
            powerByName.setText(R.string.ms_train_pnr_powered_by_ixigo);
            powerByName.setVisibility(VISIBLE);
        }
    }

    /**
     * Show Train PNR search dialog
     */
    private void showPnrDialog() {
        // The dialog and its listeners are built once and reused until dismissDialog drops the
        // reference. Window size, gravity and keyboard mode are applied only when the dialog is
        // built.
        if (mDialog == null) {
            mDialog = new Dialog(getContext(), R.style.ms_style_NDialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().setContentView(R.layout.ms_dialog_pnr_view);
            mDialogEditText = mDialog.findViewById(R.id.pnr_edit_text);
            initDialogHeaderView();

            mDialog.setOnShowListener(this);
            // Allows proceeding to ixigo train pnr details for the entered pnr code from keyboard
            mDialogEditText.setOnEditorActionListener(this);

            /**
             * proceed by clicking the search button for the entered pnr number
             */
            mDialog.findViewById(R.id.train_pnr_dialog_proceed)
                    .setOnClickListener(this);
            mDialog.setOnCancelListener(this);
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // The keyboard opens together with the dialog, so the user can type at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            mDialog.show();
        }
    }

    /**
     * Insert searched pnr in history
     * @param pnrNo the searched train pnr number
     */
    private void addAndUpdateSearchedPnrItems(String pnrNo) {
        mTrainPnrSearchHistoryItem.insertSearchItem(mContext,pnrNo);
        updateSearchedPnrItems();
    }

    /**
     * This function checks if the input PNR code is valid then proceed further to the train pnr details
     * in ixigo else shows toast message for invalid input
     * @param pnrCode the pnr code typed by user
     */
    private boolean handleEnteredPnrCode(String pnrCode) {
        boolean result;
        // On success the steps run in this order: close the dialog, open the result page, record
        // the click, then store the code so the card rows refresh.
        if (pnrCode.length() == TRAIN_PNR_CODE_LENGTH && pnrCode.matches(TRAIN_PNR_CODE_REGEX)) {
            result = true;
            // Cancelling the dialog fires onCancel, which restores the holder alpha.
            dismissDialog();
            launchPnrDirectApp(pnrCode);
            recordPNRClick(1);
            addAndUpdateSearchedPnrItems(pnrCode);

        } else {
            showToast(R.string.ms_train_pnr_code_invalid);
            result = false;
        }
        return result;
    }

    /**
     * show toast message for input invalid PNRs
     *
     * @param resId the string resource for the toast message
     */
    private void showToast(int resId) {
        // A new toast is made only when none is showing, so repeated invalid input does not queue
        // up toasts.
        if (mToast == null || mToast.getView() == null || !mToast.getView().isShown()) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Launch the PNR direct app to open the ixigo with train pnr details page
     * with the store pnr code
     * @param pnrNo the pnr code to search
     *
     */
    private void launchPnrDirectApp(String pnrNo) {
        String url = TRAIN_PNR_DIRECT_APP_URL + pnrNo;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        Util.startActivityNewTask(getContext(), intent);
    }

    //Record the train PNR history item click statistics//
    private void recordPNRClick(int src) {
        MSAnalytic.clickPNRProcess(src);
    }

    public void onDismiss() {
        dismissDialog();
    }

    private void dismissDialog() {
        // cancel() fires onCancel. Clearing the field makes the next showPnrDialog build a fresh
        // dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AssistHolderController.getInstance().updateAssistHolderViewAlpha(false);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {
        PALog.d(TAG, "onPause: ");
        // Cancels but keeps the reference, so the same dialog is shown again next time.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    public void onLeaveMinus() {
        dismissDialog();
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissDialog();
        super.onDetachedFromWindow();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Clears the input every time the dialog appears, including when a kept dialog is shown
        // again.
        if (mDialogEditText != null) {
            mDialogEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the search action only when the code was rejected. A valid code returns false
        // after the dialog has already been dismissed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                mDialogEditText != null) {
            boolean result = handleEnteredPnrCode(mDialogEditText.getText().toString());
            return !result;
        }
        return false;
    }

    @Override
    public void updateContentExpand() {
        super.updateContentExpand();
        // Sets the header description again after the base class has updated the expanded layout.
        TextView powerBy = findViewById(R.id.header_desc);
        powerBy.setText(R.string.ms_train_pnr_powered_by_ixigo);
        powerBy.setVisibility(VISIBLE);
    }
}
