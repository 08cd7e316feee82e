/*
 * Draws a rounded highlight behind whichever child of the RecyclerView has focus. The caller must
 * set the listener from getFocusListener on each item view. That listener records the focused view
 * and invalidates the list, and onDraw paints the highlight only while that view is still a direct
 * child of the list being drawn.
 */
package com.miui.home.launcher.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a highlight behind the grid item that has key focus.
 */
public class FocusedItemDecorator extends RecyclerView.ItemDecoration {
    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mFocusedView;

    private final View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mFocusedView = v;
            } else if (mFocusedView == v) {
                mFocusedView = null;
            }
            mRecyclerView.invalidate();
        }
    };

    public FocusedItemDecorator(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        mRecyclerView = recyclerView;
        mPaint.setColor(0x33000000);
    }

    public View.OnFocusChangeListener getFocusListener() {
        return mFocusListener;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A view that is no longer attached to this list would still report its old bounds, so it
        // is ignored.
        if (mFocusedView != null && mFocusedView.getParent() == parent) {
            // The corner radius is 8 dp; at density 2.0 that is 16 px.
            float radius = 8 * parent.getResources().getDisplayMetrics().density;
            c.drawRoundRect(mFocusedView.getLeft(), mFocusedView.getTop(), mFocusedView.getRight(), mFocusedView.getBottom(), radius, radius, mPaint);
        }
    }
}
