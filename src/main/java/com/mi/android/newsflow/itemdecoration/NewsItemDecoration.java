/*
 * Draws a horizontal divider drawable under each decorated item of a RecyclerView. getItemOffsets
 * reserves the divider's intrinsic height below the item, and onDraw paints the divider inside
 * that strip. The divider is inset by the drawable's own left and right padding.
 */
package com.mi.android.newsflow.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mi.android.newsflow.R;

public class NewsItemDecoration extends BaseItemDecoration {
    private Drawable mDivider;
    private final Rect mBounds = new Rect();
    private int mDividerPaddingLeft;
    private int mDividerPaddingRight;

    public NewsItemDecoration(Context context, DecorationShowCallback callback) {
        super(context, callback);
        setDividerResId(R.drawable.nf_deco_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldShowDecoration(parent, view)) {
            // The offset must match the height drawn in onDraw, so both use getIntrinsicHeight.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        canvas.save();
        final int left = mDividerPaddingLeft;
        // The right edge is measured from the parent's width: a width of 1080 and a right padding
        // of 32 give 1048.
        final int right = parent.getWidth() - mDividerPaddingRight;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (shouldShowDecoration(parent, i)) {
                final View child = parent.getChildAt(i);
                // These bounds include the item offsets, so their bottom is the bottom of the
                // reserved strip. Adding translationY lets the divider follow items while they
                // animate.
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Replaces the divider and rereads its padding. The constructor calls this with the default
     * divider, so mDivider is set before any layout pass.
     */
    public void setDividerResId(int resId) {
        mDivider = AppCompatResources.getDrawable(mContext, resId);
        Rect rect = new Rect();
        mDivider.getPadding(rect);
        mDividerPaddingLeft = rect.left;
        mDividerPaddingRight = rect.right;
    }
}
