/*
 * Connects the news view to a NewsLoader. A user action shows an indicator and starts a load or
 * refresh with this presenter as the listener. The loader's callbacks then hide that indicator and
 * hand the items or the error to the view. Enable and disable store the choice in NewsPreference
 * before showing or hiding the page.
 */
package com.mi.android.newsflow.presenter;

import android.support.annotation.NonNull;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.loader.NewsLoader;

import java.util.List;

public class NewsPresenter implements NewsContract.UserActionListener, NewsLoader.NewsLoadListener,
        NewsLoader.NewsRefreshListener {
    private NewsContract.View mNewsView;
    private NewsLoader mNewsLoader;

    public NewsPresenter(NewsContract.View newsView, NewsLoader newsLoader) {
        this.mNewsView = newsView;
        this.mNewsLoader = newsLoader;
    }

    /**
     * Visibility here is decided by the loader's isNewsEnable, not by the preference that enable
     * and disable write.
     */
    @Override
    public void showView() {
        if (mNewsLoader.isNewsEnable()) {
            mNewsView.showNewsView();
        } else {
            mNewsView.hideNewsView();
        }
    }

    @Override
    public void hideView() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void loadMore() {
        mNewsView.showLoadingMore();
        mNewsLoader.loadMore(this);
    }

    @Override
    public void refresh() {
        mNewsView.showRefreshing();
        mNewsLoader.refresh(this);
    }

    @Override
    public void enable() {
        NewsPreference.setEnableNews(true);
        mNewsView.showNewsView();
    }

    @Override
    public void disable() {
        NewsPreference.setEnableNews(false);
        mNewsView.hideNewsView();
    }

    /**
     * Success and failure both hide the spinner first and end with refreshFinished, so the view
     * learns the refresh is over either way.
     */
    @Override
    public void onRefresh(@NonNull List<NewsFlowItem> newsList) {
        mNewsView.hideRefreshing();
        mNewsView.onRefresh(newsList);
        mNewsView.refreshFinished();
    }

    @Override
    public void onRefreshFailed(Throwable e) {
        mNewsView.hideRefreshing();
        mNewsView.onFailedRefresh(e);
        mNewsView.refreshFinished();
    }

    @Override
    public void onLoaded(@NonNull List<NewsFlowItem> newsList) {
        mNewsView.hideLoadingMore();
        mNewsView.onLoadMore(newsList);
    }

    @Override
    public void onLoadFailed(Throwable e) {
        mNewsView.hideLoadingMore();
        mNewsView.onFailedLoad(e);
    }

    /**
     * Only the loader is released; the view reference is kept.
     */
    @Override
    public void destroy() {
        mNewsLoader.destroy();
    }
}
