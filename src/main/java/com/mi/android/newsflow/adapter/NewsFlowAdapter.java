/*
 * Binds a list of NewsFlowItem rows to feed view holders in a RecyclerView, keeps a refresh row at
 * the top of the list, adds a load-more footer, and reports which news rows the user has seen. The
 * adapter registers itself as its own click, long-click and child-click handler and passes each
 * event to listeners set from outside, routing refresh rows, ad rows and news rows differently.
 * Exposure reporting starts 300 ms after setNewData through one reused Runnable, which removeNews
 * cancels; notifyExpose marks the visible items it reports. Holders come from FeedViewFactory, and
 * the recycled-view pool size is set once per view type.
 */
package com.mi.android.newsflow.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.bean.BaseFlowItem;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.holder.BaseFeedViewHolder;
import com.mi.android.newsflow.holder.FeedViewFactory;
import com.mi.android.newsflow.holder.NewsFeedViewHolder;
import com.mi.android.newsflow.presenter.NewsActionBar;
import com.mi.android.newsflow.presenter.NewsActionBarPresenter;
import com.mi.android.newsflow.widgeet.BaseMultiItemQuickAdapter;
import com.mi.android.newsflow.widgeet.adapter.BaseQuickAdapter;
import com.mi.android.newsflow.widgeet.loadmore.NewsLoadMoreView;

import java.util.List;

/**
 * Exposure state lives on each NewsFlowItem's isExposed flag, so replacing the data with new item
 * objects makes them reportable again.
 */
