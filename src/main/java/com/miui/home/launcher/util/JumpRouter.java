package com.miui.home.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.DrataLin.moe.commonlib.util.GlobalSearchManager;
import com.miui.home.settings.HomeSettingsActivity;
import com.miui.home.settings.WebViewActivity;

public class JumpRouter {

    private static void startActivity(Context context, Intent intent) {
        // A context that is not an activity can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goToLauncherSettings(Context context) {
        startActivity(context, new Intent(context, HomeSettingsActivity.class));
    }

    /**
     * Brings this app's home screen to the front.
     */
    public static void goToLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        startActivity(context, intent);
    }

    /**
     * Returns which search was started, or GlobalSearchManager.SEARCH_NONE (-1) for none.
     */
    public static int jumpToGoogleSearchBox(Context context) {
        return GlobalSearchManager.startSearchActivity(context);
    }
}
