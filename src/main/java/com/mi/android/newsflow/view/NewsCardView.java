/*
 * A news card that acts as the view for NewsPresenter and as the header's action-bar view, and
 * forwards lifecycle calls to the presenter. The presenter loads through a NewsLoaderImpl limited
 * to one item per load. Refresh results go to NewsCardContentView, which displays the first item.
 * A refresh can be triggered by the empty page's retry button, the header refresh button,
 * expanding the header, a language change, or showNewsView. Between onShow and onHide the view
 * counts non-empty refresh results and reports that count, with the elapsed time, through
 * NewsFlowTrace.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.loader.NewsLoader;
import com.mi.android.newsflow.loader.NewsLoaderImpl;
import com.mi.android.newsflow.pop.IPopWindow;
import com.mi.android.newsflow.presenter.NewsActionBar;
import com.mi.android.newsflow.presenter.NewsContract;
import com.mi.android.newsflow.presenter.NewsPresenter;
import com.mi.android.newsflow.report.NewsFlowTrace;
import com.mi.android.newsflow.utils.NewsFlowLog;

import java.util.List;

public class NewsCardView extends FrameLayout implements NewsContract.View, NewsActionBar.View, NewsFlowLifeCircle {

    private static final String TAG = "NewsFlowView";

    private NewsHeaderView mNewsHeaderView;
    private NewsLoader mNewsLoader;
    private NewsPresenter mNewsPresenter;
    private String mNewsLanguage;
    private Context mContext;
    private NewsCardContentView mNewsContentView;
    /**
     * Number of non-empty refresh results since the last onShow; onShow resets it.
     */
    private int mExposedCount;
    /**
     * Time of onShow in milliseconds. It stays zero until the first onShow, and onHide uses that
     * to skip tracing.
     */
    private long mEnterTime;

    public NewsCardView(@NonNull Context context) {
        this(context, null);
    }

    public NewsCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_card_view, this, true);

        initView();
    }


    private void initView() {
        mContext = getContext();
        mNewsHeaderView = (NewsHeaderView) findViewById(R.id.news_action_bar);
        // The header reports its actions back to this view through NewsActionBar.View.
        mNewsHeaderView.setView(this);
        mNewsContentView = (NewsCardContentView) findViewById(R.id.news_content_view);

        // The retry button on the empty page triggers a presenter refresh. The listener reads
        // mNewsPresenter when it is clicked, and that field is assigned later in this method.
        mNewsContentView.setNewsCardAction(new NewsEmptyView.RefreshListener() {
            @Override
            public void onRefresh() {
                mNewsPresenter.refresh();
            }
        });

        mNewsLoader = new NewsLoaderImpl(mContext);
        // One item per load, which matches the content view showing only the first item.
        mNewsLoader.setNewsLoadCount(1);
        mNewsPresenter = new NewsPresenter(this, mNewsLoader);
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
     * Expanding the header also starts a refresh.
     */
    @Override
    public void expendActionBar() {
        mNewsHeaderView.expend(true);
        mNewsPresenter.refresh();
    }

    @Override
    public void hideLoadingMore() {

    }

    @Override
    public void hideNewsView() {
    }


    @Override
    public void hideRefreshing() {

    }

    @Override
    public void onDestroy() {
        NewsFlowLog.d(TAG, " destroy");
        mNewsPresenter.destroy();
    }


    @Override
    public void onFailedLoad(Throwable e) {

    }

    @Override
    public void onFailedRefresh(Throwable e) {
        NewsFlowLog.d(TAG, "refresh failed:" + e.getMessage());
        mNewsContentView.showError(e);
    }

    /**
     * Traces only after onShow has set mEnterTime. Example: onShow at 10000 ms, two non-empty
     * refreshes, onHide at 25000 ms gives traceReadNewsCount(2, 15000). mEnterTime is not reset
     * here, so an onHide without a new onShow measures from the same start.
     */
    @Override
    public void onHide() {
        mNewsPresenter.hideView();
        if (mEnterTime > 0) {
            long duration = System.currentTimeMillis() - mEnterTime;
            NewsFlowTrace.traceReadNewsCount(mExposedCount, duration);
        }
    }

    @Override
    public void onLanguageChanged(int index, String language) {
        // The language is saved to NewsPreference before the refresh; the content view also reads
        // NewsPreference when it opens a detail page.
        NewsPreference.setNewsLanguage(language);
        mNewsLanguage = language;
        mNewsPresenter.refresh();
    }

    @Override
    public void onLoadMore(List<NewsFlowItem> list) {

    }

    @Override
    public void onNetWorkChanged(boolean isConnected) {

    }


    @Override
    public void onPause() {
        NewsFlowLog.d(TAG, " pause");
        mNewsPresenter.pause();
    }


    @Override
    public void onPopDisMiss(IPopWindow window) {

    }

    @Override
    public void onRefresh(@NonNull List<NewsFlowItem> list) {
        // An empty result is ignored: the shown content and mExposedCount stay unchanged, and
        // setNewsData is never called with an empty list.
        if (list.size() > 0) {
            mNewsContentView.setNewsData(list);
            mNewsContentView.hideEmptyView();
            mExposedCount++;
            NewsFlowLog.d(TAG, "loaded item count:" + list.size());
        }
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

    @Override
    public void onShow() {
        mNewsPresenter.showView();
        mExposedCount = 0;
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    public void refreshFinished() {
        NewsFlowLog.d(TAG, "refresh data finished");
        mNewsHeaderView.stopRefreshingAnim();
    }

    @Override
    public void shrinkActionBar() {
        mNewsHeaderView.expend(false);
    }

    @Override
    public void showLoadingMore() {

    }

    @Override
    public void showNewsView() {
        mNewsHeaderView.setVisibility(VISIBLE);
        mNewsHeaderView.updateHeader();
        // Refreshes when preferences ask for a pull, or when no news has been shown yet, for
        // example before the first successful load.
        if (NewsPreference.needPullNews() || mNewsContentView.isNotShowNews()) {
            mNewsPresenter.refresh();
        }

        mNewsLanguage = NewsPreference.getNewsLanguage();
    }

    @Override
    public void showRefreshing() {
        NewsFlowLog.d(TAG, "refreshing ...");
        // The header animation always starts and is stopped in refreshFinished; the content view
        // shows its loading page only while no news is shown.
        mNewsHeaderView.startRefreshingAnim();
        mNewsContentView.showRefreshing();
    }


}