public class NewsFlowAdapter extends BaseMultiItemQuickAdapter<NewsFlowItem, BaseFeedViewHolder>
        implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.OnItemChildClickListener {

    private static final String TAG = "NewsFlowAdapter";

    private static final int FIRST_ITEM_INDEX = 0;

    /**
     * Built from the action-bar view passed to the constructor.
     */
    private NewsActionBarPresenter mNewsActionBarPresenter;
    private NewsLoadMoreView mLoadMoreView;
    private OnNewsFlowItemClickListener mOnNewsFlowItemClickListener;
    private OnNewsFlowItemChildClickListener mOnNewsFlowItemChildClickListener;

    // if true, will block RefreshPullItem adding to NewsList
    private boolean mBlockAddRefreshItem;
    private boolean mIsNightMode = false;
    /**
     * Kept as a single instance so that cancelExposeRunnable can remove the exact callback that
     * setNewData posted.
     */
    private Runnable mExposeReportRunnable;
    private NewsItemExposeListener mNewsExposeListener;
    /**
     * Records the view types whose pool size has already been set, keyed by view type.
     */
    private SparseBooleanArray mPoolSizeSet = new SparseBooleanArray();

    /**
     * The adapter registers itself as the handler for all three click types, so outside code must
     * use setOnNewsFlowItemClickListener and setOnNewsFlowItemChildClickListener to get events.
     */
    public NewsFlowAdapter(Context context, List<NewsFlowItem> data, NewsActionBar.View newsActionBarView) {
        super(context, data);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setOnItemChildClickListener(this);
        mLoadMoreView = new NewsLoadMoreView(context);
        setLoadMoreView(mLoadMoreView);

        mNewsActionBarPresenter = new NewsActionBarPresenter(context, newsActionBarView);
    }

    /**
     * Does nothing if no runnable was ever created or the adapter is not attached to a
     * RecyclerView.
     */
    private void cancelExposeRunnable() {
        if (mExposeReportRunnable != null && getRecyclerView() != null) {
            getRecyclerView().removeCallbacks(mExposeReportRunnable);
        }
    }

    private Runnable getDelayExposeRunnable() {
        if (mExposeReportRunnable == null) {
            mExposeReportRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyExpose(getRecyclerView());
                }
            };
        }
        return mExposeReportRunnable;
    }

    /**
     * Data index 0 sits after any header rows; with 2 headers this returns adapter position 2.
     */
    private int getFirstItemIndex() {
        return FIRST_ITEM_INDEX + getHeaderLayoutCount();
    }

    /**
     * Every type that isValidType accepts gets a pool of 10 recycled holders. Any other type gets
     * 0, so its holders are not kept for reuse.
     */
    private static int getPoolSizeByType(int type) {
        //default pool size is 5
        // limit pool size no more than 10
        if (BaseFlowItem.FlowItemType.isValidType(type)) {
            return 10;
        }
        return 0;
    }

    private void notifyAllVisibleViewHolder(int adapterPos) {
    }

    /**
     * Moves an existing refresh row to index 0, or creates one there. It does nothing when blocked
     * or when the list is empty, and it does not notify the RecyclerView, so the caller must.
     */
    void addRefreshItem() {
        if (!mBlockAddRefreshItem) {
            List<NewsFlowItem> data = getData();
            if (data.size() == 0) return;
            NewsFlowItem refreshItem = null;
            // -100 is the layout of the refresh pull item
            for (NewsFlowItem item : data) {
                if (item.layout == BaseFlowItem.FlowItemType.LAYOUT_REFRESH) {
                    refreshItem = item;
                    // Removing while iterating is followed at once by break, so the iterator is
                    // not advanced after the list has changed.
                    data.remove(item);
                    break;
                }
            }
            if (refreshItem == null) {
                refreshItem = new NewsFlowItem(BaseFlowItem.FlowItemType.LAYOUT_REFRESH);
            }
            data.add(0, refreshItem);
        }
    }

    @Override
    protected void convert(BaseFeedViewHolder helper, NewsFlowItem item) {
        // The night-mode flag is passed on each bind, which is why updateNightMode rebinds every
        // row.
        helper.convert(item, mIsNightMode);
    }

    /**
     * Returns null for a null holder or for any holder that is not a BaseFeedViewHolder.
     */
    int[] getExtraPadding(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            if (viewHolder instanceof BaseFeedViewHolder) {
                return ((BaseFeedViewHolder) viewHolder).getExtraPadding();
            }
        }
        return null;
    }

    public OnNewsFlowItemChildClickListener getOnNewsFlowItemChildClickListener() {
        return mOnNewsFlowItemChildClickListener;
    }

    public OnNewsFlowItemClickListener getOnNewsFlowItemClickListener() {
        return mOnNewsFlowItemClickListener;
    }

    /**
     * Checks only the data list, so header and footer rows are not counted.
     */
    public boolean isNewsItemEmpty() {
        return this.mData.isEmpty();
    }

    /**
     * Each item is reported at most once, because isExposed is set before the listener runs.
     * Partially visible rows count too. A position outside mData, including a holder with no
     * adapter position, is skipped.
     */
    public void notifyExpose(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager; visible positions are layout positions, and
        // each one is mapped to its holder's adapter position before indexing the data.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder instanceof NewsFeedViewHolder) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // Header rows come before the data in adapter positions; with 1 header, adapter
                // position 3 maps to mData index 2.
                int newsItemPosition = adapterPosition - getHeaderLayoutCount();
                if (newsItemPosition < 0 || newsItemPosition >= this.mData.size()) {
                    continue;
                }
                NewsFlowItem item = this.mData.get(newsItemPosition);
                if (item != null && !item.isExposed) {
                    item.isExposed = true;
                    if (mNewsExposeListener != null) {
                        mNewsExposeListener.onNewsExpose(item, newsItemPosition);
                    }
                }
            }
        }
    }

    @Override
    protected BaseFeedViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseFeedViewHolder viewHolder = FeedViewFactory
                .createHolder(parent, viewType, mLayoutInflater);
        // getRecyclerView() is used without a null check because holders are only created once the
        // adapter is attached.
        setPoolSize(getRecyclerView().getRecycledViewPool(), viewType);
        // When FeedViewFactory returns null for a view type, the base adapter builds the holder
        // instead.
        return viewHolder == null
                ? super.onCreateDefViewHolder(parent, viewType) : viewHolder;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Casts the adapter argument rather than using this, so the adapter firing the event must
        // be a NewsFlowAdapter.
        OnNewsFlowItemChildClickListener listener = ((NewsFlowAdapter) adapter)
                .getOnNewsFlowItemChildClickListener();
        if (listener != null) {
            listener.onItemChildClick(adapter, view, position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Log.d(TAG, "onItemClick, position: " + position);
        int itemViewType = adapter.getItemViewType(position);
        OnNewsFlowItemClickListener listener = ((NewsFlowAdapter) adapter)
                .getOnNewsFlowItemClickListener();
        // Refresh rows go to onRefreshItemClick, ad rows are dropped, and every other row goes to
        // onItemClick. onVideoFlowItemClicked runs after all three cases.
        if (BaseFlowItem.FlowItemType.isRefreshType(itemViewType)) {
            if (listener != null) {
                listener.onRefreshItemClick();
            }
        } else if (BaseFlowItem.FlowItemType.isAdType(itemViewType)) {
            // ad item clicks are not passed on
        } else {
            // handle news flow item click
            if (listener != null) {
                listener.onItemClick(adapter, view, position);
            }
        }
        ((NewsFlowAdapter) adapter).onVideoFlowItemClicked(position);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Log.d(TAG, "onItemLongClick, position: " + position);
        // Returning true consumes the long press, so no further handling runs after the log.
        return true;
    }

    void onScrollStateChanged(int newState, RecyclerView.ViewHolder holder) {
        if (holder != null) {
            if (holder instanceof BaseFeedViewHolder) {
                ((BaseFeedViewHolder) holder).onScrollStateChanged(newState);
            }
        }
    }

    public void onUiUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            notifyAllVisibleViewHolder(-1);
        }
    }

    public void onVideoFlowItemClicked(int position) {
        notifyAllVisibleViewHolder(position);
    }

    /**
     * Cancels a pending first-page exposure report before clearing, so the runnable cannot read a
     * list that has been emptied.
     */
    public void removeNews() {
        cancelExposeRunnable();
        if (this.mData != null) {
            this.mData.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * When true, addRefreshItem leaves the list unchanged.
     */
    void setBlockAddRefreshItem(boolean blockAddRefreshItem) {
        mBlockAddRefreshItem = blockAddRefreshItem;
    }

    @Override
    public void setNewData(@Nullable List<NewsFlowItem> data) {
        super.setNewData(data);
        // trigger first page expose
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Waits 300 ms so the first page has been laid out and findFirstVisibleItemPosition
            // and findLastVisibleItemPosition return real rows. Calling again before it runs posts
            // the same runnable again.
            recyclerView.postDelayed(getDelayExposeRunnable(), 300);
        }
    }

    public void setNewsItemExposeListener(NewsItemExposeListener newsExposeListener) {
        mNewsExposeListener = newsExposeListener;
    }

    public void setOnNewsFlowItemChildClickListener(
            OnNewsFlowItemChildClickListener onNewsFlowItemChildClickListener) {
        mOnNewsFlowItemChildClickListener = onNewsFlowItemChildClickListener;
    }

    public void setOnNewsFlowItemClickListener(OnNewsFlowItemClickListener onNewsFlowItemClickListener) {
        mOnNewsFlowItemClickListener = onNewsFlowItemClickListener;
    }

    /**
     * Only the first call for a given type sets the pool limit; later calls for that type, even
     * with another pool, do nothing.
     */
    public void setPoolSize(RecyclerView.RecycledViewPool pool, int type) {
        // set the pool size of each view type only once
        if (!mPoolSizeSet.get(type, false)) {
            mPoolSizeSet.put(type, true);
            int size = getPoolSizeByType(type);
            pool.setMaxRecycledViews(type, size);
        }
    }

    /**
     * Shows a divider based on this row's view type and the next row's; hasDivider makes the
     * decision.
     */
    public boolean shouldShowDecoration(int itemPosition) {
        int currentViewType = getItemViewType(itemPosition);
        int nextViewType = getItemViewType(itemPosition + 1);
        return BaseFlowItem.FlowItemType.hasDivider(currentViewType, nextViewType);
    }

    /**
     * The rebind and the load-more footer update happen only when the mode actually changes, so
     * repeated calls with the same value cost nothing.
     */
    public void updateNightMode(boolean fontDark) {
        if (this.mIsNightMode != fontDark) {
            this.mIsNightMode = fontDark;
            mLoadMoreView.updateNightMode(fontDark);
            notifyDataSetChanged();
        }
    }

    public interface NewsItemExposeListener {
        void onNewsExpose(NewsFlowItem item, int position);
    }

    interface OnNewsFlowItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnNewsFlowItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);

        void onRefreshItemClick();
    }
}
