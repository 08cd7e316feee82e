/*
 * Scroll view that reports scroll positions to a listener, both during touch and while the content
 * keeps moving after the finger lifts. It does not scroll on its own to bring a focused child onto
 * the screen.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private int lastScrollY;
    private OnScrollListener onScrollListener;
    /**
     * After the finger lifts, the handler polls every 5 ms. Each message compares scrollY with
     * lastScrollY and reschedules only if the value changed, so polling stops once two reads
     * match. For example, reads of 480 and then 500 reschedule, a second 500 stops. Every poll,
     * including the last one, reports to the listener.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = CustomScrollView.this.getScrollY();
            if (CustomScrollView.this.lastScrollY != scrollY) {
                CustomScrollView.this.lastScrollY = scrollY;
                CustomScrollView.this.handler.sendMessageDelayed(CustomScrollView.this.handler.obtainMessage(), 5);
            }
            if (CustomScrollView.this.onScrollListener != null) {
                CustomScrollView.this.onScrollListener.onScroll(scrollY);
            }
        }
    };

    public interface OnScrollListener {
        /**
         * The returned float is not used by this view.
         */
        float onScroll(int scrollY);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 keeps ScrollView from scrolling by itself to bring a child's rectangle onto
        // the screen.
        return 0;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The position is reported on every touch event, and lastScrollY is set here so the later
        // polling compares against it.
        if (this.onScrollListener != null) {
            this.lastScrollY = getScrollY();
            this.onScrollListener.onScroll(this.lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only a finger lift starts the polling that tracks the movement that continues
                // after the touch.
                this.handler.sendMessageDelayed(this.handler.obtainMessage(), 5);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
