/*
 * Draws a divider drawable under every grid row except the last and reserves space for it.
 * getItemOffsets adds the divider's intrinsic height below each item that is not in the last row,
 * and onDraw paints the divider into that gap. isLastRaw decides the row from the span count of a
 * GridLayoutManager.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ShortcutGridItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ShortcutGridItemDecoration(Context context, int dividerResId) {
        // For a null context or a negative id no drawable is loaded, so nothing is drawn and every
        // offset is zero.
        if (context != null && dividerResId > -1) {
            mDivider = context.getDrawable(dividerResId);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHoriziontal(c, parent);
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private void drawHoriziontal(Canvas c, RecyclerView parent) {
        if (c == null || parent == null || mDivider == null) {
            return;
        }

        final int childCount = parent.getChildCount();
        // Without a GridLayoutManager this is 0, which makes isLastRaw return false for every
        // child.
        final int spanCount = getSpanCount(parent);
        for (int index = 0; index < childCount; index++) {
            final View child = parent.getChildAt(index);
            if (child != null && !isLastRaw(parent, parent.getChildPosition(child), spanCount,
                    parent.getLayoutManager().getItemCount())) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider spans the child's width including side margins and starts right
                // under its bottom margin.
                final int left = child.getLeft() - params.leftMargin;
                final int top = child.getBottom() + params.bottomMargin;
                final int right = child.getRight() + params.rightMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            int spanCount = getSpanCount(parent);
            int childCount = state.getItemCount();

            if (isLastRaw(parent, parent.getChildPosition(view), spanCount, childCount)) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }
        }

    }

    /**
     * Finds the index where the last row starts and tests pos against it. With 10 items and 4
     * spans the remainder 2 gives a start of 8, so 8 and 9 are last. With 8 items the remainder 0
     * gives a start of 4, covering a full last row.
     */
    private boolean isLastRaw(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Other layout managers or a zero span count always count as not last, so every item gets
        // a divider.
        if (layoutManager instanceof GridLayoutManager && spanCount != 0) {
            int remainder = childCount % spanCount;
            childCount = remainder == 0 ? childCount - spanCount : childCount - remainder;
            if (pos >= childCount) //如果是最后一行，则不需要绘制底部
                return true;

        }
        return false;
    }

}
