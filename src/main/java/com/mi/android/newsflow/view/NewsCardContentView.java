/*
 * Shows one news item inside a card, or an empty page with a loading or error state while no news
 * is shown. setNewsData uses only the first item of the list. It rebuilds the item view through
 * FeedViewFactory only when the layout type differs from the previous item's, then binds the item
 * through a NewsFeedViewHolder. Once setNewsData has made the news content visible, showError and
 * showRefreshing do nothing. The owner must supply the empty page's retry action through
 * setNewsCardAction.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.holder.FeedViewFactory;
import com.mi.android.newsflow.holder.NewsFeedViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
class NewsCardContentView extends FrameLayout {

    private NewsEmptyView mNewsEmptyView;
    /**
     * Item view from FeedViewFactory for the current layout type; removeLastView detaches it
     * before a view for a different layout replaces it.
     */
    private View mNewsView;
    /**
     * Last bound item: isItemTypeSameAsBefore compares against it, and the click listener reads it
     * when a click happens.
     */
    private NewsFlowItem mItem;
    /**
     * Stays null when the factory returned no view for the layout; bindView then skips binding.
     */
    private NewsFeedViewHolder mNewsFeedViewHolder;
    private FrameLayout mNewsViewContainer;
    private View mNewsContent;
    private View mReadMoreBtn;

    public NewsCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public NewsCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation with attachToRoot true must come before init, otherwise init's findViewById
        // calls find no children.
        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_content_view, this, true);
        init();

    }


    /**
     * Stores the item even when there is no holder. The listener reads mItem at click time rather
     * than capturing the argument, so it always opens the most recently bound item. Each call
     * replaces the previous listener.
     */
    private void bindView(final NewsFlowItem item) {
        mItem = item;
        if (mNewsFeedViewHolder != null) {
            //noinspection unchecked
            mNewsFeedViewHolder.convert(item, false);
            mNewsView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    NewsDetailActivity.start(getContext(), mItem.url, mItem.getItemType(), NewsPreference.getNewsLanguage());
                }
            });
        }
    }

    private void createContentView(NewsFlowItem item) {
        // Cleared first so that, if the factory returns null, no holder is left pointing at the
        // view that was just removed.
        mNewsFeedViewHolder = null;
        mNewsView = FeedViewFactory.createView(null, item.layout, LayoutInflater.from(getContext()));
        if (mNewsView != null) {
            // The holder reports the item's layout as its custom type; the anonymous class
            // captures the item argument.
            mNewsFeedViewHolder = new NewsFeedViewHolder(mNewsView) {
                @Override
                public int getCustomItemType() {
                    return item.layout;
                }
            };
            mNewsView.setBackgroundResource(R.color.transparent);
            mNewsFeedViewHolder.getItemViewType();
            mNewsViewContainer.addView(mNewsView);
        }
    }

    private void init() {
        mNewsEmptyView = (NewsEmptyView) findViewById(R.id.empty_view);
        mNewsViewContainer = (FrameLayout) findViewById(R.id.news_view_container);
        mNewsContent = findViewById(R.id.news_content);
        mReadMoreBtn = findViewById(R.id.btn_view_more);
        // The read-more button opens the full news flow screen instead of the detail of the shown
        // item.
        mReadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                NewsFlowActivity.startFromCard(getContext());
            }
        });
    }


    /**
     * Returns false on the first call, so a view is always created for the first item. Example:
     * previous layout 3 and new layout 3 reuse the view and only rebind it, while a new layout 5
     * removes it and creates a fresh one.
     */
    private boolean isItemTypeSameAsBefore(NewsFlowItem item) {
        return mItem != null && mItem.layout == item.layout;
    }

    /**
     * Detaches the view from whatever its current parent is. The null checks cover the first call,
     * when no view exists yet, and a view that is already detached.
     */
    private void removeLastView() {
        if (mNewsView != null && mNewsView.getParent() != null) {
            ((ViewGroup) mNewsView.getParent()).removeView(mNewsView);
        }
    }

    public void hideEmptyView() {
        mNewsEmptyView.setVisibility(GONE);
    }

    /**
     * Only GONE counts as not showing; a VISIBLE or INVISIBLE content view counts as showing news.
     */
    public boolean isNotShowNews() {
        return mNewsContent != null && mNewsContent.getVisibility() == GONE;
    }

    public void setNewsCardAction(NewsEmptyView.RefreshListener refreshListener) {
        mNewsEmptyView.setRefreshListener(refreshListener);
    }


    /**
     * The list must not be empty, because list.get(0) throws on an empty list. Content is made
     * visible first, so later error and loading calls are ignored.
     */
    public void setNewsData(List<NewsFlowItem> list) {
        mNewsContent.setVisibility(VISIBLE);
        NewsFlowItem item = list.get(0);
        if (!isItemTypeSameAsBefore(item)) {
            removeLastView();
            createContentView(item);
        }

        // Rebinding also runs when the view was reused, so the new item's data replaces the old
        // item's.
        bindView(item);
    }

    /**
     * An error only reaches the empty page while no news is shown, so a failed refresh leaves
     * already displayed news in place.
     */
    public void showError(Throwable e) {
        if (isNotShowNews()) {
            mNewsEmptyView.showErrorPage(e);
        }
    }

    public void showRefreshing() {
        if (isNotShowNews()) {
            mNewsEmptyView.showLoadingView();
        }
    }
}
