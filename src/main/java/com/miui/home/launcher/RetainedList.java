package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * Items the launcher keeps whatever the user does: shortcuts marked retained and the launcher's
 * own activities.
 */
public class RetainedList {
    private final String mPackageName;

    public RetainedList(Context context) {
        mPackageName = context.getPackageName();
    }

    public boolean contain(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(LauncherSettings.Favorites.INTENT_RETAINED_SHORTCUT_NAME, false)
                || (intent.getComponent() != null && mPackageName.equals(intent.getComponent().getPackageName()));
    }
}
