/*
 * Picks a fingerprint helper for the hide-apps lock. When Utilities.ATLEAST_MARSHMALLOW is true it
 * returns the FingerprintManager-backed singleton; otherwise it returns a singleton whose checks
 * report no hardware. Callers use only the four abstract operations.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.launcher.allapps.hideapps.AuthenticationCallbackHideAppsLock;
import com.miui.home.launcher.util.Utilities;

public abstract class FingerprintHelper {
    public static FingerprintHelper getInstance(Context context) {
        return isFingerprintHardwareDetected() ? FingerprintHelper_lte23.getInstance(context) : FingerprintHelper_lte19.getInstance(context);
    }

    private static boolean isFingerprintHardwareDetected() {
        return Utilities.ATLEAST_MARSHMALLOW;
    }

    public abstract void authenticateHideAppsLock(AuthenticationCallbackHideAppsLock authenticationCallbackAppLock);

    public abstract void cancelFingerprint();

    public abstract boolean hasEnrolledFingerprintsHideAppsLock();

    public abstract boolean isHardwareDetectedHideAppsLock();
}
