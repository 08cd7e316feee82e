/*
 * Acts as the uninstall button of the drop target bar: it accepts drags when the bar's uninstall
 * proxy allows them and passes dropped items to that proxy's performUninstall. While a scene is
 * showing it accepts any drag except workspace thumbnails and just removes the dragged sprite.
 * Clicking it starts the launcher's auto uninstall and marks the uninstall type as a click for
 * analytics.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class UninstallDropTarget extends ButtonDropTarget {
    public static final String TAG = "UninstallDropTarget";

    /**
     * Drag sources can implement these to be told whether the dragged object was removed and to
     * delay finishing their drop.
     */
    public interface DropTargetResultCallback {
        void onDragObjectRemoved(boolean z);
    }

    public interface DropTargetSource extends DropTargetResultCallback {
        void deferCompleteDropAfterUninstallActivity();
    }

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag(TAG);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mHoverColor = getResources().getColor(R.color.uninstall_target_hover_tint);
        setDrawable(R.integer.uninstall);
        setText(R.string.uninstall_drop_target_label);
    }

    /**
     * A showing scene takes the drop as a sprite removal, so the uninstall proxy is never called
     * then.
     */
    public void completeDrop(DragObject dragObject) {
        if (this.mLauncher.isSceneShowing()) {
            this.mLauncher.getSceneScreen().removeDraggedSprite();
        } else {
            this.mDropTargetBar.getUninstallDialogProxy().performUninstall(dragObject);
        }
    }

    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    public View getHitView() {
        return this;
    }

    protected void onButtonClick(View view) {
        this.mLauncher.autoUninstall();
        this.mDropTargetBar.getUninstallDialogProxy().setUninstallType("click_uninstall");
    }

    public boolean onDrop(DragObject dragObject) {
        // The source is told to defer completing its drop before base handling runs, since the
        // uninstall outcome comes later.
        if (dragObject.getDragSource() instanceof DropTargetSource) {
            ((DropTargetSource) dragObject.getDragSource()).deferCompleteDropAfterUninstallActivity();
        }
        return super.onDrop(dragObject);
    }

    public void onDropCompleted() {
    }

    public void onDropStart(DragObject dragObject) {
        // Drag views stay until the end of the drop, while the uninstall flow takes over the
        // items.
        dragObject.removeDragViewsAtLast = true;
    }

    protected boolean supportsDrop(ShortcutInfo[] items) {
        return this.mDropTargetBar.getUninstallDialogProxy().checkUninstallOperationPermission(items);
    }

    /**
     * Workspace thumbnails are always rejected and a showing scene accepts everything; otherwise
     * every dragged item is collected and the proxy decides, and a null drag info rejects.
     */
    protected boolean supportsDrop(DragObject dragObject) {
        boolean accepted = false;
        if (dragObject.getDragSource() instanceof WorkspaceThumbnailView) {
            return false;
        }
        if (this.mLauncher.isSceneShowing()) {
            return true;
        }
        if (dragObject.getDragInfo() != null) {
            ItemInfo[] itemInfos = new ItemInfo[dragObject.getDraggingSize()];
            for (int i = 0; i < dragObject.getDraggingSize(); i++) {
                itemInfos[i] = dragObject.getDragInfo(i);
            }
            accepted = this.mDropTargetBar.getUninstallDialogProxy().checkUninstallOperationPermission(itemInfos);
        }
        return accepted;
    }
}
