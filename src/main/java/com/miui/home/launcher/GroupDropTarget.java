/*
 * Acts as an edit-mode drop target and button that gathers shortcuts into a folder through
 * mLauncher.autoFolder. Drops are accepted only during normal editing when the drag info is a
 * ShortcutInfo. completeDrop then either finishes the items' pending state and passes them with
 * their drag sources to autoFolder, or puts them back with addItem and shows a toast. Which path
 * runs depends on isActive, which enableGroup switches while recording a reason code that
 * showFailedReason maps to a message.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.util.Themes;
import com.miui.home.launcher.util.Utilities;

public class GroupDropTarget extends ButtonDropTarget {

    public static final String TAG = "GroupDropTarget";
    public static final int GROUP_DISABLE_REASON_FULL = 0;
    public static final int GROUP_DISABLE_REASON_IN_FOLDER = 1;
    public static final int GROUP_DISABLE_REASON_CHECK_ONE_FOLDER = 2;
    /**
     * -1 matches no case in showFailedReason, so until enableGroup disables the button with a
     * reason, a failed action shows no message.
     */
    private int mDisableReason = -1;

    public GroupDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag(TAG);
    }

    /**
     * True only when every item sits in the same folder object (compared by identity) and that
     * folder's count() is 0; any desktop or hotseat item, unknown container or second folder
     * returns false, and an empty array returns false because no folder is ever found.
     */
    private boolean checkedAllItemsInOneFolder(ShortcutInfo[] draggingInfos) {
        FolderInfo oldFolderInfo = null;
        for (ShortcutInfo info : draggingInfos) {
            if(info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    || info.container == LauncherSettings.Favorites.CONTAINER_HOTSEATS){
                return false;
            }
            FolderInfo folderInfo = mLauncher.getFolderInfoById(info.container);
            if(folderInfo == null){
                return false;
            }
            if (oldFolderInfo == null) {
                oldFolderInfo = folderInfo;
            } else if (oldFolderInfo != folderInfo) {
                return false;
            }
        }
        return oldFolderInfo != null && oldFolderInfo.count() == 0;
    }

    @Override
    public void completeDrop(DragObject dragObject) {
        ShortcutInfo[] draggingInfos = new ShortcutInfo[dragObject.getDraggingSize()];
        DragSource[] draggingDragSources = new DragSource[dragObject.getDraggingSize()];
        for (int i = 0; i < dragObject.getDraggingSize(); i++) {
            draggingInfos[i] = (ShortcutInfo) dragObject.getDragInfo(i);
            draggingDragSources[i] = dragObject.getDragSource(i);
        }
        // This check runs before isActive is read, so it can turn this very drop into the cancel
        // path.
        if (checkedAllItemsInOneFolder(draggingInfos)) {
            enableGroup(false, GROUP_DISABLE_REASON_CHECK_ONE_FOLDER);
        }
        if (isActive) {
            for (ShortcutInfo info : draggingInfos) {
                info.finishPending();
            }
            mLauncher.autoFolder(draggingInfos, draggingDragSources);
        } else {
            cancelItems(draggingInfos);
            showFailedReason();
        }
    }

    /**
     * Each item is re-added through addItem with false and then has its pending state finished,
     * the same finishing step the active path performs before autoFolder.
     */
    public void cancelItems(ShortcutInfo[] draggingInfos) {
        for (int i = 0; i < draggingInfos.length; i++) {
            mLauncher.addItem(draggingInfos[i], false);
            draggingInfos[i].finishPending();
        }
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    @Override
    protected boolean supportsDrop(ShortcutInfo[] draggingInfo) {
        return true;
    }

    @Override
    protected boolean supportsDrop(DragObject object) {
        if (!mLauncher.isInNormalEditing()) {
            return false;
        }

        return object.getDragInfo() instanceof ShortcutInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHoverColor = Themes.getColorAccent(getContext());
        setDrawable(R.integer.group);
        setText(R.string.edit_mode_group);
    }

    @Override
    protected void onButtonClick(View v) {
        // A click uses the argument-free autoFolder, unlike a drop, which passes the dragged items
        // and their sources.
        if (isActive) {
            mLauncher.autoFolder();
        } else {
            showFailedReason();
        }
    }

    public void showFailedReason() {
        switch (mDisableReason) {
            case GROUP_DISABLE_REASON_FULL:
                Utilities.showImprovedToast(mLauncher, R.string.edit_mode_group_error_full, 0);
                break;

            case GROUP_DISABLE_REASON_IN_FOLDER:
                Utilities.showImprovedToast(mLauncher, R.string.edit_mode_group_error_in_folder, 0);
                break;

            case GROUP_DISABLE_REASON_CHECK_ONE_FOLDER:
                Utilities.showImprovedToast(mLauncher, R.string.edit_mode_group_error_one_folder, 0);
                break;
        }
    }

    @Override
    public void onDropCompleted() {

    }

    @Override
    public void onDropStart(DragObject dragObject) {
        super.onDropStart(dragObject);
    }

    /**
     * Enabling leaves mDisableReason untouched, while disabling stores the new reason even when
     * already inactive, so showFailedReason reports the latest one; setButtonActive runs only on
     * an actual state change.
     */
    public void enableGroup(boolean enable, int reason) {
        if (enable) {
            if (!isActive) {
                setButtonActive(true);
            }
        } else {
            mDisableReason = reason;
            if (isActive) {
                setButtonActive(false);
            }
        }
    }

    @Override
    public View getHitView() {
        return this;
    }
}
