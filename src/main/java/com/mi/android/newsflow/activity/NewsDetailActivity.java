/*
 * Displays a single news page in a WebView. start() puts the url, type and language into extras,
 * and onCreate and onNewIntent read them back and load the url, so a reused instance switches
 * pages. A WebViewClient drives updateStatus to switch between the progress bar, the page and an
 * error view, choosing the error text by network availability. onResume and onPause time each
 * visible span and report it with the type and language.
 */
package com.mi.android.newsflow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.report.NewsFlowTrace;
import com.mi.android.newsflow.utils.NetworkHelper;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsDetailActivity extends NewsBaseActivity {
    /**
     * These codes are used only by updateStatus, where each one leaves exactly one of the three
     * views visible.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_ERROR = 2;

    /**
     * The extra keys are private, so other classes build a matching intent through start().
     */
    private static final String KEY_NEWS_TYPE = "key_type";
    private static final String KEY_NEWS_URL = "key_news_url";
    private static final String KEY_LAN = "key_lan";

    private String mUrl;
    private String mNewsLan;

    private int mNewsType;
    /**
     * Set in onResume and read in onPause. For example, resuming at 10000 ms and pausing at 25000
     * ms reports 15000.
     */
    private long mEnterTime;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private View mErrorPage;
    private TextView mErrorTextView;
    private String mNetworkErrorTipString;
    private String mServerErrorTipString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nf_activity_news_detail);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // The order matters: mUrl must be read before loadUrl, and loadUrl needs the mWebView
        // assigned in initView.
        getIntentData(getIntent());
        initView();
        loadUrl();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() still returns the first intent; the new extras
        // are read from the parameter instead.
        getIntentData(intent);
        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each resume-to-pause span is reported on its own, so leaving the page and coming back
        // produces several reports.
        NewsFlowTrace.traceStayTime(mNewsType,mNewsLan,System.currentTimeMillis() - mEnterTime);
    }

    private void getIntentData(Intent intent){
        this.mUrl = intent.getStringExtra(KEY_NEWS_URL);
        // A missing type defaults to -1, and a missing url or language is null.
        this.mNewsType = intent.getIntExtra(KEY_NEWS_TYPE,-1);
        this.mNewsLan = intent.getStringExtra(KEY_LAN);
    }

    private void initView() {
        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        actionBar.setBackGroundColor(R.color.white);
        actionBar.setTitle(R.string.nf_news_title);
        actionBar.setBackIconColor(R.color.black);
        actionBar.setTitleColor(R.color.black);

        mErrorPage = findViewById(R.id.news_flow_detail_error);
        mErrorTextView = mErrorPage.findViewById(R.id.txt_message);
        // Retry reloads the current mUrl; onPageStarted then clears the error flag and shows the
        // progress bar again.
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mWebView.loadUrl(mUrl);
            }
        });

        mNetworkErrorTipString = getResources().getString(R.string.nf_news_flow_detail_network_error);
        mServerErrorTipString = getResources().getString(R.string.nf_news_flow_detail_server_error);

        mProgressBar = findViewById(R.id.progress_bar);

        // Tint the indeterminate progress drawable black using MULTIPLY mode
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

        mWebView = findViewById(R.id.nf_web_view);
        mWebView.setWebViewClient(new WebViewClient() {

            // This flag lives in the anonymous client and is carried across the callbacks of one
            // load.
            boolean isError;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Resetting the flag here keeps a failure from an earlier load from showing the
                // error page after a later successful load.
                isError = false;
                updateStatus(STATUS_LOADING);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // isError is set in onReceivedError while the page loads
                if (isError) {
                    updateStatus(STATUS_ERROR);
                } else {
                    updateStatus(STATUS_NORMAL);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The message is picked when the error happens: the network tip if no network is
                // available, otherwise the server tip. The error view stays hidden until
                // onPageFinished.
                if (!NetworkHelper.isNetworkAvailable()) {
                    mErrorTextView.setText(mNetworkErrorTipString);
                } else {
                    mErrorTextView.setText(mServerErrorTipString);
                }

                // Only the flag is set here; the views are switched in onPageFinished.
                isError = true;
            }
        });

        initWebSetting();

    }

    private void initWebSetting(){
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A value of 100 keeps the page text at normal size regardless of the system font scale.
        settings.setTextZoom(100);
    }

    private void loadUrl(){
        mWebView.loadUrl(mUrl);
    }

    /**
     * newsType and lan do not affect loading; they are used only in the stay-time trace sent from
     * onPause.
     */
    public static void start(Context context, String url,int newsType,String lan) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(KEY_NEWS_URL, url);
        intent.putExtra(KEY_NEWS_TYPE,newsType);
        intent.putExtra(KEY_LAN,lan);
        context.startActivity(intent);
    }


    /**
     * A status value not listed here leaves every view as it is.
     */
    private void updateStatus(int status) {
        switch (status) {
            case STATUS_NORMAL:
                mWebView.setVisibility(View.VISIBLE);
                mErrorPage.setVisibility(ViewGroup.GONE);
                mProgressBar.setVisibility(View.GONE);
                break;
            case STATUS_ERROR:
                mWebView.setVisibility(ViewGroup.GONE);
                mErrorPage.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                break;
            case STATUS_LOADING:
                mWebView.setVisibility(ViewGroup.GONE);
                mErrorPage.setVisibility(ViewGroup.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are cleared first so no callback reaches updateStatus during teardown. The
        // WebView is removed from its parent before destroy(), and the field is nulled so the null
        // check skips this block if it runs again.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
