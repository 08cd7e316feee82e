/*
 * Runs a two-step password setup screen for hidden apps: the user enters a password, enters it
 * again to confirm it, and on confirmation its hex MD5 digest is stored and the screen closes. The
 * Stage enum sets everything on screen for each step: the header text, both footer buttons and
 * whether input is accepted. updateStage applies a stage to the views. The unlock view reports
 * each finished entry to mHideAppslockUnlockCallback, which checks it against mFirstPwd and picks
 * the next stage. Footer clicks in onClick handle retry and the final confirm. onFinishInflate
 * must run before any stage change, because it looks up the views that updateStage writes to.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.animate.MAMLInterpolater;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.EncryptUtil;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.HideAppslockUnlockCallback;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LinearLayoutWithDefaultTouchRecepient;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class HideAppsSetPasswordContainerView extends LinearLayoutWithDefaultTouchRecepient implements View.OnClickListener, HideAppsPatternViewController {
    public static final String IS_FROM_RESET_PASSWORD = "is_from_reset_password";
    private static final int JUMP_TO_CONFIRM_PATTERN_DELAY_MS = 500;
    private static final int ID_EMPTY_MESSAGE = -1;
    private static final String TAG = "HideAppsUnlockContainer";
    /**
     * Minimum length for the first entry, checked in getDetectedPassword. The field is public,
     * static and not final, so a change here affects every instance.
     */
    public static int PASSWORD_MIN_LENGTH = 4;
    private Stage mUiStage = Stage.Introduction;
    private Launcher mLauncher;
    private View titleBar;
    private boolean isFromResetPassword = false;
    private TextSwitcher titleBarTitleContent;
    private TypefaceIconSwitcher titleBarLeftBtn;
    private TypefaceIconSwitcher titleBarRightBtn;
    private TextView unlockTitle;
    private TextView unlockDescribe;
    private TextView mFooterLeftButton;
    private TextView mFooterRightButton;
    private CommonLinearLayout mUnlockView;
    /**
     * Holds the first valid entry until it is confirmed. It is null after Retry, and empty or null
     * makes saveChosenPatternAndFinish restart instead of saving.
     */
    private String mFirstPwd;
    private Context context;
    private Animation mHideAppsSettingPasswordViewEnter;
    private Animation mHideAppsSettingPasswordViewExit;

    public HideAppsSetPasswordContainerView(Context context) {
        this(context, null);
    }

    /**
     * Loads both animations once. The exit animation hides the view only when it ends, so the view
     * stays visible while it plays.
     */
    public HideAppsSetPasswordContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mLauncher = Launcher.getLauncher(context);
        this.mHideAppsSettingPasswordViewEnter = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
        this.mHideAppsSettingPasswordViewEnter.setInterpolator(new MAMLInterpolater.CubicEaseOutInterpolater());
        this.mHideAppsSettingPasswordViewExit = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
        this.mHideAppsSettingPasswordViewExit.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                HideAppsSetPasswordContainerView.this.setVisibility(View.GONE);
            }
        });

    }

    private void postClearPatternRunnable() {
        mUnlockView.postClearPatternRunnable();
    }

    /**
     * Stores only a digest of the first entry, never the plain text. If nothing was entered, the
     * flow restarts at Introduction and the screen stays open. A hashing exception is only
     * printed, and the placeholder is still closed.
     */
    private void saveChosenPatternAndFinish() {
        if (TextUtils.isEmpty(mFirstPwd)) {
            onCreateNoSavedState();
            Log.w(TAG, "password is null");
        } else {
            try {
                HideAppsLockUtils.saveHideAppsUnlockPassWord(EncryptUtil.hexMD5(mFirstPwd));
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mLauncher.getHideAppsViewPlaceHolder().closeView();
        }
    }

    /**
     * Applies the window insets as this view's own padding, so the content stays clear of the
     * system bars.
     */
    public void fitSystemWindows(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * The visibility check keeps a repeated hide from restarting the exit animation.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            this.startAnimation(mHideAppsSettingPasswordViewExit);
        }
    }

    /**
     * Must run after onFinishInflate, since it writes to the title switcher found there. A null
     * bundle, or one without the flag, keeps isFromResetPassword false and keeps the normal title.
     */
    @Override
    public void initialize(android.os.Bundle bundle) {
        if (bundle != null) {
            isFromResetPassword = bundle.getBoolean(IS_FROM_RESET_PASSWORD, false);
            if (isFromResetPassword) {
                titleBarTitleContent.setCurrentText(getResources().getString(R.string.hide_apps_reset_password_title));
            }
        }
    }

    /**
     * Both footer buttons share this handler. Any button mode that the current stage does not
     * expect throws, so a button should never be enabled in a stage that has no branch here.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (v == mFooterLeftButton) {
            // Retry drops the first entry and clears the drawn input, so the whole two-step entry
            // starts over.
            if (mUiStage.leftMode == LeftButtonMode.Retry) {
                mFirstPwd = null;
                mUnlockView.clearPattern();
                updateStage(Stage.Introduction);
            } else {
                throw new IllegalStateException("left footer button pressed , but stage of " + mUiStage
                        + " doesn't make sense");
            }
        } else if (v == mFooterRightButton) {

            if (mUiStage.rightMode == RightButtonMode.Continue) {
                if (mUiStage != Stage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed
                            + " when button is " + RightButtonMode.Continue);
                }
                updateStage(Stage.NeedToConfirm);

            } else if (mUiStage.rightMode == RightButtonMode.Confirm) {
                if (mUiStage != Stage.ChoiceConfirmed) {
                    throw new IllegalStateException("expected ui stage " + Stage.ChoiceConfirmed
                            + " when button is " + RightButtonMode.Confirm);
                }
                // When the screen was opened to reset the password, fingerprint unlock is turned
                // off before the new password is saved.
                if (isFromResetPassword) {
                    HideAppsLockUtils.setFingerprintEnable(false);
                }
                saveChosenPatternAndFinish();
            }
        }
    }

    protected void onCreateNoSavedState() {
        updateStage(Stage.Introduction);
    }

    @Override
    public void onEnter() {
    }

    /**
     * Tells the apps view only when a password now exists in storage, so leaving without finishing
     * sends no success notice.
     */
    @Override
    public void onExit() {
        if (HideAppsLockUtils.hasHideAppsUnlockPassWord())
            mLauncher.getAppsView().onPasswordSetSuccess();
    }

    /**
     * Wires the title-bar switchers, the quit button and the unlock view's footer buttons. It then
     * enters Introduction, so the first screen is ready before any show call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleBar = findViewById(R.id.hide_apps_title_bar);
        titleBarTitleContent = findViewById(R.id.tv_title);
        titleBarLeftBtn = findViewById(R.id.btn_left);
        titleBarRightBtn = findViewById(R.id.btn_right);
        // Each switcher needs a factory before setText or setPattern, because it inflates its
        // child views from it.
        titleBarTitleContent.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_tittle_bar_title_content, titleBarTitleContent, false));
        titleBarLeftBtn.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, titleBarLeftBtn, false));
        titleBarRightBtn.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, titleBarRightBtn, false));
        titleBarTitleContent.setText(getResources().getString(R.string.hide_apps_setting_password_view_title));

        titleBarLeftBtn.setVisibility(VISIBLE);
        titleBarLeftBtn.setPattern(R.integer.quit);
        titleBarLeftBtn.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLauncher.getHideAppsViewPlaceHolder().closeView();
        });

        unlockTitle = (TextView) findViewById(R.id.hide_apps_unlock_title);
        unlockDescribe = (TextView) findViewById(R.id.hide_apps_unlock_describe);

        PasswordUnlockMediator mediator = (PasswordUnlockMediator) findViewById(R.id.passwordMediator);

        mediator.initUnlockView();
        mUnlockView = mediator.getUnlockView();
        // Registers the callback that receives every finished entry and drives the stage changes.
        mUnlockView.setApplockUnlockCallback(mHideAppslockUnlockCallback);
        mUnlockView.setLightMode(true);
        mFooterLeftButton = (TextView) mUnlockView.findViewById(R.id.footerLeftButton);
        mFooterRightButton = (TextView) mUnlockView.findViewById(R.id.footerRightButton);

        mFooterLeftButton.setOnClickListener(this);
        mFooterRightButton.setOnClickListener(this);


        onCreateNoSavedState();
    }

    /**
     * Leaving the screen with no stored password also turns fingerprint unlock off.
     */
    @Override
    public void onHide() {
        if (!HideAppsLockUtils.hasHideAppsUnlockPassWord())
            HideAppsLockUtils.setFingerprintEnable(false);
    }

    @Override
    public void onShow() {
        onCreateNoSavedState();
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        return false;
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        return false;
    }

    /**
     * Resets to Introduction before becoming visible, so a half-finished earlier attempt never
     * shows again.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            onCreateNoSavedState();
            setVisibility(View.VISIBLE);
            startAnimation(mHideAppsSettingPasswordViewEnter);
        }
    }

    /**
     * Applies every property of the stage to the views, then runs the steps for that stage. The
     * display mode is set to Correct first, and only the two error stages switch it to Wrong.
     */
    protected void updateStage(Stage newStage) {
        mUiStage = newStage;
        // The too-short header is a plural resource, formatted here with a fixed count and value
        // of 4.
        if (mUiStage == Stage.ChoiceTooShort) {
            unlockTitle.setText(getResources()
                    .getQuantityString(mUiStage.headerMessage,
                            4, 4));
        } else {
            unlockTitle.setText(mUiStage.headerMessage);
        }
        if (mUiStage.leftMode == LeftButtonMode.Gone) {
            // INVISIBLE rather than GONE keeps the button's layout space, so the footer does not
            // shift between stages.
            mFooterLeftButton.setVisibility(View.INVISIBLE);
        } else {
            mFooterLeftButton.setVisibility(View.VISIBLE);
            mFooterLeftButton.setText(mUiStage.leftMode.text);
            mFooterLeftButton.setEnabled(mUiStage.leftMode.enabled);
        }
        if (mUiStage.rightMode == RightButtonMode.Gone) {
            mFooterRightButton.setVisibility(View.INVISIBLE);
        } else {
            mFooterRightButton.setVisibility(View.VISIBLE);
            mFooterRightButton.setText(mUiStage.rightMode.text);
            mFooterRightButton.setEnabled(mUiStage.rightMode.enabled);
        }
        if (mUiStage.patternEnabled) {
            mUnlockView.enableInput();
        } else {
            mUnlockView.disableInput();
        }

        mUnlockView.setDisplayMode(LockPatternView.DisplayMode.Correct);

        switch (mUiStage) {
            case Introduction:
                mUnlockView.clearPattern();
                break;
            case ChoiceTooShort:
                mUnlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // The wrong input stays on screen briefly, then the unlock view's own runnable
                // clears it.
                postClearPatternRunnable();
                break;
            case FirstChoiceValid:
                // After a valid first entry, input is disabled and the screen moves by itself to
                // the confirm step 500 ms later. This runnable is posted on the unlock view and
                // does not check the stage again when it fires.
                mUnlockView.postDelayed(() -> updateStage(Stage.NeedToConfirm),
                        JUMP_TO_CONFIRM_PATTERN_DELAY_MS);
                mUnlockView.clearPattern();

                break;
            case NeedToConfirm:
                mUnlockView.clearPattern();
                // Input is enabled again here even though the stage already allows it, since the
                // previous stage turned it off.
                mUnlockView.enableInput();
                break;
            case ConfirmWrong:
                mUnlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case ChoiceConfirmed:
                // After a matching second entry, input stops so the entry cannot change before
                // Confirm is pressed.
                mUnlockView.disableInput();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the unlock view's events, and only the progress and finished-password events do
     * anything. An entry in FirstChoiceValid or ChoiceConfirmed is ignored, because no branch of
     * getDetectedPassword covers those stages.
     */
    private HideAppslockUnlockCallback mHideAppslockUnlockCallback = new HideAppslockUnlockCallback() {
        @Override
        public void onPatternDrawStart() {
        }

        @Override
        public void onPatternDrawEnd() {
        }

        @Override
        public void passwordInProgress(Editable pwdText) {
            passwordInProgressLocal(pwdText);
        }

        @Override
        public void reportFailedUnlockAttempt() {
        }

        @Override
        public void reportSuccessfulUnlockAttempt() {
        }

        // While typing, both footer buttons are disabled. The next updateStage sets them again
        // from the new stage.
        private void passwordInProgressLocal(Editable pwText) {
            unlockTitle.setText(R.string.lockpattern_recording_inprogress);
            mFooterLeftButton.setEnabled(false);
            mFooterRightButton.setEnabled(false);
        }

        // Entries go to the length check or to the match check depending on the stage. For
        // example, "12" in Introduction gives ChoiceTooShort. "1234" is stored and gives
        // FirstChoiceValid, then NeedToConfirm. After that, "1234" gives ChoiceConfirmed and
        // "1235" gives ConfirmWrong, where the next entry is checked again.
        @Override
        public void getDetectedPassword(String detectedPassword) {
            if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
                if (mFirstPwd == null) {
                    throw new IllegalStateException("null chose pattern in stage 'need to confirm");
                }
                if (mFirstPwd.equals(detectedPassword)) {
                    updateStage(Stage.ChoiceConfirmed);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (mUiStage == Stage.Introduction
                    || mUiStage == Stage.ChoiceTooShort) {

                // An empty entry in the first step changes nothing and leaves the stage as it is.
                if (!TextUtils.isEmpty(detectedPassword)) {
                    if (detectedPassword.length() < HideAppsSetPasswordContainerView.PASSWORD_MIN_LENGTH) {
                        updateStage(Stage.ChoiceTooShort);
                    } else {
                        mFirstPwd = detectedPassword;
                        updateStage(Stage.FirstChoiceValid);
                    }
                }
            }
        }

    };

    /**
     * Text resource and enabled flag for the left footer button. Gone makes updateStage hide the
     * button instead of reading its text.
     */
    enum LeftButtonMode {
        Cancel(android.R.string.cancel, true),
        CancelDisable(android.R.string.cancel, false),
        Retry(R.string.lockpattern_retry_button_text, true),
        RetryDisabled(R.string.lockpattern_retry_button_text, false),
        Gone(ID_EMPTY_MESSAGE, false);

        final boolean enabled;
        final int text;

        LeftButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }
    }

    /**
     * Same as LeftButtonMode for the right button. setText changes the shared enum constant, so
     * the new text applies wherever that mode is used.
     */
    enum RightButtonMode {
        Continue(R.string.lockpattern_continue_button_text, true),
        ContinueDisabled(R.string.lockpattern_continue_button_text, false),
        Confirm(R.string.lockpattern_confirm_button_text, true),
        ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
        Ok(android.R.string.ok, true),
        Gone(ID_EMPTY_MESSAGE, false);

        private boolean enabled;

        private int text;

        RightButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        public void setText(int text) {
            this.text = text;
        }
    }

    /**
     * Enum constants are single shared objects. The setters here therefore change the stage for
     * every instance of this view, and for all later uses, not just the current one.
     */
    protected enum Stage {
        Introduction(R.string.lockpattern_recording_intro_header,
                LeftButtonMode.Gone, RightButtonMode.Gone, ID_EMPTY_MESSAGE, true),
        ChoiceTooShort(R.plurals.lockpattern_recording_incorrect_too_short,
                LeftButtonMode.Gone, RightButtonMode.Gone, ID_EMPTY_MESSAGE, true),
        FirstChoiceValid(R.string.lockpattern_pattern_entered_header,
                LeftButtonMode.Gone, RightButtonMode.Gone, ID_EMPTY_MESSAGE, false),
        NeedToConfirm(R.string.lockpattern_need_to_confirm,
                LeftButtonMode.Retry, RightButtonMode.ConfirmDisabled, ID_EMPTY_MESSAGE, true),
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong,
                LeftButtonMode.Retry, RightButtonMode.ConfirmDisabled, ID_EMPTY_MESSAGE, true),
        ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header,
                LeftButtonMode.Retry, RightButtonMode.Confirm, ID_EMPTY_MESSAGE, false);

        final int footerMessage;
        final boolean patternEnabled;
        int headerMessage;
        LeftButtonMode leftMode;
        RightButtonMode rightMode;

        Stage(int headerMessage, LeftButtonMode leftButtonMode,
              RightButtonMode rightButtonMode, int footerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.leftMode = leftButtonMode;
            this.rightMode = rightButtonMode;
            this.footerMessage = footerMessage;
            this.patternEnabled = patternEnabled;
        }

        public void setHeaderMessage(int headerMessage) {
            this.headerMessage = headerMessage;
        }

        public void setLeftMode(LeftButtonMode leftMode) {
            this.leftMode = leftMode;
        }

        public void setRightMode(RightButtonMode rightButtonMode) {
            this.rightMode = rightButtonMode;
        }
    }
}
