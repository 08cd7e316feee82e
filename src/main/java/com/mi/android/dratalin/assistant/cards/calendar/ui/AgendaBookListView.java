package com.mi.android.dratalin.assistant.cards.calendar.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that adds one child view per adapter item.
 */
public class AgendaBookListView extends LinearLayout {

    private Adapter mAdapter;
    private AdapterDataSetObserver mDataSetObserver;

    public AgendaBookListView(Context context) {
        this(context, null);
    }

    public AgendaBookListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaBookListView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Any data change rebuilds all children from scratch.
     */
    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            reBindView();
        }
    }

    /**
     * Passes the existing child at each index as convertView and adds a view only where none
     * exists yet. A view returned for an existing position is not re-added, so the adapter has to
     * update convertView in place. Children past the adapter's count are removed. A null adapter
     * clears all children.
     */
    public void bindView() {
        if (mAdapter == null) {
            removeAllViews();
        } else {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View convertView = getChildAt(i);
                View itemView = mAdapter.getView(i, convertView, this);
                if (convertView == null) {
                    addView(itemView, itemView.getLayoutParams());
                }
            }
            if (getChildCount() > mAdapter.getCount()) {
                removeViews(mAdapter.getCount(), getChildCount() - mAdapter.getCount());
            }
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Requires a non-null adapter.
     */
    public void reBindView() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View itemView = mAdapter.getView(i, null, this);
            addView(itemView, itemView.getLayoutParams());
        }
    }

    /**
     * The old observer is unregistered before the swap, so the previous adapter can no longer
     * trigger rebuilds here.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        bindView();

        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }
}
