/*
 * Checks whether an intent resolves to an activity; both overloads ask
 * PackageManager.resolveActivity with no flags and return false for a null intent.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtil {
    public static boolean canResolveIntent(Context context, Intent intent) {
        // A null intent returns false before the context is used.
        return (intent != null) && (context.getPackageManager().resolveActivity(intent, 0) != null);
    }

    public static boolean canResolveIntent(Context context, Intent intent, boolean checkSystemPkg) {
        if (intent != null) {
            PackageManager pm = context.getPackageManager();
            if (pm.resolveActivity(intent, 0) != null) {
                return true;
            }
            return false;
        }
        return false;
    }
}
