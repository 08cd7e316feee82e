/*
 * Hosts a pull-to-refresh news list and acts as the view side of NewsPresenter, passing gestures
 * and host lifecycle calls to it and drawing what it sends back. initView, run from
 * onFinishInflate once the inflated children exist, wires the RecyclerView, adapter, error view,
 * load-more footer and swipe layout, and every other method relies on it having run. The presenter
 * answers through onRefresh, onLoadMore, the two failure methods, showRefreshing and
 * refreshFinished, which switch between the list, the error page and the loading states. onShow
 * and onHide bracket a visit: onShow resets the exposure count and stamps the entry time that
 * onHide and the scroll-to-top button report.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.itemdecoration.BaseItemDecoration;
import com.mi.android.newsflow.itemdecoration.NewsItemDecoration;
import com.mi.android.newsflow.loader.NewsLoaderImpl;
import com.mi.android.newsflow.pop.IPopWindow;
import com.mi.android.newsflow.presenter.NewsActionBar;
import com.mi.android.newsflow.presenter.NewsContract;
import com.mi.android.newsflow.presenter.NewsPresenter;
import com.mi.android.newsflow.report.NewsFlowTrace;
import com.mi.android.newsflow.utils.NewsFlowLog;
import com.mi.android.newsflow.widgeet.CustomLinearSmoothScroller;
import com.mi.android.newsflow.widgeet.adapter.BaseQuickAdapter;
import com.mi.android.newsflow.widgeet.loadmore.LoadMoreView;
import com.mi.android.newsflow.widgeet.loadmore.NewsLoadMoreView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowView extends FrameLayout implements NewsContract.View, NewsActionBar.View, NewsFlowLifeCircle {
    private static final String TAG = "NewsFlowView";

    /**
     * Used both as a child index in scrollOverTheFirstItemHeight and as the adapter position
     * scrolled to in scrollTopAndRefresh.
     */
    private static final int FIRST_ITEM_INDEX = 0;

    /**
     * Stamped by onShow; it stays 0 until the first onShow, and the mEnterTime > 0 checks skip
     * time-based reports until then.
     */
    private long mEnterTime;

    /**
     * Counts adapter exposure callbacks since the last onShow; onHide reports it together with the
     * visit duration.
     */
    private int mExposedCount;

    public static final int LAYOUT_TYPE_LINEAR_LAYOUT = 0;

    private Context mContext;
    private RecyclerView mRecycleView;
    private NewsFlowAdapter mAdapter;

    /**
     * Supplied from outside through setRefreshView and null until then; the scroll listener
     * toggles its visibility.
     */
    private View mRefreshBtn;

    private LinearLayoutManager mLayoutManager;
    /**
     * A single scroller reused for every jump to the top; SNAP_TO_START aligns the target item
     * with the top edge.
     */
    private RecyclerView.SmoothScroller mSmoothScroller;

    private BaseItemDecoration mItemDecoration;

    private NewsPresenter mNewsPresenter;
    private SwipeRefreshLayout mSwipeLayout;

    private NewsLoadMoreView mLoadMoreView;
    private NewsErrorView mNewsErrorView;

    private List<NewsFlowView> mNewsHeaderItem;

    /**
     * Filled from NewsPreference in showNewsView and replaced in onLanguageChanged; passed to
     * every click and exposure trace and to the detail screen, and null before either runs.
     */
    private String mNewsLanguage;

    public NewsFlowView(@NonNull Context context) {
        this(context,null);
    }

    public NewsFlowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsFlowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Network errors get their own message; any other throwable gets the generic refresh error.
     */
    private int getErrorText(Throwable e) {
        return e instanceof NetworkError ? R.string.nf_network_error : R.string.nf_refresh_error;
    }

    /**
     * The callback asks the adapter per position, so the adapter decides which rows get a
     * decoration; only the linear type maps to a decoration, and getLayoutType always returns it.
     */
    private BaseItemDecoration getItemDecoration() {
        BaseItemDecoration.DecorationShowCallback callback = new BaseItemDecoration
                .DecorationShowCallback() {
            @Override
            public boolean shouldShowDecoration(int position) {
                return mAdapter.shouldShowDecoration(position);
            }
        };
        BaseItemDecoration result = null;
        switch (getLayoutType()) {
            case LAYOUT_TYPE_LINEAR_LAYOUT:
                result = new NewsItemDecoration(mContext, callback);
                break;
        }
        return result;
    }

    /**
     * Turns a layout position into a news index by removing header rows, e.g. last visible
     * position 7 with 2 headers gives 5; it goes negative while only headers are visible.
     */
    private int getLastVisiblePos() {
        return mLayoutManager.findLastVisibleItemPosition() - mAdapter
                .getHeaderLayoutCount();
    }

    private int getLayoutType() {
        return LAYOUT_TYPE_LINEAR_LAYOUT;
    }

    private void hideScrollToTopButton() {
        mRefreshBtn.setVisibility(GONE);
    }

    private void initView() {
        mContext = getContext();
        // Built before mAdapter is assigned below; this works because the callback reads mAdapter
        // only when decorations are drawn.
        mItemDecoration = getItemDecoration();
        mRecycleView = findViewById(R.id.id_list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.addItemDecoration(mItemDecoration);
        mSmoothScroller = new CustomLinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        // Starts with an empty list; data arrives later through setNewData in onRefresh and
        // addData in onLoadMore.
        mAdapter = new NewsFlowAdapter(getContext(), new ArrayList<NewsFlowItem>(), this);
        mAdapter.bindToRecyclerView(mRecycleView);

        // Load-more is set up here; the listener that actually asks the presenter for the next
        // page is attached further down.
        mAdapter.disableLoadMoreIfNotFullPage();
        mAdapter.setPreLoadNumber(1);
        mAdapter.setEnableLoadMore(true);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mNewsErrorView = (NewsErrorView)findViewById(R.id.error_view);
        mNewsErrorView.setRefreshListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Retrying from the error page takes the same path as pull-to-refresh.
                mNewsPresenter.refresh();
            }
        });
        mNewsErrorView.hide();
        mLoadMoreView = new NewsLoadMoreView(mContext);
        mLoadMoreView.setOnRetryListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // The footer is switched to loading and its row (the last adapter item) redrawn at
                // once, while the presenter's load starts 1500 ms later.
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNewsPresenter.loadMore();
                    }
                }, 1500);
            }
        });
        mAdapter.setLoadMoreView(mLoadMoreView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mNewsPresenter.loadMore();
            }
        }, mRecycleView);
        mAdapter.setOnNewsFlowItemClickListener(new NewsFlowAdapter.OnNewsFlowItemClickListener() {
            @Override
            public void onRefreshItemClick() {

            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Clicks on a position with no item are ignored; otherwise the click is traced and
                // the detail screen opens with the item's url, type and current language.
                NewsFlowItem item = mAdapter.getItem(position);
                if(item != null) {
                    NewsFlowTrace.traceClickExposedNews(item.getItemType(), mNewsLanguage);
                    NewsDetailActivity.start(mContext, item.url, item.getItemType(), mNewsLanguage);
                }
            }
        });

        mAdapter.setNewsItemExposeListener(new NewsFlowAdapter.NewsItemExposeListener() {
            @Override
            public void onNewsExpose(NewsFlowItem newsFlowItem, int pos) {
                NewsFlowLog.d(TAG," news item on expose pos:"+pos);
                mExposedCount++;
                 NewsFlowTrace.traceExpose(newsFlowItem.getItemType(), mNewsLanguage);

            }
        });


        // The scroll-to-top button shows only while scrolling upward with the first attached child
        // past adapter position 0; e.g. first child at position 5 with dy = -20 shows it, dy = 20
        // hides it, and reaching position 0 hides it in either direction.
        mRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollOverTheFirstItemHeight(dy)) {
                    if (dy < 0) {
                        showScrollToTopButton();
                    } else {
                        hideScrollToTopButton();
                    }
                } else {
                    hideScrollToTopButton();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is rechecked on every scroll state change, which is what drives the
                // expose listener above.
                mAdapter.notifyExpose(recyclerView);
            }
        });

        // The presenter gets this view as its callback target and a loader bound to the same
        // context.
        mNewsPresenter = new NewsPresenter(this, new NewsLoaderImpl(mContext));
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mNewsPresenter.refresh();
            }
        });

    }

    /**
     * True when the first attached child maps to an adapter position above 0, meaning the top row
     * has left the laid-out range; positions count header rows too.
     */
    private boolean scrollOverTheFirstItemHeight(int dy) {
        View firstItem = mLayoutManager.getChildAt(FIRST_ITEM_INDEX);
        if (firstItem != null) {
            int itemPosition = mLayoutManager.getPosition(firstItem);
            if (itemPosition > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls to position 0 and requests a refresh in the same call, without waiting for the
     * scroll to finish; the trace carries the time since onShow and the last visible news index.
     */
    private void scrollTopAndRefresh() {
        mSmoothScroller.setTargetPosition(FIRST_ITEM_INDEX);
        mLayoutManager.startSmoothScroll(mSmoothScroller);
        if (mEnterTime > 0) {
            NewsFlowTrace.traceClickScrollToTopBtn(System.currentTimeMillis() - mEnterTime, getLastVisiblePos());
        }
        mNewsPresenter.refresh();
    }

    private void showScrollToTopButton(){
        mRefreshBtn.setVisibility(VISIBLE);
    }

    @Override
    public void disable() {
        NewsFlowLog.d(TAG, " disable");
        mNewsPresenter.disable();
    }

    @Override
    public void enable() {
        NewsFlowLog.d(TAG, " enable");
        mNewsPresenter.enable();
    }

    /**
     * Expanding the action bar reloads news, while shrinkActionBar and hideNewsView clear them
     * through the adapter.
     */
    @Override
    public void expendActionBar() {
        mNewsPresenter.refresh();
    }

    @Override
    public void hideLoadingMore() {
    }

    @Override
    public void hideNewsView() {
        mAdapter.removeNews();
    }

    @Override
    public void hideRefreshing() {
    }

    @Override
    public void onDestroy() {
        NewsFlowLog.d(TAG, " destroy");
        mNewsPresenter.destroy();
    }

    /**
     * A failed page load shows the error page only when no news is loaded yet, marks the footer
     * failed so its retry listener applies, and always shows a toast.
     */
    @Override
    public void onFailedLoad(Throwable e) {
        NewsFlowLog.d(TAG, "loaded failed:" + e.getMessage());
        if (mAdapter.isNewsItemEmpty()) {
            //if there is no news show error page
            mNewsErrorView.showErrorPage(e);
        }
        mAdapter.loadMoreFail();
        Toast.makeText(mContext, getErrorText(e), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike onFailedLoad this leaves the footer alone; items already loaded stay on screen.
     */
    @Override
    public void onFailedRefresh(Throwable e) {
        NewsFlowLog.d(TAG, "refresh failed:" + e.getMessage());
        if (mAdapter.isNewsItemEmpty()) {
            //if there is no news show error page
            mNewsErrorView.showErrorPage(e);
        }
        Toast.makeText(mContext, getErrorText(e), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    public void onHide() {
        mNewsPresenter.hideView();
        if (mEnterTime > 0) {
            NewsFlowTrace.traceReadNewsCount(mExposedCount, System.currentTimeMillis() - mEnterTime);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    /**
     * The language is stored and cached before refreshing, so the reload and later traces use the
     * new value.
     */
    @Override
    public void onLanguageChanged(int position, String language) {
        NewsPreference.setNewsLanguage(language);
        mNewsLanguage = language;
        mNewsPresenter.refresh();
    }

    /**
     * An empty page ends load-more for good; a non-empty one is appended and the footer reset so
     * the next page can be requested.
     */
    @Override
    public void onLoadMore(@NonNull List<NewsFlowItem> items) {
        if (items.isEmpty()) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.addData(items);
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onNetWorkChanged(boolean isNetWorkEnable) {

    }

    @Override
    public void onPause() {
        NewsFlowLog.d(TAG, " pause");
        mNewsPresenter.pause();
    }

    @Override
    public void onPopDisMiss(IPopWindow window) {

    }

    /**
     * Replaces the whole list rather than appending, and hides any error or loading page.
     */
    @Override
    public void onRefresh(@NonNull List<NewsFlowItem> newsItems) {
        mNewsErrorView.hide();
        mAdapter.setNewData(newsItems);
        NewsFlowLog.d(TAG, "loaded item count:" + newsItems.size());
    }

    @Override
    public void onRefreshBtnClicked() {
        mNewsPresenter.refresh();
    }

    @Override
    public void onResume() {
        NewsFlowLog.d(TAG, " resume");
        mNewsPresenter.resume();
    }

    /**
     * Resets the counter and clock so each visit is measured from its own start.
     */
    @Override
    public void onShow() {
        mNewsPresenter.showView();
        mExposedCount = 0;
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    public void refreshFinished() {
        NewsFlowLog.d(TAG, "refresh data finished");
        mSwipeLayout.setRefreshing(false);
    }


    /**
     * A click scrolls the list to the top and refreshes; passing null only clears the reference.
     */
    public void setRefreshView(View refreshView) {
        mRefreshBtn = refreshView;
        if (mRefreshBtn != null) {
            mRefreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    scrollTopAndRefresh();
                }
            });
        }
    }

    @Override
    public void showLoadingMore() {
    }

    /**
     * Starts loading and caches the stored language for traces and detail links.
     */
    @Override
    public void showNewsView() {
        mNewsPresenter.refresh();
        mNewsLanguage = NewsPreference.getNewsLanguage();
    }

    /**
     * The swipe spinner shows only while the error view is hidden, so with the error page up its
     * own loading view replaces the spinner; with no news, the error view switches to its loading
     * state either way.
     */
    @Override
    public void showRefreshing() {
        NewsFlowLog.d(TAG, "refreshing ...");
        mSwipeLayout.setRefreshing(!mNewsErrorView.isShown());
        if (mAdapter.isNewsItemEmpty()) {
            mNewsErrorView.showLoadingView();
        }
    }

    @Override
    public void shrinkActionBar() {
        mAdapter.removeNews();
    }

}
