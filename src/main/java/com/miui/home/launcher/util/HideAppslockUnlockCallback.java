package com.miui.home.launcher.util;

import android.text.Editable;

/**
 * Told by the pattern view what the user draws and whether the pattern unlocked.
 */
public interface HideAppslockUnlockCallback {
    void onPatternDrawStart();

    void onPatternDrawEnd();

    void passwordInProgress(Editable password);

    void reportFailedUnlockAttempt();

    void reportSuccessfulUnlockAttempt();

    /**
     * On the set-password page: the pattern just drawn, as a string of cell numbers.
     */
    void getDetectedPassword(String password);
}
