/*
 * Unlock screen for the hidden apps that accepts either a drawn pattern or a fingerprint. The
 * pattern view from the PasswordUnlockMediator reports through mHideAppslockUnlockCallback and
 * fingerprint results arrive through AuthenticationCallback; both success paths cancel fingerprint
 * listening and then call accessLockPattern, which picks where to go next. updateStage sets the
 * pattern view, footer text and fingerprint icon for each Stage. Fingerprint listening is started
 * by onEnter, onShow and the preference listener and stopped by onExit, onHide, reset and any
 * success, and mIsRegisterFingerprint keeps it from starting twice.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.compat.FingerprintHelper;
import com.miui.home.launcher.data.pref.OnDefaultSharedPreferenceChangeListener;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.HideAppslockUnlockCallback;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.XiaoMiAccountUtils;
import com.miui.home.launcher.widget.CommonLinearLayout;
import com.miui.home.launcher.widget.LockPatternView;
import com.miui.home.launcher.widget.PasswordUnlockMediator;

public class HideAppsUnlockContainerView extends RelativeLayout implements HideAppsPatternViewController {

    /**
     * Bundle key read by initialize; when true, a successful unlock goes to the close-hidden-apps
     * handler and the header text changes.
     */
    public static final String IS_FROM_CLOSE_HIDE_APPS_VERIFY = "is_from_close_hide_apps_verify";


    public static final int WRONG_FINGERPRINT_AUTHENTICATION_COUNT = 5;

    private Context context;
    private TextView mHeadTextView;
    private TextView mFooterTextView;
    private ImageView mFingerprintIcon;
    private CommonLinearLayout mUnlockView;
    private TextView mForgetPassword;
    private HideAppsContainerView mHideAppsContainerView;
    private FingerprintHelper mFingerprintHelper;
    /**
     * True from the start of a pattern draw until its end; while it is set, the container neither
     * handles touches itself nor scrolls, so the gesture stays with the pattern view.
     */
    private boolean passwordInProgress = false;
    /**
     * Built in the constructor, set to null on dismiss and rebuilt on the next show.
     */
    private CommonDialog forgetPasswordDialog;
    private boolean isFromCloseHideAppsVerify = false;
    /**
     * Header text as inflated, kept so initialize can restore it after showing the close-verify
     * header.
     */
    private CharSequence mDefaultHeadText;
    private Launcher launcher;

    /**
     * Used both in the dialog message and as the email recipient.
     */
    private static final String SERVICE_EMAIL = "support@service.example";

    private static final String TAG = "HideAppsUnlockContainer";

    public HideAppsUnlockContainerView(Context context) {
        this(context, null);
    }

    public HideAppsUnlockContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsUnlockContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mFingerprintHelper = FingerprintHelper.getInstance(context);
        launcher = Launcher.getLauncher(context);
        initForgetPasswordDialog();
    }

    /**
     * Any change this listener reports resets to the start stage and tries to arm fingerprint;
     * registerFingerprint ignores the call when already armed or when fingerprint is not usable.
     * The listener is only registered while the view is attached.
     */
    private OnDefaultSharedPreferenceChangeListener mFingerprintEnableListener = new OnDefaultSharedPreferenceChangeListener(new Handler()) {
        @Override
        public void onChange(String key) {
            updateStage(Stage.NeedToUnlock);
            registerFingerprint();
        }
    };

    protected enum Stage {

        /**
         * Starting state.
         */
        NeedToUnlock,

        /**
         * Entered a wrong Pattern
         */
        NeedToUnlockWrongByPattern,

        /**
         * Fingerprint authentication failed
         */
        NeedToUnlockWrongByFingerPrint,
    }

    private HideAppslockUnlockCallback mHideAppslockUnlockCallback = new HideAppslockUnlockCallback() {
        @Override
        public void reportFailedUnlockAttempt() {
            // A wrong pattern only changes the stage and leaves fingerprint listening as it is.
            updateStage(Stage.NeedToUnlockWrongByPattern);
        }

        @Override
        public void reportSuccessfulUnlockAttempt() {
            // Fingerprint listening is cancelled before moving on, as in the fingerprint success
            // path.
            unregisterFingerprint();
            accessLockPattern();
        }

        @Override
        public void passwordInProgress(Editable s) {

        }

        @Override
        public void getDetectedPassword(String s) {

        }

        @Override
        public void onPatternDrawStart() {
            if (!passwordInProgress) {
                passwordInProgress = true;
            }
        }

        @Override
        public void onPatternDrawEnd() {
            passwordInProgress = false;
        }
    };

    /**
     * Needs the views found in onFinishInflate, so it is only called after inflation.
     */
    private void updateStage(Stage stage) {
        switch (stage) {
            case NeedToUnlock:
                // The start stage clears any pattern, hides the footer and shows the fingerprint
                // icon only when isOpenFingerprint holds.
                mUnlockView.clearPattern();
                mUnlockView.setEnabled(true);
                mFooterTextView.setVisibility(INVISIBLE);
                if (isOpenFingerprint()) {
                    mFingerprintIcon.setVisibility(VISIBLE);
                } else {
                    mFingerprintIcon.setVisibility(INVISIBLE);
                }
                break;
            case NeedToUnlockWrongByPattern:
                // Pattern input stays enabled after a wrong attempt so the user can retry at once.
                mUnlockView.postClearPatternRunnable();
                mUnlockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mUnlockView.setEnabled(true);
                mFooterTextView.setText(R.string.lockpattern_access_need_to_unlock_wrong_pattern);
                mFooterTextView.setVisibility(VISIBLE);
                HideAppsLockUtils.shakeViolent(mFooterTextView);
                break;
            case NeedToUnlockWrongByFingerPrint:
                // A fingerprint failure leaves pattern input enabled as a fallback.
                mUnlockView.setEnabled(true);
                mFooterTextView.setVisibility(VISIBLE);
                // Unlike the pattern case, the drawn pattern and the fingerprint icon are left
                // untouched.
                mFooterTextView.setText(R.string.lockpattern_access_need_to_unlock_wrong_fingerprint);
                HideAppsLockUtils.shakeViolent(mFooterTextView);
                break;
        }
    }

    private void onForgetPasswordBtnClick() {
        // Fingerprint is cancelled during the recovery flow. It is re-armed on cancel, on an
        // error, when verification returns false, or when the dialog is dismissed.
        unregisterFingerprint();
        if (!Utilities.isMiuiDefaultLauncher()) {
            forgetPasswordDialog();
        } else {
            // On the default launcher, an account on the device lets the user confirm their
            // identity by credentials; without an account, or on any other launcher, only the
            // contact dialog is offered.
            Account account = XiaoMiAccountUtils.getXiaomiAccount(context);
            if (account == null) {
                forgetPasswordDialog();
            } else {
                XiaoMiAccountUtils.confirmCredentials(account, null, launcher, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        if (future.isCancelled()) {
                            registerFingerprint();
                        } else {
                            try {
                                // The confirmation result is read from the booleanResult key; true
                                // opens the set-password view flagged as a reset, and on that path
                                // fingerprint is not re-armed here.
                                Bundle result = future.getResult();
                                boolean verified = result.getBoolean("booleanResult");
                                if (verified) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("is_from_reset_password", true);
                                    launcher.openHideAppsSetPasswordView(bundle);
                                } else {
                                    registerFingerprint();
                                }
                            } catch (Exception e) {
                                registerFingerprint();
                            }
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * mIsRegisterFingerprint is set before the call, so a second call while armed does nothing.
     */
    public void registerFingerprint() {
        if (!mIsRegisterFingerprint && isOpenFingerprint()) {
            mIsRegisterFingerprint = true;
            try {
                mFingerprintHelper.authenticateHideAppsLock(new AuthenticationCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean mIsRegisterFingerprint;

    /**
     * Clears the flag and always asks the helper to cancel, even when nothing was armed.
     */
    public void unregisterFingerprint() {
        mIsRegisterFingerprint = false;
        mFingerprintHelper.cancelFingerprint();
    }

    /**
     * Fingerprint counts as usable only when all four hold: hardware present, fingers enrolled,
     * the hidden-apps fingerprint setting on, and a screen lock set.
     */
    private boolean isOpenFingerprint() {
        return mFingerprintHelper.isHardwareDetectedHideAppsLock()
                && mFingerprintHelper.hasEnrolledFingerprintsHideAppsLock()
                && HideAppsLockUtils.isFingerprintEnable() && Utilities.isScreenLockOpen(context);
    }

    /**
     * A successful unlock goes to the close-hidden-apps handler when the screen was opened for
     * that flow, to the placeholder route when no container was given, and otherwise to the
     * panel's content view; only that last route reports a page view.
     */
    private void accessLockPattern() {
        if (isFromCloseHideAppsVerify) {
            launcher.handleCloseHideAppsDialog();
        } else if (mHideAppsContainerView == null) {
            // Shown by the placeholder rather than in the drawer's panel: the panel opens unlocked.
            launcher.getHideAppsViewPlaceHolder().closeView();
            launcher.getAppsView().onPasswordSetSuccess();
        } else {
            mHideAppsContainerView.changeToContentContainerView();
            AnalyticEvent.create("Page_View").addStringProperty("page_name", "hide_app").report();
        }
    }

    /**
     * Without this call mHideAppsContainerView stays null and accessLockPattern takes the
     * placeholder route.
     */
    public void setUp(HideAppsContainerView container) {
        mHideAppsContainerView = container;
    }

    @Override
    public void initialize(Bundle bundle) {
        // A null bundle keeps the previous flag and header.
        if (bundle != null) {
            // A non-null bundle without the key resets the flag to false and restores the default
            // header text.
            isFromCloseHideAppsVerify = bundle.getBoolean(IS_FROM_CLOSE_HIDE_APPS_VERIFY, false);
            if (isFromCloseHideAppsVerify) {
                mHeadTextView.setText(R.string.hide_apps_close_hide_apps_icon_title);
            } else {
                mHeadTextView.setText(mDefaultHeadText);
            }
        }
    }

    @Override
    public void reset() {
        // Ends at the start stage with fingerprint cancelled; dismissing an open forgot-password
        // dialog also runs its dismiss listener.
        if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
            forgetPasswordDialog.dismiss();
        }
        updateStage(Stage.NeedToUnlock);
        unregisterFingerprint();
    }

    public void fitSystemWindows(int l, int t, int r, int b) {
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        return !passwordInProgress;
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        return !passwordInProgress;
    }


    private class AuthenticationCallback implements AuthenticationCallbackHideAppsLock {
        @Override
        public void onAuthenticationFailed() {
            // A failed finger shows the fingerprint error and vibrates; mIsRegisterFingerprint
            // stays set, so no new authentication starts here.
            updateStage(Stage.NeedToUnlockWrongByFingerPrint);
            HideAppsLockUtils.setVibrator(context);
        }

        @Override
        public void onAuthenticationSucceeded() {
            // Same steps as the pattern success path.
            unregisterFingerprint();
            accessLockPattern();
        }
    }

    @Override
    public void onEnter() {
        // Usable fingerprint is armed at once. Otherwise the setting may be switched off, and
        // unless the screen was opened for the close-verify flow the launcher handles its
        // fingerprint dialog. The stage is not reset here; onShow does that.
        if (isOpenFingerprint()) {
            registerFingerprint();
        } else {
            checkIfScreenLock();
            if (!isFromCloseHideAppsVerify) {
                launcher.handleFingerprintDialog();
            }
        }
    }

    /**
     * Switches the fingerprint setting off when hardware, enrolled fingers or a screen lock is
     * missing; it never switches the setting on.
     */
    private void checkIfScreenLock() {
        if (!mFingerprintHelper.isHardwareDetectedHideAppsLock()
                || !mFingerprintHelper.hasEnrolledFingerprintsHideAppsLock() || !Utilities.isScreenLockOpen(context)) {
            HideAppsLockUtils.setFingerprintEnable(false);
        }
    }

    @Override
    public void onExit() {
        unregisterFingerprint();
    }

    @Override
    public void onShow() {
        // Showing starts from a clean stage before fingerprint is armed.
        updateStage(Stage.NeedToUnlock);
        if (isOpenFingerprint()) {
            registerFingerprint();
        }


    }

    @Override
    public void onHide() {
        updateStage(Stage.NeedToUnlock);
        unregisterFingerprint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Preference changes are followed only while attached, so a detached view does not re-arm
        // fingerprint.
        HideAppsLockUtils.registerFingerprintEnableListener(mFingerprintEnableListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HideAppsLockUtils.unRegisterFingerprintEnableListener(mFingerprintEnableListener);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The mediator must build its unlock view before getUnlockView is read.
        PasswordUnlockMediator mediator = findViewById(R.id.passwordMediator);
        mediator.initUnlockView();
        mUnlockView = mediator.getUnlockView();
        mUnlockView.setApplockUnlockCallback(mHideAppslockUnlockCallback);
        mUnlockView.setLightMode(true);
        mHeadTextView = findViewById(R.id.headerText);
        // Captured before initialize can replace the header.
        mDefaultHeadText = mHeadTextView.getText();
        mFooterTextView = findViewById(R.id.footerText);
        mFingerprintIcon = findViewById(R.id.fingerIcon);
        // The forget button lives inside the unlock view, so it is looked up there.
        mForgetPassword = mUnlockView.findViewById(R.id.forgetPattern);
        mForgetPassword.setOnClickListener(v -> {
            onForgetPasswordBtnClick();
        });
        // Applied here rather than in the constructor because updateStage needs these views.
        updateStage(Stage.NeedToUnlock);
    }

    private void forgetPasswordDialog() {
        if (forgetPasswordDialog == null) {
            initForgetPasswordDialog();
        }
        forgetPasswordDialog.show();
    }

    /**
     * Cancel just closes the dialog; OK opens an email with the dialog title as subject and an
     * empty body.
     */
    private void initForgetPasswordDialog() {
        forgetPasswordDialog = new CommonDialog.Builder(getContext())
                .setTitle(R.string.password_forget_pattern_title)
                .setContent(getResources().getString(R.string.password_forget_pattern_message, SERVICE_EMAIL))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, v -> {
                    Utilities.sendEmail(SERVICE_EMAIL, getResources().getString(R.string.password_forget_pattern_title), "");
                })
                .create();
        // Any dismissal re-arms fingerprint and drops the dialog, so forgetPasswordDialog builds a
        // fresh one next time.
        forgetPasswordDialog.setOnDismissListener(dialog -> {
            registerFingerprint();
            forgetPasswordDialog = null;
        });
    }

}
