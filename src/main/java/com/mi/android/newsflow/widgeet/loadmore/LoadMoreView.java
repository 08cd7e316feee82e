package com.mi.android.newsflow.widgeet.loadmore;

import android.view.View;

import com.mi.android.newsflow.widgeet.adapter.BaseQuickViewHolder;

/**
 * Footer row of a list that loads more: shows its loading, fail or end view by status.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public void convert(BaseQuickViewHolder holder) {
        holder.getView(getLoadingViewId()).setVisibility(mLoadMoreStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        holder.getView(getLoadFailViewId()).setVisibility(mLoadMoreStatus == STATUS_FAIL ? View.VISIBLE : View.GONE);
        holder.getView(getLoadEndViewId()).setVisibility(
                mLoadMoreStatus == STATUS_END && !isLoadEndGone() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the footer leaves the list once everything is loaded.
     */
    public boolean isLoadEndGone() {
        return true;
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
