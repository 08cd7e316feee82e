/*
 * Decides when the app-rating dialog may appear and then runs it. Static checks read stored
 * counters, timestamps and a remote switch. An instance builds the five-score dialog, tracks the
 * chosen score, and on OK sends top-score users to the store listing and lower scores to feedback.
 * show wires everything through initDialog before displaying, then sets the source and action,
 * which are read only when the dialog is dismissed and reported as an analytic event. Showing with
 * source "2" also records the time, bumps the shown count and resets the clear-click counter that
 * gates the next showing.
 */
package com.miui.home.launcher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.util.DateUtils;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.feedback.FeedbackManager;
import com.miui.home.launcher.util.Utilities;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ScoreDialogManager {
    /**
     * Action codes reported with the dismiss event. show resets the action to cancel, so closing
     * without OK reports 1.
     */
    private static int ACTION_CANCEL = 1;
    private static int ACTION_FEEDBACK = 2;
    private static int ACTION_RATE_ON_GP = 3;
    private static final int FIRST_SHOW_INTERVAL = 3;
    private static final int SCORE_COUNT = 5;
    private String from;
    private int[] mImgResArray;
    private int[] mImgResSelectedArray;
    private TextView mCancelBtn;

    private TextView mOkBtn;
    private TextView mPromptTxt;
    private ImageView[] mScores;
    private int action;

    /**
     * Index of the tapped score, or -1 until one is tapped. The OK handler maps index 4 to the
     * store and indexes 0 to 3 to feedback.
     */
    private int mSelectedPos = -1;

    /**
     * Finds which of the five icons was tapped by comparing references, highlights the icons up to
     * it and enables OK, which stays disabled until this runs.
     */
    private View.OnClickListener mScoreClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            int pos;
            for (pos = 0; pos < mScores.length; pos++) {
                if (mScores[pos] == v) {
                    break;
                }
            }
            mSelectedPos = pos;
            updateScores(v.getContext(), pos);
            mOkBtn.setEnabled(true);
        }
    };

    /**
     * True only when the stored first-showing time lies in the past and more than
     * FIRST_SHOW_INTERVAL (3) days separate it from now. For example, a showing four days ago
     * gives 4 > 3, so true, while exactly three days gives false.
     */
    private static boolean afterFirstTimeShownInterval() {
        return System.currentTimeMillis() > DefaultPrefManager.sInstance.getScoreDialogShownTime()
                && Math.abs(DateUtils.getDaysBetweenTwoMillis(DefaultPrefManager.sInstance.getScoreDialogShownTime(),
                System.currentTimeMillis())) > FIRST_SHOW_INTERVAL;
    }

    private void initDialog(final Dialog dialog) {
        mImgResArray = new int[]{R.drawable.icon_score_1, R.drawable.icon_score_2, R.drawable.icon_score_3,
                R.drawable.icon_score_4, R.drawable.icon_score_5};
        mImgResSelectedArray = new int[]{R.drawable.icon_score_1_selected, R.drawable.icon_score_2_selected,
                R.drawable.icon_score_3_selected, R.drawable.icon_score_4_selected, R.drawable.icon_score_5_selected};
        dialog.setCanceledOnTouchOutside(false);
        mScores = new ImageView[SCORE_COUNT];
        mScores[0] = (ImageView) dialog.findViewById(R.id.score1);
        mScores[1] = (ImageView) dialog.findViewById(R.id.score2);
        mScores[2] = (ImageView) dialog.findViewById(R.id.score3);
        mScores[3] = (ImageView) dialog.findViewById(R.id.score4);
        mScores[4] = (ImageView) dialog.findViewById(R.id.score5);
        for (ImageView score : mScores) {
            score.setOnClickListener(mScoreClickListener);
        }
        mPromptTxt = (TextView) dialog.findViewById(R.id.prompt);
        mCancelBtn = (TextView) dialog.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            dialog.dismiss();
        });
        mOkBtn = (TextView) dialog.findViewById(R.id.ok);
        mOkBtn.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            // The last icon (index 4, the top score) opens the store and marks the app rated,
            // which stops both static checks from returning true again. Any other selected score
            // goes to feedback. The dismiss that follows fires the report with the action set
            // here.
            if (mSelectedPos == mScores.length - 1) {
                jumpToGooglePlay(dialog.getContext());
                action = ACTION_RATE_ON_GP;
                DefaultPrefManager.sInstance.setScoreRatedOnGp();
            }else if (mSelectedPos >= 0){
                jumpToFeedback(dialog.getContext());
                action = ACTION_FEEDBACK;
            }
            dialog.dismiss();
        });
        // Kept disabled until a score is tapped, so the OK handler never runs with the initial -1
        // index.
        mOkBtn.setEnabled(false);
        // In right-to-left layouts the buttons swap sides, so their left and right background
        // drawables swap too.
        if (Utilities.isRtl(dialog.getContext().getResources())) {
            mCancelBtn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.dialog_right_btn_bg));
            mOkBtn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.dialog_left_btn_bg));
        } else {
            mCancelBtn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.dialog_left_btn_bg));
            mOkBtn.setBackground(ContextCompat.getDrawable(dialog.getContext(), R.drawable.dialog_right_btn_bg));
        }
        // Reads from and action at dismiss time, so the values show assigns after initDialog are
        // the ones reported.
        dialog.setOnDismissListener(dialogInterface -> AnalyticEvent.create("Rate_Dialog")
                .addStringProperty("source", from)
                .addIntProperty("action", action).report());

        initScores();
    }

    /**
     * Resets every icon to its unselected image. updateScores calls this first so that tapping a
     * lower score clears the earlier highlights.
     */
    private void initScores() {
        for (int i = 0; i < mScores.length; i++) {
            mScores[i].setImageResource(mImgResArray[i]);
        }
    }

    private static boolean isTodayFirstLaunch() {
        return DateUtils.isToday(DefaultPrefManager.sInstance.getFirstLaunchTime());
    }

    private void jumpToFeedback(Context context) {
        FeedbackManager.invokeFeekback(context);
        AnalyticEvent.create("Feedback").addStringProperty("source", from).report();
    }

    /**
     * Targets the Play Store app when it can handle the listing link; otherwise the same https
     * link goes to whatever app handles it.
     */
    private void jumpToGooglePlay(Context context) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent goToGPIntent = new Intent(Intent.ACTION_VIEW, uri);
        goToGPIntent.setPackage("com.android.vending");
        if (goToGPIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(goToGPIntent);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * True while clear clicks should keep being counted: not on the first-launch day, not yet
     * rated on the store, and shown fewer than two times.
     */
    public static boolean shouldAddClearCount() {
        return !isTodayFirstLaunch()
                && !DefaultPrefManager.sInstance.isScoreRatedOnGP()
                && DefaultPrefManager.sInstance.getScoreDialogShownCount() < 2;
    }

    // to show the score dialog after the clear button was clicked enough times
    public static boolean shouldShowScoreDialogAfterClear() {
        // A disabled remote switch, an existing store rating or the first-launch day each rule the
        // dialog out outright.
        if (!RemoteConfig.mInstance.getBoolean("enable_score_dialog")
                || DefaultPrefManager.sInstance.isScoreRatedOnGP()
                || isTodayFirstLaunch()) {
            return false;
        }
        int scoreShownCount = DefaultPrefManager.sInstance.getScoreDialogShownCount();
        // The first showing needs only enough clear clicks. The second also needs the interval
        // since the first to have passed. From the third showing on, this never returns true.
        return (scoreShownCount == 0 || (scoreShownCount == 1 && afterFirstTimeShownInterval()))
                && showDialogAfterClearNTimes();
    }

    private static boolean showDialogAfterClearNTimes() {
        // Compares the clicks counted since the last reset in show against the remotely configured
        // threshold. For example, a threshold of 5 with 5 clicks passes.
        return DefaultPrefManager.sInstance.getClearButtonClickCount() >= RemoteConfig.mInstance.getLong("show_score_dialog_boost_count");
    }

    /**
     * Every icon from 0 through pos gets the selected image of pos, so tapping the third icon
     * shows three copies of the third selected image. The prompt shows the perfect message only
     * for the last icon.
     */
    private void updateScores(Context context, int pos) {
        initScores();
        for (int i = 0; i <= pos; i++) {
            mScores[i].setImageResource(mImgResSelectedArray[pos]);
        }
        if (pos == mScores.length - 1){
            mPromptTxt.setText(context.getResources().getText(R.string.dialog_msg_score_perfect));
        }else {
            mPromptTxt.setText(context.getResources().getText(R.string.dialog_msg_score_not_good));
        }
    }

    public void show(Activity activity, String from) {
        CommonDialog dialog = new CommonDialog.Builder(activity).setGravity(Gravity.CENTER)
                .setCustomView(R.layout.dialog_score_guide).create();
        initDialog(dialog);
        dialog.getWindow().setDimAmount(0.6f);
        dialog.show();
        this.from = from;
        // Defaults to cancel; the OK handler overwrites it before dismissing.
        action = ACTION_CANCEL;
        // Only source "2" counts as a showing. Its time starts the interval checked by
        // afterFirstTimeShownInterval, the count limits showings to two, and the clear counter
        // restarts from zero.
        if (TextUtils.equals(from, "2")){
            DefaultPrefManager.sInstance.setScoreDialogShownTime(System.currentTimeMillis());
            DefaultPrefManager.sInstance.addScoreDialogShownCount();
            DefaultPrefManager.sInstance.resetClearButtonClickCount();
        }
    }
}
