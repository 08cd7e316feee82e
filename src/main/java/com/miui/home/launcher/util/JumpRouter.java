package com.miui.home.launcher.util;

import android.content.Context;
import android.content.Intent;

import com.DrataLin.moe.commonlib.util.GlobalSearchManager;

public class JumpRouter {
    public static final String HOME_SETTINGS_CLASS_NAME = "com.miui.home.settings.HomeSettingsActivity";

    public static void goToLauncherSettings(Context context) {
        Intent intent = new Intent().setClassName(context, HOME_SETTINGS_CLASS_NAME);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the search; returns which search answered, or -1 when none did.
     */
    public static int jumpToGoogleSearchBox(Context context) {
        return GlobalSearchManager.startSearchActivity(context);
    }
}
