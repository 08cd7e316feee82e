/*
 * A drop target view that paints a scaled-down copy of one workspace screen and takes items
 * dragged onto it from other screens or containers. setCellLayoutThumbnail or setContent must run
 * before any drag or draw callback, since they store the screen, its cell layout, the fit scale
 * and offsets, and the launcher that every later method reads. onDraw replays the screen's own
 * drawing through the stored translate and scale. onDrop picks a free cell, writes it into the
 * item, and animates the drag view to the matching spot inside the thumbnail. Drag-hover and
 * current-screen state are passed on to the paired ThumbnailContainerBorder.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.launcher.util.Utilities;

public class ThumbnailContainer extends ImageView implements DropTarget {

    private static final long SNAP_WORKSPACE_DELAY = 500L;
    private CellScreen mCellScreen;
    private CellLayout mCellLayout;
    private float mTranslateX;
    private float mTranslateY;
    private float mScaleX;
    private float mScaleY;
    private int[] mLoc = new int[2];
    /**
     * Posted on drag enter and removed on drag exit, so the workspace snaps to this screen only
     * when a drag rests over the thumbnail for the full delay. The snap is skipped if the
     * workspace is already scrolling at that moment.
     */
    private Runnable mSnapWorkspace = new Runnable() {
        @Override
        public void run() {
            Workspace workspace = MainApplication.getLauncher().getWorkspace();
            if (!workspace.isScrolling())
                workspace.snapToScreen(mCellScreen);
        }
    };
    private Launcher mLauncher;
    private float mValidContentHeight;
    private float mValidContentWidth;
    private boolean mIsDropFromOtherScreen;
    private ThumbnailContainerBorder mThumbnailContainerBorder;
    private boolean mForceRebuildCache = true;

    public ThumbnailContainer(Context context) {
        super(context);
    }

    public ThumbnailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the flag as soon as any dragged item sits on another screen or outside the desktop
     * container. Items that all come from this screen's desktop leave it false, and onDrop then
     * refuses them. onDrop calls this only for the first object of a drag, so later objects of a
     * multi-item drop reuse the result.
     */
    private void checkIsDropFromOtherScreen(DragObject dragObject) {
        mIsDropFromOtherScreen = false;
        for (int i=0; i < dragObject.getDraggingSize(); i++) {
            ItemInfo info = dragObject.getDragInfo(i);
            // -100 is the desktop container
            if (mCellLayout.getScreenId() != info.screenId || -100L != info.container) {
                mIsDropFromOtherScreen = true;
                break;
            }
        }
    }

    /**
     * Turns a cell position into drag-layer coordinates for the drop animation. lp.x and lp.y come
     * from the cell layout, are scaled by thumbnail scale times layout scale, and are then offset
     * by this view's drag-layer location, the thumbnail translate, and the shift the layout's own
     * scale causes around its pivot. Example for X: with mScaleX 0.25, layout scale 0.8 and screen
     * width 1080, the shift is (1 - 0.8) / 2 * 0.25 * 1080 = 27 pixels. Returns null when itemInfo
     * is null.
     */
    private float[] getDropTargetLoc(int column, int row, ItemInfo itemInfo) {
        if (itemInfo == null) {
            return null;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams();
        mCellLayout.setupLayoutParam(column, row, itemInfo, false, lp);
        Utilities.getDescendantCoordRelativeToAncestor(ThumbnailContainer.this, mLauncher.getDragLayer(), mLoc, true, true);
        float[] targetLoc = new float[2];
        float mScaleX_ = mScaleX * mCellLayout.getScaleX();
        float mScaleY_ = mScaleY * mCellLayout.getScaleY();
        targetLoc[0] = mLoc[0] + mTranslateX + lp.x * mScaleX_ + (1 - mCellLayout.getScaleX()) / 2 * mScaleX * mCellScreen.getWidth();
        // The Y shift reduces to (1 - scaleY) * mValidContentHeight / 2 * mScaleY, matching the
        // pivot Y that onDraw sets to half the valid content height.
        targetLoc[1] = mLoc[1] + mTranslateY + lp.y * mScaleY_ + (1 - mCellLayout.getScaleY()) * (mValidContentHeight / 2 / mCellScreen.getHeight()) * mScaleY * mCellScreen.getHeight() ;
        return targetLoc;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    /**
     * While a drag is running the cached bitmap is reused, so the thumbnail stays unchanged during
     * the drag. mForceRebuildCache lets exactly one rebuild through and then clears itself.
     */
    @Override
    public void buildDrawingCache(boolean autoScale) {
        // keep same throughout drag
        if (!disableBuildCache() || mForceRebuildCache) {
            super.buildDrawingCache(autoScale);
            mForceRebuildCache = false;
        }
    }

    /**
     * keep same throughout drag
     *
     * @return boolean
     */
    public boolean disableBuildCache() {
        return mLauncher.getDragController().isDragging();
    }

    public CellScreen getContent() {
        return mCellScreen;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        setOnDragOverScreen(true);

        if (!mLauncher.isFolderShowing()) {
            postDelayed(mSnapWorkspace, SNAP_WORKSPACE_DELAY);
        }

        // The no-space toast is shown when the layout lacks room or no target position is found,
        // and hidden otherwise.
        if (!mCellLayout.isSpaceEnough(dragObject) || mCellLayout.findDropTargetPosition(dragObject) == null) {
            mCellLayout.showNoSpaceToast(dragObject, true);
        } else {
            mCellLayout.showNoSpaceToast(dragObject, false);
        }

        mCellLayout.clearOthersToasted();
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        setOnDragOverScreen(false);
        removeCallbacks(mSnapWorkspace);
        mCellLayout.clearCellBackground();
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    /**
     * Draws the real screen into the thumbnail's coordinate space. The layout's pivot is moved to
     * the centre of the valid content only for this draw and then restored, so the live workspace
     * keeps its own pivot. The thumbnail-drawing flag is likewise set only for the duration of the
     * draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCellScreen != null) {
            canvas.translate(mTranslateX, mTranslateY);
            canvas.scale(mScaleX, mScaleY);

            mCellLayout.setIsDrawingInThumbnailView(true);
            // take specific measures (pivot) when draw
            float oldPivotX = mCellLayout.getPivotX();
            float oldPivotY = mCellLayout.getPivotY();
            mCellLayout.setPivotX(mValidContentWidth / 2);
            mCellLayout.setPivotY(mValidContentHeight / 2);
            mCellScreen.draw(canvas);
            mCellLayout.setPivotX(oldPivotX);
            mCellLayout.setPivotY(oldPivotY);
            mCellLayout.setIsDrawingInThumbnailView(false);
        }
    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        // Rejects the drop when the layout has fewer empty cells than the items still left in the
        // drag.
        if (mCellLayout.getEmptyCellsNum() < dragObject.getRemainedDraggingSize()) {
            return false;
        }
        if (dragObject.isFirstObject()) {
            checkIsDropFromOtherScreen(dragObject);
        }
        if (!mIsDropFromOtherScreen) {
            return false;
        }
        final DragView dragView = dragObject.getDragView();
        final ItemInfo itemInfo = dragObject.getDragInfo();
        dragObject.dropAction = 0;
        int[] position = mCellLayout.findDropTargetPosition(dragObject);
        if (position == null) {
            return false;
        }
        // The target cell and screen are written into the item before the animation starts.
        itemInfo.cellX = position[0];
        itemInfo.cellY = position[1];
        itemInfo.screenId = mCellLayout.getScreenId();
        dragView.setAnimateTarget(this);
        dragView.setFakeTargetMode();
        // Target scale equals the full scale the screen is drawn at, and zero pivots with no
        // visual offset make the animation land its top-left corner on the point from
        // getDropTargetLoc.
        dragView.setTargetScale(mScaleX * mCellLayout.getScaleX());
        dragView.setDragVisualizeOffset(0, 0);
        dragView.setPivotY(0);
        dragView.setPivotX(0);
        dragView.updateAnimateTarget(getDropTargetLoc(position[0], position[1], dragObject.getDragInfo()));
        // item types that can be dropped onto a thumbnail
        if ((itemInfo.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION || itemInfo.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT
                || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHOWING_PROGRESS
                || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET || itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET)
                || (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER && itemInfo.id != ItemInfo.NO_ID)) {
            // Shortcuts and folders get a fresh icon built for this cell layout after their old
            // buddy icon is detached. Other accepted types reuse the drag view's content view.
            View oldView = dragObject.getDragView().getContent();
            if (dragObject.getDragInfo() instanceof ShortcutInfo) {
                ((ShortcutInfo) dragObject.getDragInfo()).setBuddyIconView(null, null);
                oldView = mLauncher.createItemIcon(mCellLayout, itemInfo);
            } else if (dragObject.getDragInfo() instanceof FolderInfo) {
                ((FolderInfo)dragObject.getDragInfo()).setBuddyIconView(null);
                oldView = mLauncher.createItemIcon(mCellLayout, itemInfo);
            }

            // On success the item's pending state is finished only when the drag view is removed.
            // Any other outcome returns false.
            if (mCellLayout.onDropFormThumbnail(oldView)) {
                dragView.setOnRemoveCallback(new Runnable() {
                    @Override
                    public void run() {
                        itemInfo.finishPending();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDropCompleted() {
        mCellLayout.onDropCompleted();
    }

    @Override
    public void onDropStart(DragObject dragObject) {
        mCellLayout.onDropStart(dragObject);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Fits the screen into width by height. The usable height excludes the workspace's bottom cell
     * padding, the smaller ratio becomes the uniform scale, and the other axis is centred.
     * Example: content 1080x2000 into 270x400 gives ratios 0.25 and 0.2, so scale is 0.2 and
     * translateX = (270 - 216) / 2 = 27. The border view must be a ThumbnailContainerBorder or the
     * cast fails.
     */
    public void setCellLayoutThumbnail(CellScreen cellScreen, int width, int height, View thumbnailContainerBorder) {
        float scale;
        int mCellPaddingBottom;
        float padding_w_ratio, padding_h_ratio;
        mValidContentWidth = cellScreen.getWidth();
        mCellPaddingBottom = DeviceConfig.getWorkspaceCellPaddingBottom();
        mValidContentHeight = (cellScreen.getHeight() - mCellPaddingBottom);
        padding_w_ratio = width / mValidContentWidth;
        padding_h_ratio = height / mValidContentHeight;
        scale = Math.min(padding_w_ratio, padding_h_ratio);
        float translateX = 0;
        float translateY = 0;
        // When both ratios are equal this branch runs and translateX works out to 0.
        if (scale == padding_h_ratio) {
            translateX = (width - mValidContentWidth * scale) / 2;
        } else {
            translateY = (height - mValidContentHeight * scale) / 2;
        }
        setContent(cellScreen, scale, translateX, translateY, (ThumbnailContainerBorder) thumbnailContainerBorder);
    }

    public void setContent(CellScreen cellScreen, float scale, float translateX, float translateY, ThumbnailContainerBorder thumbnailContainerBorder) {
        mCellScreen = cellScreen;
        mCellLayout = mCellScreen.getCellLayout();
        mScaleX = scale;
        mScaleY = scale;
        mTranslateX = translateX;
        mTranslateY = translateY;
        mLauncher = MainApplication.getLauncher();
        mThumbnailContainerBorder = thumbnailContainerBorder;
    }

    public void setForceRebuildCache(boolean forceRebuild) {
        mForceRebuildCache = forceRebuild;
    }

    public void setIsCurrentScreen(boolean current) {
        setIsCurrentScreen(current, true);
    }

    public void setIsCurrentScreen(boolean current, boolean isAnim) {
        mThumbnailContainerBorder.setIsCurrentScreen(current, isAnim);
    }

    public void setOnDragOverScreen(boolean onDrag) {
        mThumbnailContainerBorder.setOnDragOverScreen(onDrag);
    }
}
