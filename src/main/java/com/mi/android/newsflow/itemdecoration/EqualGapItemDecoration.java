/*
 * Sets item offsets for a staggered grid so that the outer edges and the gaps between columns come
 * out the same width. Full-span items get no offsets. The first and last columns get the whole
 * spacing on their outer side and half of it on the inner side. setSpanCount and setSpacing must
 * be called before layout, because both default to 0.
 */
package com.mi.android.newsflow.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class EqualGapItemDecoration extends BaseItemDecoration {
    private int mSpanCount;
    private int mSpacing;

    public EqualGapItemDecoration(Context context, DecorationShowCallback callback) {
        super(context, callback);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views laid out by another layout manager, or vetoed by the callback, keep the offsets
        // that RecyclerView passed in.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (shouldShowDecoration(parent, view)) {

                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int position = layoutParams.getViewLayoutPosition();

                if (layoutParams.isFullSpan()) {   /* left = right = top = bottom = 0, 间距紧逼在一起 */
                    outRect.set(0, 0, 0, 0);
                } else {
                    /* 获得子 view 的偏移方向, 0-第一列, mSpanCount-1-最后一列 */
                    int spanIndex = layoutParams.getSpanIndex();

                    int itemCount = parent.getAdapter().getItemCount();

                    boolean isFirstColumn = (spanIndex == 0);
                    boolean isLastColumn = (spanIndex == mSpanCount-1);
                    // every item gets the full top spacing; only the last row adds a bottom gap
                    boolean isTopLine = (spanIndex < mSpanCount);
                    // With 10 items and 2 columns, positions 8 and 9 get a bottom gap.
                    boolean isBottomLine = (position >= itemCount - mSpanCount);

                    // With spacing 20 and two columns, column 0 gets left 20 and right 10, and
                    // column 1 gets left 10 and right 20, so the middle gap is 10+10 = 20. Odd
                    // spacing rounds down: 15 gives a middle gap of 14.
                    int offsetSpacing = (mSpacing / 2);
                    int left = isFirstColumn ? mSpacing : offsetSpacing;
                    int right = isLastColumn ? mSpacing : offsetSpacing;
                    int top = isTopLine ? mSpacing : offsetSpacing;
                    int bottom = isBottomLine ? mSpacing : 0;

                    outRect.set(left, top, right, bottom);
                }
            }
        }
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
    }

}
