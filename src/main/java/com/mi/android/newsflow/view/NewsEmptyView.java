/*
 * An overlay that shows either an error page or a loading page for the news card. showErrorPage
 * and showLoadingView each make one page visible and hide the other. The error text depends on
 * whether the throwable is a NetworkError. The retry button forwards to a RefreshListener set by
 * the owner. Only the inner pages change visibility here; the caller hides the whole view.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsEmptyView extends FrameLayout {

    private View mBtnRefresh;
    private View mErrorPage;
    private View mLoadingPage;
    private TextView mErrorText;
    private RefreshListener mRefreshListener;
    private ProgressBar mLoadingProgressBar;

    public NewsEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public NewsEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nf_layout_empty_view, this, true);
        mErrorPage = findViewById(R.id.view_error);
        mLoadingPage = findViewById(R.id.view_loading);
        mBtnRefresh = findViewById(R.id.btn_try_again);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        // Multiplies the spinner's indeterminate drawable colours by nf_black_60alpha to tint it.
        mLoadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_black_60alpha), PorterDuff.Mode.MULTIPLY);
        mErrorText = (TextView) findViewById(R.id.txt_error);
        mBtnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Without a listener, a retry click is tracked and otherwise does nothing.
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        });
    }


    /**
     * Hides both pages but leaves this view's own visibility unchanged.
     */
    public void hide() {
        mErrorPage.setVisibility(GONE);
        mLoadingPage.setVisibility(GONE);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * instanceof is false for null, so a null throwable or any error other than NetworkError gets
     * the server error text.
     */
    public void showErrorPage(Throwable throwable) {
        if (throwable instanceof NetworkError) {
            mErrorText.setText(R.string.nf_news_flow_detail_network_error);
        } else {
            mErrorText.setText(R.string.nf_news_flow_detail_server_error);
        }
        mErrorPage.setVisibility(VISIBLE);
        mLoadingPage.setVisibility(GONE);
    }

    public void showLoadingView() {
        mErrorPage.setVisibility(GONE);
        mLoadingPage.setVisibility(VISIBLE);
    }

    /**
     * Package-private; NewsCardView supplies an implementation that calls its presenter's refresh.
     */
    interface RefreshListener {
        void onRefresh();
    }
}
