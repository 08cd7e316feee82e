/*
 * Scroll listener that raises the header's elevation in step with how far the grid has scrolled:
 * from 0 at the top up to 4dp once the grid is 16dp down, then no further. It casts the grid to
 * AllAppsRecyclerView to read the scroll offset, so it must only be added to that kind of view.
 * reset makes the header flat again.
 */
package com.miui.home.launcher.allapps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lifts the header above the grid once the grid is scrolled away from its top.
 */
public class HeaderElevationController extends RecyclerView.OnScrollListener {
    private final View mHeader;
    private final float mMaxElevation;
    private final float mScrollToElevation;
    private int mCurrentY = 0;

    public HeaderElevationController(View header) {
        mHeader = header;
        float density = header.getResources().getDisplayMetrics().density;
        mMaxElevation = 4 * density;
        mScrollToElevation = 16 * density;
    }

    public void reset() {
        mCurrentY = 0;
        onScroll(mCurrentY);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The offset is read from the view itself rather than summed from dy values.
        mCurrentY = ((AllAppsRecyclerView) recyclerView).getCurrentScrollY();
        onScroll(mCurrentY);
    }

    private void onScroll(int scrollY) {
        // At density 2, elevation reaches at most 8 px by 32 px of scroll. A scrollY of 16 gives
        // 0.5, so 4 px; a scrollY of 100 is capped at 1, so 8 px.
        float elevationPct = Math.min(scrollY, mScrollToElevation) / mScrollToElevation;
        mHeader.setElevation(mMaxElevation * elevationPct);
    }
}
