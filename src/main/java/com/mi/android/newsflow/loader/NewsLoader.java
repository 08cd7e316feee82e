/*
 * Contract for a paged news source: refresh fetches a fresh first page and loadMore fetches the
 * next one. Each reports its items or an error through its own listener, and destroy cancels
 * pending work.
 */
package com.mi.android.newsflow.loader;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsLoader {
    void setNewsLoadCount(int count);
    void loadMore(NewsLoadListener newsLoaderListener);
    void refresh(NewsRefreshListener newsRefreshListener);
    boolean hasMoreDate();
    boolean isNewsEnable();
    void destroy();

    interface NewsLoadListener {
        void onLoaded(List<NewsFlowItem> newsFlowItems);
        void onLoadFailed(Throwable error);
    }

    interface NewsRefreshListener {
        void onRefresh(List<NewsFlowItem> newsFlowItems);
        void onRefreshFailed(Throwable error);
    }
}
