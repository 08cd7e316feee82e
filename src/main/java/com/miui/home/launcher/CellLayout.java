/*
 * Lays out one home screen as a grid of mCountX by mCountY cells taken from DeviceConfig. It keeps
 * mOccupied in step with the children: addItemView marks an item's cells, removeView frees them,
 * and the free-space searches read that map. onMeasure turns cells into pixel offsets, mirrored in
 * right-to-left layouts, and onLayout places the children there. The edit-mode part shades a
 * target cell in thumbnails, shows or hides the shared no-space toast, and saves moved items
 * through the content resolver.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.widget.NoSpaceToast;

/**
 * One home screen's grid: children sit in cells given by their ItemInfo.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private final int mCountY;
    private long mScreenId = -1;
    /**
     * Indexed as [column][row]; a cell is true where any child's span covers it.
     */
    private final boolean[][] mOccupied;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public int x;
        public int y;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountX = DeviceConfig.getCellCountX();
        mCountY = DeviceConfig.getCellCountY();
        mOccupied = new boolean[mCountX][mCountY];
    }

    public long getScreenId() {
        return mScreenId;
    }

    void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    /**
     * Adds the item's view at the item's cell; false when the cell is outside the grid.
     */
    boolean addItemView(View child, ItemInfo info) {
        // Rejects any span that leaves the grid: in a 4-column grid, cellX 3 with spanX 2 ends at
        // 5, which is past 4. This check is what keeps markCells inside mOccupied.
        if (info.cellX < 0 || info.cellY < 0 || info.cellX + info.spanX > mCountX || info.cellY + info.spanY > mCountY) {
            return false;
        }
        LayoutParams lp = new LayoutParams();
        lp.cellX = info.cellX;
        lp.cellY = info.cellY;
        lp.cellHSpan = info.spanX;
        lp.cellVSpan = info.spanY;
        addView(child, lp);
        // Marks the cells after addView so the map matches the children. Overlap with existing
        // items is not checked here, so callers test isRegionEmpty first.
        markCells(lp, true);
        return true;
    }

    @Override
    public void removeView(View view) {
        // Only removal through this method frees cells; the check skips children that were added
        // with other params.
        if (view.getLayoutParams() instanceof LayoutParams) {
            markCells((LayoutParams) view.getLayoutParams(), false);
        }
        super.removeView(view);
    }

    private void markCells(LayoutParams lp, boolean occupied) {
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan; y++) {
                mOccupied[x][y] = occupied;
            }
        }
    }

    public boolean isEmpty() {
        return getEmptyCellsNum() == mCountX * mCountY;
    }

    public int getEmptyCellsNum() {
        int count = 0;
        for (int x = 0; x < mCountX; x++) {
            for (int y = 0; y < mCountY; y++) {
                if (!mOccupied[x][y]) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops the remainder: 1082 px across 4 columns gives 270 each, with 2 px
        // left unused on the right.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = cellWidth * lp.cellHSpan;
            int h = cellHeight * lp.cellVSpan;
            // In RTL the column is mirrored: with 4 columns, cellX 0 with span 2 starts at visual
            // column 2.
            int cellX = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? mCountX - lp.cellX - lp.cellHSpan : lp.cellX;
            lp.x = getPaddingLeft() + cellX * cellWidth;
            lp.y = getPaddingTop() + lp.cellY * cellHeight;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // edit mode: drops from screen thumbnails, the "no space" toast, filling gaps
    private int[] mDropTargetCell;
    /**
     * The thumbnail view sets this while it draws this layout, and only then does dispatchDraw
     * shade mDropTargetCell.
     */
    private boolean mDrawingInThumbnailView;
    /**
     * Records whether this layout has shown the shared no-space toast, so it only hides a toast it
     * showed.
     */
    private boolean mToasted;
    private final Paint mDropHintPaint = new Paint();

    boolean isRegionEmpty(int cellX, int cellY, int spanX, int spanY) {
        // A region that would leave the grid counts as occupied, so callers can pass any cell
        // without a range check.
        if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (mOccupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first free place, row by row, for an item of that size; null when there is none.
     */
    int[] findEmptyCell(int spanX, int spanY) {
        // Scans rows top to bottom and columns left to right, so a 2x2 item in an empty grid gets
        // {0, 0}; the fit nearest the top wins.
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                if (isRegionEmpty(x, y, spanX, spanY)) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * The free cell at a point of this layout, if an item of that size fits there.
     */
    int[] findCellAt(int x, int y, int spanX, int spanY) {
        // max(1, …) avoids division by zero before the first layout, when the width is still 0.
        int cellWidth = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / mCountX);
        int cellHeight = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mCountY);
        int cellX = (x - getPaddingLeft()) / cellWidth;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // Mirrors to the item's leftmost column in grid terms: with 4 columns, a 1-wide item
            // under a touch in the leftmost visual column gets cellX 3.
            cellX = mCountX - cellX - spanX;
        }
        int cellY = (y - getPaddingTop()) / cellHeight;
        return isRegionEmpty(cellX, cellY, spanX, spanY) ? new int[]{cellX, cellY} : null;
    }

    /**
     * Whether the cells still free can hold the items not yet dropped.
     */
    public boolean isSpaceEnough(DragObject dragObject) {
        int needed = 0;
        // Counts only the items not yet dropped: with 5 dragged and 2 remaining, i runs over 3 and
        // 4.
        for (int i = dragObject.getDraggingSize() - dragObject.getRemainedDraggingSize(); i < dragObject.getDraggingSize(); i++) {
            needed += dragObject.getDragInfo(i).spanX * dragObject.getDragInfo(i).spanY;
        }
        // Compares cell totals only, so it does not tell whether a multi-cell item's shape fits
        // the free cells.
        return needed <= getEmptyCellsNum();
    }

    public int[] findDropTargetPosition(DragObject dragObject) {
        ItemInfo info = dragObject.getDragInfo();
        // Uses the current item's size. The result is kept for dispatchDraw, and it is null when
        // nothing fits, which clears the hint.
        mDropTargetCell = findEmptyCell(info.spanX, info.spanY);
        invalidate();
        return mDropTargetCell;
    }

    public void showNoSpaceToast(DragObject dragObject, boolean show) {
        NoSpaceToast toast = Launcher.getLauncher(getContext()).getNoSpaceToast();
        if (show) {
            toast.move(dragObject.getDragView());
            toast.show(true);
        } else if (mToasted) {
            toast.show(false);
        }
        mToasted = show;
    }

    /**
     * Only the screen last dragged over keeps its toast.
     */
    public void clearOthersToasted() {
        Workspace workspace = Launcher.getLauncher(getContext()).getWorkspace();
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            if (workspace.getCellLayout(i) != this) {
                // Clearing the flag stops another layout from later hiding the toast this one now
                // owns.
                workspace.getCellLayout(i).mToasted = false;
            }
        }
    }

    public void clearCellBackground() {
        mDropTargetCell = null;
        invalidate();
    }

    public void setIsDrawingInThumbnailView(boolean drawing) {
        mDrawingInThumbnailView = drawing;
    }

    /**
     * In a thumbnail, the cell a drop would take is shaded.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawingInThumbnailView && mDropTargetCell != null) {
            LayoutParams lp = new LayoutParams();
            setupLayoutParam(mDropTargetCell[0], mDropTargetCell[1], null, true, lp);
            // Draws translucent white. The hint covers one cell whatever the item's span, because
            // setupLayoutParam is given a null info.
            mDropHintPaint.setColor(0x66FFFFFF);
            int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / mCountX;
            int h = (getHeight() - getPaddingTop() - getPaddingBottom()) / mCountY;
            canvas.drawRect(lp.x, lp.y, lp.x + w, lp.y + h, mDropHintPaint);
        }
    }

    /**
     * Where a child at that cell sits; info gives its span when not null.
     */
    public void setupLayoutParam(int column, int row, ItemInfo info, boolean checkRtl, LayoutParams lp) {
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / mCountX;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mCountY;
        lp.cellX = column;
        lp.cellY = row;
        lp.cellHSpan = info != null ? info.spanX : 1;
        lp.cellVSpan = info != null ? info.spanY : 1;
        int x = checkRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL ? mCountX - column - lp.cellHSpan : column;
        lp.x = getPaddingLeft() + x * cellWidth;
        lp.y = getPaddingTop() + row * cellHeight;
    }

    /**
     * Puts an item dropped on this screen's thumbnail at the cell it was given and saves its place.
     */
    public boolean onDropFormThumbnail(View view) {
        // The view's tag must be an ItemInfo whose cellX, cellY and spans already name the target
        // cell.
        ItemInfo info = (ItemInfo) view.getTag();
        // This is set before the fit check, so info keeps the desktop container even when false is
        // returned and nothing is saved.
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        if (!addItemView(view, info)) {
            return false;
        }
        updateItemInDatabase(info);
        return true;
    }

    void updateItemInDatabase(ItemInfo info) {
        ContentValues values = new ContentValues();
        info.onAddToDatabase(values);
        getContext().getContentResolver().update(LauncherSettings.Favorites.getContentUri(info.id), values, null, null);
    }

    public void onDropStart(DragObject dragObject) {
        showNoSpaceToast(dragObject, false);
    }

    public void onDropCompleted() {
        clearCellBackground();
    }

    /**
     * Closes the gap an item left at its cell: the 1x1 items after it, row by row, each move one
     * place back.
     */
    void fillEmpty(ItemInfo removed) {
        // Positions are counted row by row. With 4 columns, an item removed at (1, 2) leaves gap
        // 9, so the item at position 10, cell (2, 2), moves to (1, 2) first.
        int gap = removed.cellY * mCountX + removed.cellX;
        for (int pos = gap + 1; pos < mCountX * mCountY; pos++) {
            View child = getChildAt(pos % mCountX, pos / mCountX);
            // Skips empty cells and cells covered only by a larger item's span, since getChildAt
            // matches top-left cells; the gap stays where it was.
            if (child == null || !(child.getTag() instanceof ItemInfo)) {
                continue;
            }
            ItemInfo info = (ItemInfo) child.getTag();
            // Stops at the first multi-cell item, or when the gap cell is not free, so the removed
            // item must already be gone before this is called.
            if (info.spanX != 1 || info.spanY != 1 || !isRegionEmpty(gap % mCountX, gap / mCountX, 1, 1)) {
                break;
            }
            // Removing first frees the old cell so addItemView can mark the new one, and each move
            // is saved straight away.
            removeView(child);
            info.cellX = gap % mCountX;
            info.cellY = gap / mCountX;
            addItemView(child, info);
            updateItemInDatabase(info);
            gap = pos;
        }
    }

    /**
     * Finds the child whose top-left cell is (cellX, cellY); a cell inside a larger item's span
     * returns null.
     */
    View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (lp.cellX == cellX && lp.cellY == cellY) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
