/*
 * Tracks what happens to launcher items around an uninstall. Subclasses check permission, show the
 * dialog or animation and run the uninstall, then report the outcome through the onUninstall
 * callbacks. On success a shortcut's package is deleted, its slot is filled and it leaves the apps
 * list. On cancel or failure the shortcut is added back. Either way each item ends with
 * finishPending, while canItemBeUninstall and removeDragItem decide candidates and detach dragged
 * items beforehand.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.launcher.util.LPUtils;
import com.miui.home.launcher.util.PackageUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.LauncherUtils;

public abstract class UninstallDialogProxyCompat {
    private static final String ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED = "android.intent.action.ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED";
    private static final String MARKET_RECOMMEND_SHORTCUT_PACKAGE_NAME = "com.xiaomi.market";
    private static final String TAG = "UninstallDialogProxyCompat";
    protected Context mContext;
    protected DropTargetBar mDropTargetBar;
    protected Launcher mLauncher;
    private RetainedList mRetainedList;
    /**
     * Holds only "click_uninstall" or "drag_uninstall", because the setter maps every other value
     * to the drag type.
     */
    private String uninstallType = "drag_uninstall";

    public abstract boolean checkUninstallOperationPermission(ItemInfo[] itemInfoArr);

    public abstract boolean isUninstallAnimShowing();

    public abstract boolean isUninstallDialogShowing();

    public abstract void performUninstall(DragObject dragObject);

    /**
     * The context and launcher both come from the drop target bar, so the bar must already have a
     * context from which Launcher.getLauncher can resolve the launcher.
     */
    public UninstallDialogProxyCompat(DropTargetBar dropTargetBar) {
        this.mDropTargetBar = dropTargetBar;
        this.mContext = dropTargetBar.getContext();
        this.mLauncher = Launcher.getLauncher(this.mContext);
        this.mRetainedList = new RetainedList(this.mContext);
    }

    /**
     * Only ShortcutInfo items get package deletion and slot cleanup; other item kinds just have
     * their pending state finished.
     */
    protected final void onUninstallSucess(ItemInfo info) {
        if (info instanceof ShortcutInfo) {
            PackageUtils.deletePackage(this.mContext, ((ShortcutInfo) info).getPackageName(), info.getUser());
            this.mLauncher.fillEmpty(info);
            this.mLauncher.removeFromAppsList((ShortcutInfo) info, true);
        }
        info.finishPending();
    }

    protected final void onUninstallSucess(ItemInfo[] infos) {
        for (int i = 0; i < infos.length; i++) {
            onUninstallSucess(infos[i]);
        }
    }

    protected final void onUninstallCancel(ItemInfo info) {
        cancelItem(info);
    }

    protected final void onUninstallCancel(ItemInfo[] infos) {
        cancelItems(infos);
    }

    /**
     * The views are first turned into their item infos, then cancelled exactly like the ItemInfo
     * overload.
     */
    protected final void onUninstallCancel(View[] views) {
        cancelItems(Utilities.extractItemInfo(views));
    }

    /**
     * A failure is handled the same as a cancel, so the item is restored rather than left removed.
     */
    protected final void onUninstallFailed(ItemInfo info) {
        onUninstallCancel(info);
    }

    protected final void onUninstallFailed(ItemInfo[] infos) {
        onUninstallCancel(infos);
    }

    private void cancelItems(ItemInfo[] items) {
        for (int i = 0; i < items.length; i++) {
            cancelItem(items[i]);
        }
    }

    /**
     * Cancelling re-adds a shortcut to the launcher, with false as the second argument, undoing
     * its removal during the drag; finishPending runs for every item type.
     */
    private void cancelItem(ItemInfo item) {
        if (item instanceof ShortcutInfo) {
            this.mLauncher.addItem(item, false);
        }
        item.finishPending();
    }

    /**
     * An item dragged from a folder is removed from it whatever showDialog is, and info is cast to
     * ShortcutInfo there, so folder items must be shortcuts.
     */
    public void removeDragItem(ItemInfo info, DragSource source, boolean showDialog) {
        if (source instanceof Folder) {
            ((Folder) source).removeItem((ShortcutInfo) info);
        }
        if (showDialog) {
            if (info instanceof ShortcutInfo) {
                this.mLauncher.removeFromAppsList((ShortcutInfo) info, true);
            }
            LauncherModel.deleteItemFromDatabase(this.mLauncher, info);
            // Only 1x1 items dragged from the workspace trigger fillEmpty; larger items leave
            // their area untouched.
            if ((source instanceof Workspace) && info.spanX == 1 && info.spanY == 1) {
                this.mLauncher.fillEmpty(info);
            }
            // Tell the market app that its recommended shortcut was removed
            if (info.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT && MARKET_RECOMMEND_SHORTCUT_PACKAGE_NAME.equals(((ShortcutInfo) info).getPackageName())) {
                // The broadcast is posted to the UI thread, and setPackage limits delivery to the
                // market package alone.
                this.mLauncher.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(UninstallDialogProxyCompat.ACTION_MARKET_RECOMMEND_SHORTCUT_DELETED);
                        intent.setPackage(UninstallDialogProxyCompat.MARKET_RECOMMEND_SHORTCUT_PACKAGE_NAME);
                        UninstallDialogProxyCompat.this.mLauncher.sendBroadcast(intent);
                    }
                });
            }
        }
    }

    /**
     * Returns true only for a non-null, application-type ShortcutInfo that is neither retained by
     * flag nor by the retained list, nor protected data under the default-launcher check, and that
     * is not a system package. For example, an installed app icon with isRetained set returns
     * false here.
     */
    public boolean canItemBeUninstall(ItemInfo itemInfo) {
        if (itemInfo == null || !(itemInfo instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        if (shortcutInfo.isRetained || this.mRetainedList.contain(shortcutInfo.intent) || shortcutInfo.itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
            return false;
        }
        if (Utilities.isMiuiDefaultLauncher() && LauncherUtils.isProtectedDataApp(this.mContext, shortcutInfo.getPackageName(), 0)) {
            return false;
        }
        // A null component counts as uninstallable, since there is no package name to test against
        // the system-package check.
        if (shortcutInfo.intent.getComponent() == null || !Utilities.isSystemPackage(this.mContext, shortcutInfo.intent.getComponent().getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty input, as judged by LPUtils.isEmpty, gives false; otherwise the scan stops at
     * the first uninstallable item.
     */
    public boolean checkAtLeastOnOfItemsCanBeUninstall(ItemInfo[] items) {
        if (LPUtils.isEmpty(items)) {
            return false;
        }
        for (ItemInfo item : items) {
            if (canItemBeUninstall(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextUtils.equals accepts null, so a null argument falls through to "drag_uninstall".
     */
    public void setUninstallType(String uninstallType) {
        if (TextUtils.equals(uninstallType, "click_uninstall")) {
            this.uninstallType = uninstallType;
        } else {
            this.uninstallType = "drag_uninstall";
        }
    }

    public String getUninstallType() {
        return this.uninstallType;
    }
}
