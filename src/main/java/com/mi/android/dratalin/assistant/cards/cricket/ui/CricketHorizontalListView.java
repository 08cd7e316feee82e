package com.mi.android.dratalin.assistant.cards.cricket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Custom Horizontal list view introduced so as to enable the nested scrolling,
 * i.e. a vertical list with horizontal list as items of the list.
 */

public class CricketHorizontalListView extends FrameLayout {

    /**
     * Touch slop in pixels, already scaled for screen density.
     */
    private int mTouchSlop;
    private float mTouchX;
    private float mTouchY;
    public static final float RATE_MOVE = 0.3f;

    public CricketHorizontalListView(Context context) {
        this(context, null);
    }

    public CricketHorizontalListView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mTouchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Deltas are measured from the last DOWN position. On DOWN itself they hold stale values,
        // but they are not used.
        float deltaX = Math.abs(this.mTouchX - event.getX());
        float deltaY = Math.abs(this.mTouchY - event.getY());
        switch (event.getAction()) {
            default:
                break;
            // The view claims the gesture at once so the vertical parent cannot steal it. UP and
            // CANCEL fall to default.
            case MotionEvent.ACTION_DOWN:
                this.mTouchX = event.getX();
                this.mTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Example: with a slop of 16, deltaX 10 and deltaY 30, 26 < 30 and 3 < 30 both hold,
            // so the parent may intercept.
            case MotionEvent.ACTION_MOVE:
                // Let the parent take over only when the move is clearly vertical
                if (deltaX + this.mTouchSlop < deltaY && RATE_MOVE * deltaX < deltaY)
                    getParent().requestDisallowInterceptTouchEvent(false);
                else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
        }
        return super.dispatchTouchEvent(event);
    }

    public void scrollToTop() {
    }
}
