package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place. A drag starts with startDragging(position),
 * usually from a row's drag handle on ACTION_DOWN; while the finger moves over a neighbour row the
 * two swap and the listener hears onOrderChanged(old, new), so it can swap its data the same way.
 * Adapters supply stable ids (see StableArrayAdapter).
 */
public class DynamicListView extends ListView {

    private RearrangeListener mRearrangeListener;
    private int mDragPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRearrangeListener(RearrangeListener listener) {
        mRearrangeListener = listener;
    }

    public void startDragging(int position) {
        mDragPosition = position;
        if (mRearrangeListener != null) {
            mRearrangeListener.onDragStart();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != mDragPosition) {
                    // Pass row by row so that each step is one swap of neighbours.
                    int next = mDragPosition + (position > mDragPosition ? 1 : -1);
                    if (mRearrangeListener != null) {
                        mRearrangeListener.onOrderChanged(mDragPosition, next);
                    }
                    mDragPosition = next;
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                if (mRearrangeListener != null) {
                    mRearrangeListener.onDragEnd();
                }
                return true;
            default:
                return true;
        }
    }

    public interface RearrangeListener {
        void onDragStart();

        void onDragEnd();

        void onOrderChanged(int from, int to);
    }
}
