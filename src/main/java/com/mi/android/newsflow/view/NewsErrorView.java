/*
 * An error or loading view with a retry button. Unlike NewsEmptyView, it changes its own
 * visibility: showErrorPage makes it visible and hide sets it to GONE. showLoadingView only
 * switches the inner container and progress bar. The retry click listener is passed directly to
 * the button.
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

public class NewsErrorView extends FrameLayout {

    private View mBtnRefresh;
    private View mErrorView;
    private ProgressBar mLoadingProgressBar;
    private TextView mErrorText;

    public NewsErrorView(@NonNull Context context) {
        this(context, null);
    }

    public NewsErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.nf_news_flow_empty_view, this, true);
        findViewById(R.id.btn_retry);
        mErrorText = (TextView) findViewById(R.id.txt_message);
        mBtnRefresh = findViewById(R.id.btn_retry);
        mErrorView = findViewById(R.id.container);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Multiplies the indeterminate spinner's colours by nf_black_60alpha.
        mLoadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.nf_black_60alpha), PorterDuff.Mode.MULTIPLY);
    }


    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The listener goes directly to the button, and each call replaces any earlier listener.
     */
    public void setRefreshListener(OnClickListener refreshListener) {
        mBtnRefresh.setOnClickListener(refreshListener);
    }

    /**
     * A null throwable, or any error other than NetworkError, gets the server error text. The view
     * makes itself visible so that the page appears even after hide.
     */
    public void showErrorPage(Throwable throwable) {
        if (throwable instanceof NetworkError) {
            mErrorText.setText(R.string.nf_news_flow_detail_network_error);
        } else {
            mErrorText.setText(R.string.nf_news_flow_detail_server_error);
        }
        setVisibility(VISIBLE);
        mErrorView.setVisibility(VISIBLE);
        mLoadingProgressBar.setVisibility(GONE);
    }

    /**
     * Does not change this view's own visibility, so after hide the spinner stays out of sight
     * until showErrorPage or the owner makes the view visible again.
     */
    public void showLoadingView() {
        mErrorView.setVisibility(GONE);
        mLoadingProgressBar.setVisibility(VISIBLE);

    }
}
