/*
 * Lazily created process-wide wrapper around UserManager that converts a UserHandle into the
 * profile's serial number.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

public class UserManagerCompat {
    private static UserManagerCompat sInstance;
    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * Synchronized so two threads racing on first use cannot create two instances.
     */
    public static synchronized UserManagerCompat getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so a caller's Activity is not held by the
            // static field.
            sInstance = new UserManagerCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    public long getSerialNumberForUser(UserHandle user) {
        // Gives a long that identifies the profile and, unlike a UserHandle object, can be stored
        // or compared as a plain number.
        return mUserManager.getSerialNumberForUser(user);
    }
}
