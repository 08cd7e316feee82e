/*
 * Shows a pattern-lock grid for the hidden-apps lock and turns each finished pattern into either
 * an unlock verdict or a raw pattern string sent back through a callback. The constructor's
 * reset-page flag picks the layout and decides what a finished pattern does: on a normal page it
 * is hashed and checked, and on a reset page its string is handed to getDetectedPassword
 * unchecked. One shared clear runnable is queued by postClearPatternRunnable and cancelled when a
 * new drawing starts or the pattern clears. The listener calls the callback without a null check,
 * so setApplockUnlockCallback must run before the user can draw.
 */
package com.miui.home.launcher.widget;

import android.content.Context;

import com.miui.home.R;
import com.miui.home.launcher.compat.LockPatternUtilsCompat;
import com.miui.home.launcher.util.EncryptUtil;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.HideAppslockUnlockCallback;
import com.miui.home.launcher.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import miui.securitycenter.applicationlock.MiuiLockPatternUtilsWrapper;

public class PatternPasswordUnlock extends CommonLinearLayout {
    /**
     * verifyPassword ignores pattern strings shorter than this, reporting neither success nor
     * failure; a two-character string produces no callback at all.
     */
    private static final int MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT = 3;
    private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;
    private Context mContext;
    private boolean isResetPasswordPage;
    private LockPatternView mLockPatternView;
    private HideAppslockUnlockCallback mHideAppslockUnlockCallback;
    /**
     * One instance is reused so that removeCallbacks can find and cancel exactly the runnable that
     * postDelayed queued.
     */
    private Runnable mClearPatternRunnable;

    public PatternPasswordUnlock(Context context, boolean isResetPasswordPage) {
        super(context);
        this.isResetPasswordPage = isResetPasswordPage;
        this.mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Both layouts must contain R.id.lockPattern, because it is looked up below whichever one
        // is inflated.
        if (isResetPasswordPage) {
            inflate(mContext, R.layout.hideappslock_pattern_password_securitycenter, this);
        } else {
            inflate(mContext, R.layout.hideappslock_pattern_password, this);
        }
        mLockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        // Haptic feedback is on by default and follows the system lock-pattern setting only when
        // isMiuiDefaultLauncher is true.
        boolean tactileFeedbackEnabled = true;
        if (Utilities.isMiuiDefaultLauncher()) {
            tactileFeedbackEnabled = new MiuiLockPatternUtilsWrapper(mContext).isTactileFeedbackEnabled();
        }
        mLockPatternView.setTactileFeedbackEnabled(tactileFeedbackEnabled);
        mClearPatternRunnable = () -> mLockPatternView.clearPattern();
        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending delayed clear so that a pattern drawn right after a wrong one
                // is not wiped partway through.
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
                mHideAppslockUnlockCallback.onPatternDrawStart();
                if (isResetPasswordPage) {
                    // On the reset page, the start of drawing is also reported as password
                    // progress, with no value yet.
                    mHideAppslockUnlockCallback.passwordInProgress(null);
                }
            }

            @Override
            public void onPatternCleared() {
                mHideAppslockUnlockCallback.onPatternDrawEnd();
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                mHideAppslockUnlockCallback.onPatternDrawEnd();
                if (isResetPasswordPage) {
                    // The reset page forwards the pattern string as is, with no minimum length and
                    // no hashing.
                    mHideAppslockUnlockCallback.getDetectedPassword(LockPatternUtilsCompat.getInstance().patternToString(pattern));
                } else {
                    verifyPassword(LockPatternUtilsCompat.getInstance().patternToString(pattern));
                }
            }
        });
        setFocusableInTouchMode(true);
    }

    private void verifyPassword(String pattern) {
        boolean rightPassword = false;
        if (pattern.length() >= MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT) {
            try {
                // Compares the hex MD5 digest of the pattern string with the saved value; if the
                // saved value is null, equals gives false and the attempt counts as failed.
                if (EncryptUtil.hexMD5(pattern).equals(HideAppsLockUtils.getHideAppsUnlockPassWord())) {
                    rightPassword = true;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (rightPassword) {
                mHideAppslockUnlockCallback.reportSuccessfulUnlockAttempt();
            } else {
                mHideAppslockUnlockCallback.reportFailedUnlockAttempt();
            }
        }
    }


    @Override
    public void clearPattern() {
        mLockPatternView.clearPattern();
    }

    @Override
    public void disableInput() {
        mLockPatternView.disableInput();
    }

    @Override
    public void enableInput() {
        mLockPatternView.enableInput();
    }

    @Override
    public boolean isInputEnabled() {
        return mLockPatternView.isInputEnabled();
    }

    @Override
    public void postClearPatternRunnable() {
        // Removing first keeps at most one clear queued, so the 2000 ms delay restarts from the
        // latest call.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
    }

    @Override
    public void setAppPage(boolean isAppPage) {
        mLockPatternView.setAppPage(isAppPage);
    }

    @Override
    public void setApplockUnlockCallback(HideAppslockUnlockCallback callback) {
        // A null argument is ignored and the previous callback stays in place.
        if (callback != null) {
            mHideAppslockUnlockCallback = callback;
        }
    }

    @Override
    public void setDisplayMode(LockPatternView.DisplayMode displayMode) {
        mLockPatternView.setDisplayMode(displayMode);
    }

    @Override
    public void setDistancePoints(int bitmapWidth, int bitmapHeight) {
        mLockPatternView.setDistancePoints(bitmapWidth, bitmapHeight);
    }

    @Override
    public void setLightMode(boolean lightMode) {
        mLockPatternView.setLightMode(lightMode);
    }

    @Override
    public void startAnimation() {
    }
}
