/*
 * Opens screens by intent: the launcher settings and web view activities by explicit class name in
 * this app's package, the home screen by a home intent limited to this package, and a search
 * through the global search manager. Starts from a non-activity context get a new task.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.DrataLin.moe.commonlib.util.GlobalSearchManager;

public class JumpRouter {
    public static final String HOME_SETTINGS_CLASS_NAME = "com.miui.home.settings.HomeSettingsActivity";
    private static final String WEB_VIEW_ACTIVITY = "com.miui.home.settings.WebViewActivity";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private static void startActivity(Context context, Intent intent) {
        // A context that is not an activity can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToLauncherSettings(Context context) {
        startActivity(context, new Intent().setClassName(context, HOME_SETTINGS_CLASS_NAME));
    }

    /**
     * Brings this app's home screen to the front.
     */
    public static void goToLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Limiting the package makes this app's home activity the only match, even when another
        // launcher is the default.
        intent.setPackage(context.getPackageName());
        // Unlike the other routes this calls context.startActivity directly, so the new-task flag
        // is always set here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent().setClassName(context, WEB_VIEW_ACTIVITY);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        startActivity(context, intent);
    }

    /**
     * Returns which search was started, or GlobalSearchManager.SEARCH_NONE (-1) for none.
     */
    public static int jumpToGoogleSearchBox(Context context) {
        return GlobalSearchManager.startSearchActivity(context);
    }
}
