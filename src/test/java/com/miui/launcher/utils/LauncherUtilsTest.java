/*
 * Robolectric tests checking that unset settings read as their defaults, that the
 * fingerprint-unlock flag reads true once and false after, that ROM-dependent calls return
 * fallbacks without throwing, and that ReflectUtils builds JVM method descriptors and returns null
 * for a missing method.
 */
package com.miui.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings fallbacks and the ROM bridge on a stock device.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherUtilsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void unsetSettingsFallBackToTheirDefaults() {
        assertTrue(LauncherUtils.enableAutoFillEmpty(mContext));
        assertFalse(LauncherUtils.isScreenCellsLocked(mContext));
        // No test writes this key, so the call is expected to return the default passed, true.
        assertTrue(LauncherUtils.getBooleanValueFromMiuiSettings(mContext, "never_written", true));
    }

    @Test
    public void fingerprintUnlockFlagIsConsumedByReading() {
        MiuiSettingsUtils.putBooleanToSystem(mContext.getContentResolver(), "is_fingerprint_unlock", true);
        assertTrue(LauncherUtils.isUnLockedByFingerPrint(mContext));
        // The second read sees false, so the first read must have cleared the flag.
        assertFalse(LauncherUtils.isUnLockedByFingerPrint(mContext));
    }

    @Test
    public void romMembersQuietlyFallBackOnAStockDevice() {
        assertNull(LauncherUtils.getSender(new Intent("a")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View source = new View(activity);
        assertNotNull(ActivityUtilsCompat.makeClipRevealAnimation(source, 0, 0, 10, 10, true));
        assertTrue(ActivityUtilsCompat.inHomeStack(activity));
        // There is no assertion here: this step passes as long as the call does not throw.
        MiuiWindowManagerUtils.setExtraFlag(activity.getWindow(), 1, 1);
    }

    @Test
    public void reflectionTakesReturnTypeFirstAndGivesNullWhenMissing() {
        assertEquals("(Ljava/lang/String;I)V", ReflectUtils.getMethodSignature(Void.TYPE, String.class, Integer.TYPE));
        assertEquals(Integer.valueOf(3), ReflectUtils.invokeObject(String.class, "abc", "length", ReflectUtils.getMethodSignature(Integer.TYPE)));
        assertNull(ReflectUtils.invokeObject(String.class, "abc", "noSuchMethod", ReflectUtils.getMethodSignature(Integer.TYPE)));
    }
}
