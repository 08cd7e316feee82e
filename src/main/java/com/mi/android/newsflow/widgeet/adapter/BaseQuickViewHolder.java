/*
 * Holder used by BaseQuickAdapter: every lookup goes through getView, which remembers each found
 * child by id in a SparseArray so later binds of the same holder skip findViewById, and the
 * setters return the holder so calls can chain.
 */
package com.mi.android.newsflow.widgeet.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * ViewHolder that caches the child views it has looked up by id.
 */
public class BaseQuickViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseQuickViewHolder(View view) {
        super(view);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An id with no matching child is stored as null, which reads as a miss, so the search
            // repeats on the next call.
            mViews.put(viewId, view);
        }
        return view;
    }

    public BaseQuickViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    public BaseQuickViewHolder setTextColor(int viewId, int textColor) {
        ((TextView) getView(viewId)).setTextColor(textColor);
        return this;
    }
}
