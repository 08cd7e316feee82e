/*
 * Base class for RecyclerView decorations that lets a callback decide, per adapter position,
 * whether an item gets its decoration. Subclasses call shouldShowDecoration before they offset or
 * draw. When no callback is set, or after destroy has cleared it, every item is decorated.
 */
package com.mi.android.newsflow.itemdecoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {

    protected Context mContext;
    private DecorationShowCallback mCallBack;

    public interface DecorationShowCallback{
        boolean shouldShowDecoration(int position);
    }

    public BaseItemDecoration(Context context, DecorationShowCallback callback) {
        mContext = context;
        mCallBack = callback;
    }

    public void destroy() {
        mCallBack = null;
    }

    /**
     * Looks up the attached child by its layout index, not by its adapter position, and then uses
     * the view-based check.
     */
    boolean shouldShowDecoration(RecyclerView parent, int index) {
        return shouldShowDecoration(parent, parent.getChildAt(index));
    }

    boolean shouldShowDecoration(RecyclerView parent, View child) {
        if (parent == null || mCallBack == null) {
            return true;
        }
        // A view that is being removed may map to RecyclerView.NO_POSITION (-1), and that value
        // reaches the callback unchanged.
        return mCallBack.shouldShowDecoration(parent.getChildAdapterPosition(child));
    }
}
