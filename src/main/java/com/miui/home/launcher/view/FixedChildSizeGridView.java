/*
 * Lays children out in a grid of fixed-size cells, filling each row left to right. onMeasure
 * derives the gap between columns from the available width and sets its own height to fit every
 * row. onLayout then places each child using that gap. setColumnNum and setChildSize have to be
 * called before any child is measured, because with a column count of zero both passes would
 * divide by zero.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FixedChildSizeGridView extends FrameLayout {

    private int mColumnNum;
    private int mChildWidth;
    private int mChildHeight;
    private int mGap;

    public FixedChildSizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / mColumnNum;
            // Column index times the cell pitch; the same gap is used between rows.
            int l = i % mColumnNum * (mChildWidth + mGap);
            int t = row * (mChildHeight + mGap);
            child.layout(l, t, l + mChildWidth, t + mChildHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            if (mColumnNum == 1) {
                mGap = 0;
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Spreads the free width evenly between columns; for example, width 1000 with 4
                // columns of 200 gives (1000-800)/3 = 66, and the 2 px left over stays at the
                // right edge.
                mGap = (width - mColumnNum * mChildWidth) / (mColumnNum - 1);
            }

            // Ceiling division: 5 children in 4 columns give (5-1)/4+1 = 2 rows.
            int rowNum = (getChildCount() - 1) / mColumnNum + 1;
            int totalHeight = rowNum * mChildHeight + (rowNum - 1) * mGap;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    public void setColumnNum(int columnNum) {
        mColumnNum = Math.max(columnNum, 1);
    }

    public void setChildSize(int width, int height) {
        mChildWidth = Math.max(width, 0);
        mChildHeight = Math.max(height, 0);
    }
}
