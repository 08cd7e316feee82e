/*
 * Pairs the news page's user actions with the callbacks its view must handle. UserActionListener
 * carries show, hide, paging, refresh, enable and lifecycle requests in. View receives loaded or
 * refreshed item lists, failures, loading indicators and network changes back.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.bean.NewsFlowItem;

import java.util.List;

public interface NewsContract {
     interface UserActionListener {
        /**
         * 显示新闻页面
         */
        void showView();

        /**
         * 隐藏新闻页面
         */
        void hideView();

        /**
         * 开启/恢复更新
         */
        void resume();

        /**
         * 暂停更新
         */
        void pause();

        /**
         * 获取下一页
         */
        void loadMore();

        /**
         * 刷新
         */
        void refresh();

        /**
         * 启用新闻流
         */
        void enable();

        /**
         * 屏蔽新闻流
         */
        void disable();


        /**
         * 销毁
         */
        void destroy();
    }

    /**
     * Load-more and refresh each have their own success, failure and indicator methods, so a
     * failed page load and a failed refresh reach the view separately.
     */
    interface View {
        void onFailedLoad(Throwable e);

        void onFailedRefresh(Throwable e);

        void onLoadMore(List<NewsFlowItem> newsList);

        void onRefresh(List<NewsFlowItem> newsList);

        void showNewsView();

        void hideNewsView();

        void showLoadingMore();

        void hideLoadingMore();

        void showRefreshing();

        void hideRefreshing();

        void onNetWorkChanged(boolean available);

        void refreshFinished();
    }
}
