/*
 * Fingerprint helper used when Utilities.ATLEAST_MARSHMALLOW is false. Both checks return false
 * and authentication and cancellation do nothing, so callers see a device without fingerprint
 * support. One shared instance is created on first request, and the context is ignored.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.launcher.allapps.hideapps.AuthenticationCallbackHideAppsLock;

public class FingerprintHelper_lte19 extends FingerprintHelper {
    private static FingerprintHelper_lte19 sInstance = null;

    private FingerprintHelper_lte19(Context context) {
    }

    /**
     * The static synchronized method already holds the class lock, so the inner block re-enters
     * it. The first call creates the instance and later calls return that same one.
     */
    public static synchronized FingerprintHelper_lte19 getInstance(Context context) {
        FingerprintHelper_lte19 fingerprintHelper_lte19;
        synchronized (FingerprintHelper_lte19.class) {
            if (sInstance == null) {
                sInstance = new FingerprintHelper_lte19(context);
            }
            fingerprintHelper_lte19 = sInstance;
        }
        return fingerprintHelper_lte19;
    }

    public boolean isHardwareDetectedHideAppsLock() {
        return false;
    }

    public boolean hasEnrolledFingerprintsHideAppsLock() {
        return false;
    }

    public void authenticateHideAppsLock(AuthenticationCallbackHideAppsLock authenticationCallbackAppLock) {
    }

    public void cancelFingerprint() {
    }
}
