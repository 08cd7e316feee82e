/*
 * Sends the full set of active notifications to the launcher whenever the listener connects or a
 * notification is posted or removed. Each callback re-reads getActiveNotifications instead of
 * applying the single change. The launcher work is posted to the main looper, where the popup data
 * provider recounts the badges and the apps it returns get their icons refreshed.
 */
package com.miui.home.launcher.notification;

import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

/**
 * Bound by the system once the user grants notification access (PermissionUtils). Each change
 * hands the notifications now showing to the launcher for its icon badges.
 */
public class NotificationListener extends NotificationListenerService {
    /**
     * A single handler shared by all instances, bound to the main looper so the launcher views are
     * touched only on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        pushActiveNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        pushActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        pushActiveNotifications();
    }

    private void pushActiveNotifications() {
        final StatusBarNotification[] notifications = getActiveNotifications();
        // A null list is skipped, and the badges keep their last state.
        if (notifications == null) {
            return;
        }
        sMainHandler.post(() -> {
            Launcher launcher = MainApplication.getLauncher();
            // When no launcher is running, this round of notifications is dropped; the next change
            // sends the full set again.
            if (launcher != null) {
                launcher.getAppsView().updateAllAppsIconBadges(launcher.getPopupDataProvider().setActiveNotifications(notifications));
            }
        });
    }
}
