/*
 * Runs an OAuth sign-in inside a WebView. onCreate loads the authorize URL, and every navigation
 * the page attempts is routed through shouldOverrideUrlLoading to dealWithToken. Any navigation
 * not aimed at the redirect address is loaded back into the same WebView. One aimed at the
 * redirect address ends the activity: it either saves a bearer token on an io-thread task or, with
 * no token, passes false to AddAddressActivity.setResult. The progress bar follows WebChromeClient
 * progress and is hidden a second after the login page finishes, while cancelTask shares the save
 * task's Disposable between dealWithToken and onDestroy.
 */
package com.mi.android.dratalin.assistant.cards.ola.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActivity;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AuthorizeWebViewActivity extends BaseActivity {
    public static final String ACCESS_TOKEN_STATUS = "access_token_status";
    private static final String GET_ACCESS_TOKEN_SUCCESSFULLY = "get_access_token_successfully";
    /**
     * response_type=token asks the server to hand the token back on the redirect URL.
     * isRedirectUrl compares that URL's scheme, host and port with REDIRECT_URL, so the two
     * redirect values have to stay equal for sign-in to finish.
     */
    private static final String OAUTH_URL = "https://devapi.olacabs.com/oauth2/authorize?"
            + "response_type=token&"
            + "client_id=YOUR_CLIENT_ID&"
            + "redirect_uri=http://assistant.example&"
            + "scope=profile%20booking&"
            + "state=state123";
    private static final String OLA_LOGIN_URL = "https://m.olacabs.com/api/login";
    private static final String REDIRECT_URL = "http://assistant.example";

    private static final String TAG = AuthorizeWebViewActivity.class.getSimpleName();

    /**
     * Holds the background token save; cancelTask disposes a previous one before a new one is
     * stored, and again in onDestroy.
     */
    private Disposable mLoginTask;

    private ProgressBar mProgressBar;
    private WebSettings webSettings;
    private WebView mWebView;

    private void cancelTask() {
        if (mLoginTask != null && !mLoginTask.isDisposed()) mLoginTask.dispose();
    }

    private static boolean isRedirectUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri redirect = Uri.parse(REDIRECT_URL);
        return redirect.getScheme().equalsIgnoreCase(uri.getScheme())
                && redirect.getHost().equalsIgnoreCase(uri.getHost())
                && redirect.getPort() == uri.getPort();
    }

    private void dealWithToken(String url) {
        if (isRedirectUrl(url)) {
            // A denied sign-in comes back with an error instead of a token, and nothing is stored.
            if (!url.contains("access_token=")) {
                AddAddressActivity.setResult(this, false);
                finish();
                return;
            }
            final String accessToken = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
            PALog.d(TAG, "accessToken received");
            cancelTask();
            // The preference write runs on Schedulers.io() so the UI thread does not block;
            // success is reported and the activity finishes right after subscribing, without
            // waiting for onComplete.
            mLoginTask = new Observable<Void>() {
                @Override
                protected void subscribeActual(Observer<? super Void> observer) {
                    // The token is stored already prefixed with "Bearer " and a space, the HTTP
                    // bearer scheme form.
                    CabPreference.saveLoginToken(AuthorizeWebViewActivity.this, "Bearer " + accessToken);
                    observer.onComplete();
                }
            }.subscribeOn(Schedulers.io())
                    .subscribe();
            AddAddressActivity.setResult(this, true);
            finish();
        } else {
            // Because shouldOverrideUrlLoading always returns true, the WebView never follows a
            // link by itself, so every non-redirect URL has to be loaded here.
            mWebView.loadUrl(url);
        }
    }

    private void initWebSettingConfig() {
        // 设置 WebView 属性，能够执行 JavaScript 脚本
        webSettings = mWebView.getSettings();
        // 让 JavaScript 可用
        webSettings.setJavaScriptEnabled(true);
        // 设置 WebView 在有网络连接的情况下，需要从网络加载数据，此时图片数据能够立即从网络获取
        webSettings.setBlockNetworkImage(false);
    }

    private void initWebViewConfig() {
        //设置加载进度条
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });

        // 设置点击网页里面的链接还是在当前的 webView 里跳转，不跳到浏览器那边
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PALog.d(TAG, "onPageFinished = " + url);
                super.onPageFinished(view, url);
                // Only the login page hides the bar. It is forced to 100 first so it reads as
                // complete, then removed after 1000 ms through a Handler bound to the callback
                // thread's Looper.
                if (OLA_LOGIN_URL.equals(url)) {
                    mProgressBar.setProgress(100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                dealWithToken(url);
                return true;
            }
        });
    }

    private void setUpActionBar() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getResources().getString(R.string.ms_login_ola));
        actionBar.setBackGroundColor(R.color.white);
        // The action-bar back button only finishes, without the AddAddressActivity.setResult call
        // the hardware back key makes.
        actionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setUpViews() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.index_progressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_layout_ola_authorization_webview_activity);
        setUpActionBar();
        setUpViews();
        // 实例化 webSettings
        initWebSettingConfig();
        initWebViewConfig();
        // The authorize URL is loaded only after both clients are installed, so its first redirect
        // already goes through dealWithToken.
        mWebView.loadUrl(OAUTH_URL);
    }

    @Override
    protected void onDestroy() {
        PALog.d(TAG, "onDestroy");
        super.onDestroy();

        mWebView.destroy();// 释放资源
        mWebView = null;

        // Disposes any token save still pending when the activity goes away.
        cancelTask();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://点击了返回按钮
                AddAddressActivity.setResult(this, false);
                finish();
                break;
        }
        return true;
    }
}
