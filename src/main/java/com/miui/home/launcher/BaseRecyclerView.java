package com.miui.home.launcher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView with a fast scroll bar beside it. The bar's height is the track the thumb moves on.
 */
public abstract class BaseRecyclerView extends RecyclerView {
    protected BaseRecyclerViewScrollBar mScrollbar;

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollBar(BaseRecyclerViewScrollBar scrollbar) {
        mScrollbar = scrollbar;
        if (mScrollbar != null) {
            mScrollbar.setUp(this);
        }
    }

    /**
     * Height of the track the thumb moves on, in pixels.
     */
    public int getAvailableScrollBarHeight() {
        if (mScrollbar != null && mScrollbar.getHeight() > 0) {
            return mScrollbar.getHeight() - mScrollbar.getPaddingTop() - mScrollbar.getPaddingBottom();
        }
        return Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * Called when the user lifts the finger from the fast scroll bar.
     */
    public void onFastScrollCompleted() {
    }
}
