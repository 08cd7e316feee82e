/*
 * Runs fingerprint authentication for the hide-apps lock through the system FingerprintManager,
 * held by one lazily created instance. Every operation first needs the USE_FINGERPRINT permission
 * and a non-null manager; without both it reports false or starts nothing.
 * authenticateHideAppsLock stores a CancellationSignal that cancelFingerprint later uses to stop
 * the scan, so cancelling only has an effect after an authenticate call.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.miui.home.launcher.allapps.hideapps.AuthenticationCallbackHideAppsLock;

public class FingerprintHelper_lte23 extends FingerprintHelper {
    private static FingerprintHelper_lte23 sInstance = null;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an activity alive.
     */
    private Context context;
    /**
     * Set by each authenticateHideAppsLock call and cleared once cancelled; null means there is
     * nothing to cancel.
     */
    private CancellationSignal mCancellationSignal = null;
    private FingerprintManager mFingerprintManager = null;

    private FingerprintHelper_lte23(Context context) {
        this.context = context.getApplicationContext();
        this.mFingerprintManager = (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static synchronized FingerprintHelper_lte23 getInstance(Context context) {
        FingerprintHelper_lte23 fingerprintHelper_lte23;
        synchronized (FingerprintHelper_lte23.class) {
            if (sInstance == null) {
                sInstance = new FingerprintHelper_lte23(context);
            }
            fingerprintHelper_lte23 = sInstance;
        }
        return fingerprintHelper_lte23;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isHardwareDetectedHideAppsLock() {
        // Returns false when USE_FINGERPRINT is not granted or no manager exists.
        return (ActivityCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null) ? this.mFingerprintManager.isHardwareDetected() : false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolledFingerprintsHideAppsLock() {
        boolean result = false;
        try {
            if (ActivityCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null) {
                result = this.mFingerprintManager.hasEnrolledFingerprints();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void authenticateHideAppsLock(final AuthenticationCallbackHideAppsLock authenticationCallbackAppLock) {
        // A fresh signal replaces any earlier one even when the permission check below fails. A
        // later cancel therefore targets only the latest request.
        this.mCancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && this.mFingerprintManager != null) {
            // Passes no crypto object, flag 0 and no handler. Only success and failure are relayed
            // to the hide-apps callback; error and help events are not forwarded.
            this.mFingerprintManager.authenticate(null, this.mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    authenticationCallbackAppLock.onAuthenticationSucceeded();
                }

                public void onAuthenticationFailed() {
                    authenticationCallbackAppLock.onAuthenticationFailed();
                }
            }, null);
        }
    }

    public void cancelFingerprint() {
        // Cancels only a live signal, then drops it so a repeated call does nothing.
        if (this.mCancellationSignal != null && !this.mCancellationSignal.isCanceled()) {
            this.mCancellationSignal.cancel();
            this.mCancellationSignal = null;
        }
    }
}
