package com.miui.home.launcher.shortcuts;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;

/**
 * The pin request an app sends with ACTION_CONFIRM_PIN_SHORTCUT (Android 8+). Type 1 is a
 * shortcut, type 2 an app widget.
 */
@TargetApi(Build.VERSION_CODES.O)
public class PinItemRequestCompat {
    public static final int REQUEST_TYPE_SHORTCUT = 1;

    private LauncherApps.PinItemRequest mRequest;

    private PinItemRequestCompat(LauncherApps.PinItemRequest request) {
        mRequest = request;
    }

    /**
     * Returns null below Android 8 or when the intent carries no request.
     */
    public static PinItemRequestCompat getPinItemRequest(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        LauncherApps.PinItemRequest request = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        return request == null ? null : new PinItemRequestCompat(request);
    }

    public int getRequestType() {
        return mRequest.getRequestType();
    }

    public ShortcutInfo getShortcutInfo() {
        return mRequest.getShortcutInfo();
    }

    public boolean isValid() {
        return mRequest.isValid();
    }

    /**
     * Tells the system the launcher keeps the shortcut, which pins it for the requesting app.
     */
    public boolean accept() {
        return mRequest.accept();
    }
}
