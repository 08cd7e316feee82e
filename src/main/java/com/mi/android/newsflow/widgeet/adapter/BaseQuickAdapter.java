/*
 * Keeps the rows in mData and, when a load-more listener is set and enabled, adds one footer row
 * after the data whose type is LOADING_VIEW. Binding a row near the end marks the footer as
 * loading and posts onLoadMoreRequested to the RecyclerView. The caller must then answer with
 * loadMoreComplete, loadMoreEnd or loadMoreFail, which clear mLoading. That state lives in
 * mLoading, mNextLoadEnable and the LoadMoreView's own status, and getLoadMoreViewCount reads all
 * of them to decide whether the footer exists. A LoadMoreView must be set before load more is
 * switched on, because the footer code reads it without a null check.
 */
package com.mi.android.newsflow.widgeet.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.widgeet.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with a load-more footer row and item click
 * listeners. Subclasses bind one item to one holder in convert.
 */
public abstract class BaseQuickAdapter<T, K extends BaseQuickViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    /**
     * Row type of the load-more footer; onCreateViewHolder and onBindViewHolder treat any row of
     * this type as the footer.
     */
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    public static final int ALPHAIN = 0x00000001;
    /**
     * Length of the fade-in, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private RecyclerView mRecyclerView;
    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    /**
     * Switched by setEnableLoadMore; with it false the footer row is absent.
     */
    private boolean mLoadMoreEnable;
    /**
     * Cleared by loadMoreEnd; once it is false, autoLoadMore makes no further requests until
     * setNewData or setOnLoadMoreListener sets it again.
     */
    private boolean mNextLoadEnable;
    /**
     * True from the moment a request is posted until the caller reports its outcome; it stops
     * repeated binds from asking twice.
     */
    private boolean mLoading;
    /**
     * How close to the last row a bind must be to trigger a request: with 10 items plus the footer
     * (count 11) and a value of 1, only position 10, the footer, triggers.
     */
    private int mPreLoadNumber = 1;
    private boolean mOpenAnimationEnable;
    /**
     * Highest layout position faded in so far; -1 means none. setNewData resets it.
     */
    private int mLastAnimatedPosition = -1;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(Context context, @Nullable List<T> data) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // A null list becomes an empty ArrayList so mData is never null; a given list is kept by
        // reference, not copied.
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The reference is kept for autoLoadMore's post and for disableLoadMoreIfNotFullPage.
        recyclerView.setAdapter(this);
    }

    /**
     * This kit adds no header rows.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Returns null for out-of-range positions instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // New data starts load more over as idle, so reaching the end of the new list may request
        // again; this reads mLoadMoreView.
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
            mLoading = false;
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        // Resetting lets the rows of the new list fade in again.
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        // The inserted range starts at the old size plus headers: 5 items plus 3 new gives size 8,
        // so the range starts at 8 - 3 + 0 = 5 with count 3.
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
    }

    private int getLoadMoreViewCount() {
        // There is no footer without a listener, while load more is disabled, or while the list is
        // empty.
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        // After loadMoreEnd the footer stays only if the LoadMoreView keeps its end view, that is,
        // when isLoadEndGone is false.
        if (!mNextLoadEnable && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemCount() {
        // With 10 items and a footer this gives 0 + 10 + 1 = 11.
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        // Every position past the data rows is the footer.
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView's default, which is 0 for every row.
        return super.getItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This always builds a plain BaseQuickViewHolder and the cast to K is unchecked, so a
        // subclass whose K is a narrower holder type must override it.
        return (K) new BaseQuickViewHolder(view);
    }

    /**
     * A row type nobody supplies a layout for gets an empty row.
     */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(new View(parent.getContext()));
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW) {
            // The footer is inflated from the LoadMoreView's layout and gets no click listeners.
            return createBaseViewHolder(mLayoutInflater.inflate(mLoadMoreView.getLayoutId(), parent, false));
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at creation, so a reused holder reports
                // its current row; a holder without a position reports -1 and is skipped.
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (mOnItemClickListener != null && position >= 0) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                // Returns false, leaving the long click unconsumed, when there is no listener or
                // no valid position.
                return mOnItemLongClickListener != null && position >= 0
                        && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Every bind, the footer's included, may start a load before the row is drawn.
        autoLoadMore(position);
        if (holder.getItemViewType() == LOADING_VIEW) {
            mLoadMoreView.convert(holder);
        } else {
            convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Only rows beyond the highest position faded so far are animated, so scrolling back up
        // does not replay the fade, and the footer never fades.
        if (mOpenAnimationEnable && holder.getItemViewType() != LOADING_VIEW
                && holder.getLayoutPosition() > mLastAnimatedPosition) {
            mLastAnimatedPosition = holder.getLayoutPosition();
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * Type 1 (ALPHAIN) fades each row in the first time it shows.
     */
    public void openLoadAnimation(int animationType) {
        // Any other value turns the fade off.
        mOpenAnimationEnable = animationType == ALPHAIN;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = requestLoadMoreListener;
        mLoadMoreEnable = true;
        mNextLoadEnable = true;
        mLoading = false;
        // A RecyclerView already set by bindToRecyclerView takes precedence over the argument.
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    public void setPreLoadNumber(int preLoadNumber) {
        // Values of 1 or less are ignored and the previous value is kept.
        if (preLoadNumber > 1) {
            mPreLoadNumber = preLoadNumber;
        }
    }

    public void setEnableLoadMore(boolean enable) {
        // The footer count is compared before and after the switch so RecyclerView gets exactly
        // one insert or remove, and no notification when the count is unchanged.
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (oldCount == 0 && newCount == 1) {
            // A newly shown footer starts idle so autoLoadMore can fire again.
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /**
     * Load more stays off while every row fits on the screen.
     */
    public void disableLoadMoreIfNotFullPage() {
        // This needs a bound RecyclerView with a LinearLayoutManager and should run after layout.
        // With 5 items and position 4 as the last fully visible row, 4 + 1 < 5 is false, so load
        // more is switched off. Before layout the position is -1, which leaves load more on
        // whenever there is data.
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        setEnableLoadMore(manager.findLastCompletelyVisibleItemPosition() + 1 < mData.size());
    }

    private void autoLoadMore(int position) {
        // With count 11 and mPreLoadNumber 3, binds at positions 8, 9 and 10 qualify. The mLoading
        // flag and the status check keep the request from being sent again while one is pending or
        // has failed.
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - mPreLoadNumber
                || mLoading || !mNextLoadEnable
                || mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        mLoading = true;
        // Posting runs the listener after the current layout pass rather than inside
        // onBindViewHolder, where notifying adapter changes is not allowed.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRequestLoadMoreListener.onLoadMoreRequested();
            }
        });
    }

    public void loadMoreComplete() {
        // Does nothing while no footer row exists.
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        // Redraws the footer in its idle state, ready to fire on the next bind near the end.
        notifyItemChanged(getLoadMoreViewPosition());
    }

    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        // With the default isLoadEndGone of true, getLoadMoreViewCount now returns 0, so the row
        // is removed rather than redrawn.
        if (mLoadMoreView.isLoadEndGone()) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoading = false;
        // mNextLoadEnable stays true, but autoLoadMore only fires from STATUS_DEFAULT, so there is
        // no automatic retry until setNewData, loadMoreComplete or a re-enabled footer resets the
        // status.
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Called on the main thread through RecyclerView.post each time the end is reached while idle;
     * answer with loadMoreComplete, loadMoreEnd or loadMoreFail.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
