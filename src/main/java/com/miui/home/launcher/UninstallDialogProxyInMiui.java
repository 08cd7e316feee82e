/*
 * Runs the in-launcher uninstall flow: dragged items are bound into an UninstallDialog held in the
 * drop target bar, shown or hidden through a lock on the launcher's tip conflicts manager, and
 * confirmed items are deleted as packages. Showing or hiding only records state and obtains or
 * releases the lock, and the lock callbacks then run the stretch animation. A confirm is stored in
 * mConfirmUninstall and runs when the hide animation ends. One confirmed view is removed at once,
 * while several go to RemoveItemsWorker one per posted frame. Package results come back through
 * DeleteObserver, which updates the launcher or hands failures to the worker.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.util.ConflictsListenerAdapter;
import com.miui.home.launcher.util.ConflictsManager;
import com.miui.home.launcher.util.PackageUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.compat.XSpaceCompat;
import com.miui.launcher.common.PackageDeleteObserverDelegate;
import com.miui.launcher.utils.LauncherUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class UninstallDialogProxyInMiui extends UninstallDialogProxyCompat {
    private static final int DEFAULT_TOAST_DURATION = 200;
    private static final String TAG = "UDialogProxyInMiui";
    /**
     * Set only by onConfirmUninstall and cleared when the show animation starts; while non-null,
     * the animator's end runs it and the dialog's cancel button does nothing.
     */
    private Runnable mConfirmUninstall;
    private int mShowUninstallDialogStartSize;
    private UninstallDialog mUninstallDialog;
    private boolean mUninstallDialogShowing = false;
    private boolean mUninstallAnimShowing = false;
    /**
     * Whether the last hide was a cancel; passed to the dialog's onShow, and it decides whether
     * the hide animation waits 600 ms.
     */
    private boolean mUninstallDialogCanceled = false;
    /**
     * True when a single view is being removed; DeleteObserver fills the emptied slot only then,
     * because for batches RemoveItemsWorker fills slots itself.
     */
    private boolean mRemoveOnlyOne = true;
    private ValueAnimator mShowUninstallDialogAnimator = new ValueAnimator();
    private RemoveItemsWorker mRemoveItemsWorker = new RemoveItemsWorker();
    /**
     * The animation runs only from these callbacks, so the dialog moves only when the conflicts
     * manager grants the lock or takes it back.
     */
    private ConflictsManager.ConflictsListener mUninstallDialogConflictsListener = new ConflictsListenerAdapter() {
        public void onGainLock() {
            UninstallDialogProxyInMiui.this.showUninstallDialogAnim(true);
        }

        public void onReleaseLock() {
            UninstallDialogProxyInMiui.this.showUninstallDialogAnim(false);
        }
    };

    public UninstallDialogProxyInMiui(DropTargetBar dropTargetBar) {
        super(dropTargetBar);
        // Any dialog already in the bar's layout is dropped and a fresh one is inflated, so the
        // bar holds exactly one dialog tied to this proxy.
        this.mUninstallDialog = (UninstallDialog) dropTargetBar.findViewById(R.id.uninstall_dialog);
        if (this.mUninstallDialog != null) {
            dropTargetBar.removeView(this.mUninstallDialog);
        }
        this.mUninstallDialog = (UninstallDialog) LayoutInflater.from(this.mContext).inflate(R.layout.uninstall_dialog, null);
        this.mUninstallDialog.initialize(this);
        dropTargetBar.addView(this.mUninstallDialog);
        this.mUninstallDialog.setUninstallDialogBtnClick(new UninstallDialog.OnUninstallDialogBtnClick() {
            public void onCancelClick() {
                // Once a confirm is pending, cancel is ignored, so a confirmed uninstall can't
                // turn into a cancel while the dialog collapses.
                if (UninstallDialogProxyInMiui.this.mConfirmUninstall == null) {
                    UninstallDialogProxyInMiui.this.onCancelUninstall();
                }
            }

            public void onConfirmClick() {
                UninstallDialogProxyInMiui.this.confirmUninstall();
            }
        });
        // The animator runs integer heights, from the current dialog height up to its layout
        // height or down to zero, over the platform's medium animation time.
        this.mShowUninstallDialogAnimator.setDuration((long) this.mLauncher.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        this.mShowUninstallDialogAnimator.addUpdateListener(animation -> {
            int animationValue = (Integer) animation.getAnimatedValue();
            FrameLayout screen = UninstallDialogProxyInMiui.this.mLauncher.getScreen();
            // h is the share of the full layout height reached. With layout height 600, a value
            // of 300 gives h = 0.5.
            float h = ((float) animationValue) / ((float) UninstallDialogProxyInMiui.this.mUninstallDialog.getLayoutHeight());
            // Content fades to 30% opacity at full height: h = 0.5 gives 1 - 0.35 = 0.65, and h =
            // 1 gives 0.3.
            float wallpaperAlpha = 1.0f - (0.7f * h);
            if (UninstallDialogProxyInMiui.this.mLauncher.isFolderShowing()) {
                UninstallDialogProxyInMiui.this.mLauncher.getFolderCling().setContentAlpha(wallpaperAlpha);
            }
            UninstallDialogProxyInMiui.this.mLauncher.getScreenContent().setAlpha(wallpaperAlpha);
            // In normal editing, or with no folder open, the whole screen slides down by the
            // dialog height; with a folder open outside editing, only the folder and its recommend
            // screen move.
            if (UninstallDialogProxyInMiui.this.mLauncher.isInNormalEditing() || !UninstallDialogProxyInMiui.this.mLauncher.isFolderShowing()) {
                screen.setTranslationY((float) animationValue);
            } else {
                UninstallDialogProxyInMiui.this.mLauncher.getFolderCling().getFolder().setTranslationY((float) animationValue);
                UninstallDialogProxyInMiui.this.mLauncher.getFolderCling().getRecommendScreen().setTranslationY((float) animationValue);
            }
            UninstallDialogProxyInMiui.this.mUninstallDialog.setContentAlpha(h);
            UninstallDialogProxyInMiui.this.mUninstallDialog.stretctHeightTo(animationValue);
        });
        this.mShowUninstallDialogAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The deferred confirm runs here, so removal starts only after the dialog has
                // fully collapsed; the runnable stays set until the next show animation clears it.
                if (UninstallDialogProxyInMiui.this.mConfirmUninstall != null) {
                    UninstallDialogProxyInMiui.this.mConfirmUninstall.run();
                }
                UninstallDialogProxyInMiui.this.mUninstallAnimShowing = false;
            }
        });
        // The listener joins the tip conflicts manager at priority 4; later shows only ask for the
        // lock.
        this.mLauncher.getTipConflictsManager().addCandidate(this.mUninstallDialogConflictsListener);
        this.mUninstallDialogConflictsListener.setPriority(4);
    }

    /**
     * checkUninstallApp returning -1 confirms at once; 0 or 1 chooses an XSpace-related message
     * for a confirm dialog whose buttons lead to cancel or confirm.
     */
    private void confirmUninstall() {
        int errCode = this.mUninstallDialog.checkUninstallApp();
        if (errCode == -1) {
            onConfirmUninstall();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mLauncher);
        builder.setTitle(R.string.confirm_uninstall_dialog_title);
        if (errCode == 0) {
            builder.setMessage(R.string.confirm_uninstall_dialog_has_xspace_app_msg);
        } else if (errCode == 1) {
            builder.setMessage(R.string.confirm_uninstall_dialog_contain_xspace_app_msg);
        }
        builder.setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                UninstallDialogProxyInMiui.this.onCancelUninstall();
            }
        });
        builder.setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                UninstallDialogProxyInMiui.this.onConfirmUninstall();
            }
        });
        builder.create().show();
    }

    /**
     * Returns false when the shortcut can't be uninstalled, when a null-info package is a system
     * package, or when the delete call throws; true means the delete was requested, with its
     * outcome reported to DeleteObserver.
     */
    private boolean deletePackage(String packageName, ShortcutInfo info) {
        if (info != null && !canItemBeUninstall(info)) {
            return false;
        }
        if (info == null && Utilities.isSystemPackage(this.mContext, packageName)) {
            return false;
        }
        // Null info comes from widget providers; the observer then gets null and leaves launcher
        // items alone on success.
        if (info == null) {
            LauncherUtils.deletePackage(this.mContext, packageName, new DeleteObserver(info));
        } else {
            try {
                if (XSpaceCompat.isXSpaceUser(info.getUser())) {
                    LauncherUtils.deletePackageAsXspaceUser(this.mContext, packageName, new DeleteObserver(info));
                } else {
                    // For a main-user app with a related XSpace app, the XSpace copy is deleted
                    // first without an observer, then the main copy with one.
                    if (XSpaceCompat.hasRelativeXSpaceApp(this.mContext, packageName)) {
                        LauncherUtils.deletePackageAsXspaceUser(this.mContext, packageName, null);
                    }
                    LauncherUtils.deletePackageAsCurrentUser(this.mContext, packageName, new DeleteObserver(info));
                }
            } catch (Exception e) {
                Log.e(TAG, "Can not deletePackage: " + packageName, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Only a real visible-to-hidden change counts; then the dialog's bound views are handed back
     * through onCancel.
     */
    private boolean onCancelUninstall() {
        if (showUninstallDialog(false, true)) {
            onCancel();
            return true;
        }
        return false;
    }

    /**
     * Runs after the hide animation. One view is removed directly and given back via
     * onUninstallCancel if refused; several go to the worker; with none, only the analytics event
     * is sent. The uninstall type is reset after each report.
     */
    private void onConfirm() {
        View[] results = this.mUninstallDialog.removeOutAllScreens();
        if (results.length == 1) {
            this.mRemoveOnlyOne = true;
            if (!removeItem(results[0])) {
                onUninstallCancel(results);
            }
        } else if (results.length > 1) {
            this.mRemoveOnlyOne = false;
            this.mRemoveItemsWorker.remove(results);
        }
        AnalyticEvent.create("Uninstall_app").addStringProperty("type", getUninstallType()).report();
        setUninstallType("");
    }

    /**
     * Hides the dialog as a non-cancel and defers the real removal to the animation end through
     * mConfirmUninstall.
     */
    private boolean onConfirmUninstall() {
        if (showUninstallDialog(false, false)) {
            this.mConfirmUninstall = new Runnable() {
                public void run() {
                    UninstallDialogProxyInMiui.this.onConfirm();
                }
            };
            return true;
        }
        return false;
    }

    /**
     * Widget providers delete their provider package without a shortcut; app shortcuts delete
     * their component's package and leave the apps list at once. Any other item type returns false
     * and counts as failed.
     */
    private boolean removeItem(View targetView) {
        ItemInfo item = (ItemInfo) targetView.getTag();
        boolean handled = false;
        if (item instanceof LauncherAppWidgetProviderInfo) {
            handled = deletePackage(((LauncherAppWidgetProviderInfo) item).providerInfo.provider.getPackageName(), null);
        } else if (item instanceof ShortcutInfo && item.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
            handled = deletePackage(((ShortcutInfo) item).intent.getComponent().getPackageName(), (ShortcutInfo) item);
            if (handled) {
                this.mLauncher.removeFromAppsList((ShortcutInfo) item, true);
            }
        }
        if (handled) {
            item.finishPending();
        }
        return handled;
    }

    public boolean checkUninstallOperationPermission(ItemInfo[] items) {
        return checkAtLeastOnOfItemsCanBeUninstall(items);
    }

    public ConflictsManager.ConflictsListener getUninstallDialogConflictsListener() {
        return this.mUninstallDialogConflictsListener;
    }

    public boolean isUninstallAnimShowing() {
        return this.mUninstallAnimShowing;
    }

    public boolean isUninstallDialogShowing() {
        return this.mUninstallDialogShowing;
    }

    public void onCancel() {
        onUninstallCancel(this.mUninstallDialog.removeOutAllScreens());
    }

    /**
     * Items lacking an intent or component are deleted from the database; apps that no longer
     * resolve are removed from their drag source with the flag true; resolvable apps and all
     * non-app items are bound into the dialog.
     */
    public void performUninstall(DragObject dragObject) {
        for (int i = 0; i < dragObject.getDraggingSize(); i++) {
            ItemInfo info = dragObject.getDragInfo(i);
            DragView dragView = dragObject.getDragView(i);
            DragSource dragSource = dragObject.getDragSource(i);
            if (info.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                if (shortcutInfo.intent == null || shortcutInfo.intent.getComponent() == null) {
                    LauncherModel.deleteItemFromDatabase(this.mContext, shortcutInfo);
                } else if (LauncherAppsCompat.getInstance(this.mContext).resolveActivity(shortcutInfo.intent, shortcutInfo.getUser()) == null) {
                    removeDragItem(info, dragSource, true);
                } else {
                    removeDragItem(info, dragSource, false);
                    this.mUninstallDialog.bindItem(info, dragView);
                }
            } else {
                this.mUninstallDialog.bindItem(info, dragView);
            }
        }
        // Shown only when something was bound; layout runs first because the show animation starts
        // from the dialog's current height.
        if (this.mUninstallDialog.getUninstallItemCount() > 0) {
            Launcher.performLayoutNow(this.mUninstallDialog.getRootView());
            showUninstallDialog(true, false);
        }
    }

    /**
     * Returns false and does nothing when already in the requested state, so repeated calls can't
     * take or release the lock twice.
     */
    public boolean showUninstallDialog(boolean show, boolean cancel) {
        if (this.mUninstallDialogShowing == show) {
            return false;
        }
        this.mUninstallDialogShowing = show;
        this.mUninstallDialogCanceled = cancel;
        if (show) {
            this.mLauncher.getTipConflictsManager().obtainLock(this.mUninstallDialogConflictsListener);
        } else {
            this.mLauncher.getTipConflictsManager().releaseLock(this.mUninstallDialogConflictsListener);
        }
        return true;
    }

    /**
     * Showing clears any pending confirm and stretches from the current height to the full layout
     * height. Hiding collapses to zero after a 600 ms delay, unless canceled or the device lacks
     * complete animation support, shows the status bar outside normal editing, and releases the
     * workzone lock.
     */
    public void showUninstallDialogAnim(boolean show) {
        this.mUninstallAnimShowing = true;
        this.mLauncher.blurBehindWithAnim(show);
        this.mLauncher.enableFolderInteractive(!show);
        this.mUninstallDialog.onShow(show, this.mUninstallDialogCanceled);
        if (show) {
            this.mConfirmUninstall = null;
            this.mShowUninstallDialogAnimator.setStartDelay(0);
            this.mShowUninstallDialogStartSize = this.mUninstallDialog.getHeight();
            this.mShowUninstallDialogAnimator.setIntValues(new int[]{this.mShowUninstallDialogStartSize, this.mUninstallDialog.getLayoutHeight()});
        } else {
            this.mShowUninstallDialogAnimator.setIntValues(new int[]{this.mUninstallDialog.getHeight(), 0});
            this.mShowUninstallDialogAnimator.setStartDelay((this.mUninstallDialogCanceled || !DeviceConfig.isSupportCompleteAnimation()) ? 0 : 600);
            if (!this.mLauncher.isInNormalEditing()) {
                this.mLauncher.showStatusBar(true);
            }
            this.mLauncher.getTipConflictsManager().releaseLock(this.mLauncher.getDropTargetBar().getWorkzoneConflictsListener());
        }
        this.mShowUninstallDialogAnimator.start();
    }

    // Removes the given views one per posted frame and reports the overall result in a toast.
    private class RemoveItemsWorker implements Runnable {
        /**
         * Index of the view to remove on the next run.
         */
        private int mCounter;
        private View[] mItems;
        /**
         * Views whose removal was refused, or whose package delete later failed, collected for
         * restoring and the result toast.
         */
        ArrayList<View> mFailedList = new ArrayList<>();
        private boolean mIsWorking = false;

        public void failedRemoveCurrent() {
            this.mFailedList.add(this.mItems[this.mCounter]);
        }

        /**
         * Called from DeleteObserver on the UI thread when a delete fails. It matches a view by
         * tag identity and adds it once; returning true makes the observer skip its own error and
         * re-add.
         */
        private boolean failedRemove(ItemInfo info) {
            for (View view : this.mItems) {
                if (info != null && view.getTag() == info) {
                    if (!this.mFailedList.contains(view)) {
                        this.mFailedList.add(view);
                    }
                    return true;
                }
            }
            return false;
        }

        public boolean isWorking() {
            return this.mIsWorking;
        }

        /**
         * Resets state and posts the first step to the dialog's message queue, so each removal
         * runs in its own posted frame.
         */
        public void remove(View[] items) {
            this.mCounter = 0;
            this.mItems = items;
            this.mIsWorking = true;
            this.mFailedList.clear();
            UninstallDialogProxyInMiui.this.mUninstallDialog.post(this);
        }

        @SuppressLint({"StringFormatInvalid", "WrongConstant"})
        public void run() {
            // Each run removes one view and posts itself again until the last view is done.
            if (!UninstallDialogProxyInMiui.this.removeItem(this.mItems[this.mCounter])) {
                failedRemoveCurrent();
            }
            this.mCounter++;
            if (this.mCounter == this.mItems.length) {
                // After the last view, every slot whose view was not marked failed is filled.
                for (View view : this.mItems) {
                    if (!this.mFailedList.contains(view)) {
                        UninstallDialogProxyInMiui.this.mLauncher.fillEmpty((ItemInfo) view.getTag());
                    }
                }
                while (this.mCounter < this.mItems.length) {
                    failedRemoveCurrent();
                    this.mCounter++;
                }
                // Failed views are given back; one failed shortcut names its app, any other case
                // uses a plural count, e.g. two failures in five gives the plural form for 2.
                if (!this.mFailedList.isEmpty()) {
                    View[] failedViews = new View[this.mFailedList.size()];
                    UninstallDialogProxyInMiui.this.onUninstallCancel(this.mFailedList.toArray(failedViews));
                    String message = "";
                    if (failedViews.length == 1 && failedViews[0].getTag() instanceof ShortcutInfo) {
                        message = String.format(UninstallDialogProxyInMiui.this.mContext.getResources().getString(R.string.uninstall_result_failed),
                                ((ShortcutInfo) failedViews[0].getTag()).getTitle(UninstallDialogProxyInMiui.this.mContext));
                    } else if (failedViews.length >= 1) {
                        message = UninstallDialogProxyInMiui.this.mContext.getResources().getQuantityString(R.plurals.uninstall_result_multi_failed,
                                failedViews.length, failedViews.length);
                    }
                    Toast.makeText(UninstallDialogProxyInMiui.this.mContext, message, DEFAULT_TOAST_DURATION).show();
                } else {
                    String message = "";
                    // All succeeded: a single-item message for one view, a plural count for more.
                    if (this.mItems.length == 1) {
                        message = UninstallDialogProxyInMiui.this.mContext.getResources().getString(R.string.uninstall_result_succeeded);
                    } else if (this.mItems.length > 1) {
                        message = UninstallDialogProxyInMiui.this.mContext.getResources().getQuantityString(R.plurals.uninstall_result_multi_succeeded,
                                this.mItems.length, this.mItems.length);
                    }
                    Toast.makeText(UninstallDialogProxyInMiui.this.mContext, message, DEFAULT_TOAST_DURATION).show();
                }
                // Clearing state lets isWorking report false, so later delete failures use the
                // observer's own error path.
                this.mFailedList.clear();
                this.mItems = null;
                this.mIsWorking = false;
            } else {
                UninstallDialogProxyInMiui.this.mUninstallDialog.post(this);
            }
        }
    }

    /**
     * Holds the shortcut whose package is being deleted, or null for widget providers.
     */
    private class DeleteObserver extends PackageDeleteObserverDelegate {
        private ShortcutInfo mInfo;

        public DeleteObserver(ShortcutInfo info) {
            this.mInfo = info;
        }

        public void onPackageDeleted(String packageName, int returnCode) {
            // 1 means the package was deleted successfully
            if (returnCode == 1) {
                // Passes the package and the shortcut's user, or the process's own user when there
                // is no shortcut, to PackageUtils; slots are filled here only for single removals.
                PackageUtils.deletePackage(UninstallDialogProxyInMiui.this.mContext, packageName,
                        this.mInfo != null ? this.mInfo.getUser() : Process.myUserHandle());
                if (this.mInfo != null) {
                    if (UninstallDialogProxyInMiui.this.mRemoveOnlyOne) {
                        UninstallDialogProxyInMiui.this.mLauncher.fillEmpty(this.mInfo);
                    }
                    UninstallDialogProxyInMiui.this.mLauncher.removeFromAppsList(this.mInfo, true);
                }
            } else {
                // Failure is handled on the UI thread: during a batch the worker claims it;
                // otherwise an error shows and the shortcut is added back.
                UninstallDialogProxyInMiui.this.mLauncher.runOnUiThread(new Runnable() {
                    public void run() {
                        if (UninstallDialogProxyInMiui.this.mRemoveItemsWorker.isWorking()
                                && UninstallDialogProxyInMiui.this.mRemoveItemsWorker.failedRemove(DeleteObserver.this.mInfo)) {
                            return;
                        }
                        UninstallDialogProxyInMiui.this.mLauncher.showError(R.string.failed_to_delete_temporary);
                        if (DeleteObserver.this.mInfo != null) {
                            UninstallDialogProxyInMiui.this.mLauncher.addItem(DeleteObserver.this.mInfo, false);
                        }
                    }
                });
            }
        }
    }
}
