/*
 * Drop-target button that deletes the launcher items dragged onto it, or runs the launcher's auto
 * delete when tapped. completeDrop removes each dragged item that came from the workspace, a
 * folder or the hotseat, by type: folders lose their contents from the database, widgets release
 * their host id, and gadgets are removed only when their drag view runs its remove callback. While
 * a drag runs, the label switches to cancel for items that cannot be removed.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class DeleteDropTarget extends ButtonDropTarget {
    public static final String TAG = "DeleteDropTarget";

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag(TAG);
    }

    public DropTarget getDropTargetDelegate(DragObject d) {
        return null;
    }

    protected boolean supportsDrop(ShortcutInfo[] infos) {
        return true;
    }

    protected boolean supportsDrop(DragObject dragObject) {
        // Drags whose source is a workspace thumbnail cannot be dropped here.
        return !(dragObject.getDragSource() instanceof WorkspaceThumbnailView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mHoverColor = getResources().getColor(R.color.delete_target_hover_tint);
        setDrawable(R.integer.remove);
        setText(R.string.remove_drop_target_label);
    }

    @Override
    protected void onButtonClick(View view) {
        mLauncher.autoDelete();
    }

    public View getHitView() {
        return this;
    }

    public void onDragStart(DragObject dragObject) {
        super.onDragStart(dragObject);
        setTextBasedOnDragSource(dragObject);
    }

    public void onDropCompleted() {
    }

    public void completeDrop(DragObject dragObject) {
        // With a scene showing, only the dragged sprite is removed and no item is deleted.
        if (mLauncher.isSceneShowing()) {
            mLauncher.getSceneScreen().removeDraggedSprite();
            return;
        }
        int count = dragObject.getDraggingSize();
        for (int i = 0; i < count; i++) {
            DragSource dragSource = dragObject.getDragSource(i);
            // Items from any other source are left alone.
            if ((dragSource instanceof Workspace) || (dragSource instanceof Folder) || (dragSource instanceof HotSeats)) {
                removeWorkspaceOrFolderItem(dragObject, i);
            }
        }
    }

    private boolean supportsAccessibleDrop(ItemInfo info) {
        if (info == null) {
            return false;
        }

        // Shortcuts from all apps, widget provider entries and items without a saved id cannot be
        // removed, so they get the cancel label.
        if ((info instanceof ShortcutInfo) && ((ShortcutInfo) info).fromAllAppps) {
            return false;
        } else if (info instanceof LauncherAppWidgetProviderInfo) {
            return false;
        } else if (info.id == ItemInfo.NO_ID) {
            return false;
        } else {
            return true;
        }
    }

    public void setTextBasedOnDragSource(DragObject dragObject) {
        // Only relabels when the target shows text and the source is not a workspace thumbnail.
        if (!(dragObject.getDragSource() instanceof WorkspaceThumbnailView) && !TextUtils.isEmpty(getText())) {
            if (!supportsAccessibleDrop(dragObject.getDragInfo())) {
                setText(android.R.string.cancel);
            } else {
                setText(R.string.remove_drop_target_label);
            }
        }
    }

    public void reset() {
        super.reset();
        setText(R.string.remove_drop_target_label);
    }

    public void removeWorkspaceOrFolderItem(DragObject dragObject, int index) {
        final ItemInfo itemInfo = dragObject.getDragInfo(index);
        DragSource dragSource = dragObject.getDragSource(index);
        DragView dragView = dragObject.getDragView(index);
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) {
            final FolderInfo folderInfo = (FolderInfo) itemInfo;
            LauncherModel.deleteUserFolderContentsFromDatabase(mLauncher, folderInfo);
            mLauncher.removeFolder(folderInfo);
            if (dragSource instanceof Workspace) {
                // fillEmpty is called with the folder only when it was dragged from the workspace.
                mLauncher.fillEmpty(folderInfo);
            }
            // Each shortcut inside the folder is reported to the uninstall dialog proxy with the
            // folder's drag source.
            for (ShortcutInfo info : folderInfo.contents) {
                mDropTargetBar.getUninstallDialogProxy().removeDragItem(info, dragSource, true);
            }
        } else if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            final LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) itemInfo;
            mLauncher.removeAppWidget(widgetInfo);
            LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
            if (appWidgetHost != null) {
                // Frees the widget's id in the host when one is available; a null host skips this
                // step.
                appWidgetHost.deleteAppWidgetId(widgetInfo.appWidgetId);
            }
            mDropTargetBar.getUninstallDialogProxy().removeDragItem(itemInfo, dragSource, true);
        } else {
            if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET) {
                // Gadget removal waits until the drag view runs its remove callback.
                dragView.setOnRemoveCallback(new Runnable() {
                    @Override
                    public void run() {
                        mLauncher.removeGadget(itemInfo);
                    }
                });
            }
            mDropTargetBar.getUninstallDialogProxy().removeDragItem(itemInfo, dragSource, true);
        }
        // Runs for every item type once its removal has been set in motion.
        itemInfo.finishPending();
    }
}
