/*
 * Reserves room for each divider in getItemOffsets and paints the same drawable into that room in
 * onDraw, so both methods must apply the same first-row and last-row rules to stay in step.
 */
package com.miui.home.launcher;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal divider between the rows of a vertical list, and optionally above the first
 * and below the last row. A drawable without an intrinsic height, such as a colour, draws 1 px.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private boolean mShowFirstDivider;
    private boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    private int getDividerHeight() {
        // An intrinsic height of -1 or 0, as with a colour drawable, falls back to one pixel so
        // the divider still shows.
        return mDivider.getIntrinsicHeight() > 0 ? mDivider.getIntrinsicHeight() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position, so it is left without
        // divider space.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && mShowFirstDivider) {
            outRect.top = getDividerHeight();
        }
        // Every row but the last gets a bottom divider: with 5 items, positions 0 to 3 get one,
        // and position 4 only when mShowLastDivider is set.
        if (position < state.getItemCount() - 1 || mShowLastDivider) {
            outRect.bottom = getDividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = getDividerHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && mShowFirstDivider) {
                // The top divider fills the room above row 0 that outRect.top reserved.
                mDivider.setBounds(left, child.getTop() - height, right, child.getTop());
                mDivider.draw(c);
            }
            if (position < state.getItemCount() - 1 || mShowLastDivider) {
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                mDivider.draw(c);
            }
        }
    }
}
