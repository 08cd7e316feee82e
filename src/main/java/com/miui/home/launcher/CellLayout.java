package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One home screen's grid: children sit in cells given by their ItemInfo.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private final int mCountY;
    private long mScreenId = -1;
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
        if (info.cellX < 0 || info.cellY < 0 || info.cellX + info.spanX > mCountX || info.cellY + info.spanY > mCountY) {
            return false;
        }
        LayoutParams lp = new LayoutParams();
        lp.cellX = info.cellX;
        lp.cellY = info.cellY;
        lp.cellHSpan = info.spanX;
        lp.cellVSpan = info.spanY;
        addView(child, lp);
        markCells(lp, true);
        return true;
    }

    @Override
    public void removeView(View view) {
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
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        int cellHeight = (height - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = cellWidth * lp.cellHSpan;
            int h = cellHeight * lp.cellVSpan;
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
}
