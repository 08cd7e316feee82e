/*
 * Uninstalls through the system uninstall screen instead of an in-launcher dialog. A single
 * dragged app is resolved to a non-system component, an ACTION_DELETE activity is started for it,
 * and when the launcher resumes the package is looked up to report success or failure. Multi-drags
 * do nothing, the permission check accepts only one item, and neither dialog nor animation is ever
 * reported as showing.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.widget.Toast;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;

public class UninstallDialogProxyInNative extends UninstallDialogProxyCompat {
    public UninstallDialogProxyInNative(DropTargetBar dropTargetBar) {
        super(dropTargetBar);
    }

    /**
     * Returns null for anything that is not an app, does not resolve, or has the system flag set.
     */
    private ComponentName getUninstallTarget(Context context, Object item) {
        // AppInfo and app-type shortcuts supply an intent and user; any other item leaves intent
        // null, giving a null result.
        Intent intent = null;
        UserHandle userHandle = null;
        ComponentName cn = null;
        if (item instanceof AppInfo) {
            intent = ((AppInfo) item).intent;
            userHandle = ((AppInfo) item).getUser();
        } else if (item instanceof ShortcutInfo && ((ShortcutInfo) item).itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
            intent = ((ShortcutInfo) item).intent;
            userHandle = ((ShortcutInfo) item).getUser();
        }
        if (intent != null) {
            LauncherActivityInfo info = LauncherAppsCompat.getInstance(context).resolveActivity(intent, userHandle);
            if (info != null) {
                boolean systemApp = true;
                // Only an application without FLAG_SYSTEM yields a component.
                if ((info.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    systemApp = false;
                }
                if (!systemApp) {
                    cn = info.getComponentName();
                }
            }
        }
        return cn;
    }

    /**
     * With no target, a system-app toast shows and the result is reported as a cancel; otherwise
     * the uninstall screen starts in a new task kept out of recents, for the item's user.
     */
    private boolean startUninstallActivity(final Launcher launcher, final ItemInfo item) {
        boolean success;
        ComponentName cn = getUninstallTarget(launcher, item);
        if (cn == null) {
            Toast.makeText(launcher, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            success = false;
        } else {
            Intent i = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", cn.getPackageName(), cn.getClassName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra(Intent.EXTRA_USER, item.getUser());
            launcher.startActivity(i);
            success = true;
        }
        sendUninstallResult(launcher, success, cn, item.getUser(), item);
        return success;
    }

    /**
     * On success, the check waits for the launcher's next resume, after the uninstall screen
     * closes; a null application-info lookup for the package and user counts as uninstalled and
     * sends the analytics event, anything else reports failure.
     */
    private void sendUninstallResult(final Launcher launcher, boolean success, final ComponentName cn, final UserHandle user, final ItemInfo item) {
        if (success) {
            launcher.addOnResumeCallback(new Runnable() {
                public void run() {
                    boolean uninstalled;
                    if (LauncherAppsCompat.getInstance(launcher).getApplicationInfo(cn.getPackageName(), 8192, user) == null) {
                        uninstalled = true;
                    } else {
                        uninstalled = false;
                    }
                    if (uninstalled) {
                        onUninstallSucess(item);
                        AnalyticEvent.create("Uninstall_app").addStringProperty("type", UninstallDialogProxyInNative.this.getUninstallType()).report();
                        UninstallDialogProxyInNative.this.setUninstallType("");
                        return;
                    }
                    UninstallDialogProxyInNative.this.onUninstallFailed(item);
                }
            });
        } else {
            onUninstallCancel(item);
        }
    }

    public boolean checkUninstallOperationPermission(ItemInfo[] items) {
        // Exactly one item is needed, since only one uninstall screen is started per drop.
        if (items.length != 1) {
            return false;
        }
        return canItemBeUninstall(items[0]);
    }

    public boolean isUninstallAnimShowing() {
        return false;
    }

    public boolean isUninstallDialogShowing() {
        return false;
    }

    public void performUninstall(DragObject dragObject) {
        // Multi-drags are ignored, so nothing is uninstalled or reported for them.
        if (!dragObject.isMultiDrag()) {
            startUninstallActivity(this.mLauncher, dragObject.getDragInfo());
        }
    }
}
