/*
 * Checks notification access by reading the secure setting of enabled listeners and looking for
 * this package's NotificationListener among them; the request method only opens the settings
 * screen and returns without waiting for the user's choice.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Notification access: granted when the system lists this app's NotificationListener among the
 * enabled listeners, which the user switches on in the system's notification access screen.
 */
public class PermissionUtils {
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String NOTIFICATION_LISTENER = "com.miui.home.launcher.notification.NotificationListener";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    public static boolean hasNotificationPermission(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        // No listeners enabled, or the setting missing, means no access.
        if (TextUtils.isEmpty(listeners)) {
            return false;
        }
        ComponentName listener = new ComponentName(context.getPackageName(), NOTIFICATION_LISTENER);
        // Entries are flattened component names separated by ':'; one that does not parse gives
        // null, which equals rejects.
        for (String name : listeners.split(":")) {
            if (listener.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static void requestNotificationAccessPermission(Activity activity) {
        // The action matches Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS; from an Activity no
        // new-task flag is needed.
        activity.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
