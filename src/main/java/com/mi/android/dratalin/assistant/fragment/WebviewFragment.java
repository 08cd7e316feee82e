/*
 * Hosts a WebView that shows one page under a loading progress view and retries the load when the
 * network comes back. onCreateView sets up the WebView, the progress view and a connectivity
 * broadcast receiver. loadUrl and reload start loads, onReceivedError records failures in
 * mLoadState, and onPageFinished reads that state to show either the page or an error. mBlockedUrl
 * holds a URL that failed because the device was offline, so reload can retry it; the receiver
 * calls reload once connectivity returns, and reload is also part of the Reloadable interface.
 * Tapped links stay in the WebView until the first page finishes, then open as external view
 * intents unless setValues(true) was called.
 */
package com.mi.android.dratalin.assistant.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import com.DrataLin.moe.commonlib.util.NetworkUtils;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.request.core.BaseResult;
import com.mi.android.dratalin.assistant.loader.Reloadable;
import com.mi.android.dratalin.assistant.stock.service.AssistTaskManager;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.widget.LoadingProgressView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewFragment extends Fragment implements Reloadable {
    private static final String TAG = "WebviewFragment";
    private static final String URL_MORE_NEWS = "mibrowser://infoflow";

    private LoadingProgressView mLoadingProgressView;
    private NetworkConnectivityChangedReceiver mNetworkConnectivityReceiver;
    /**
     * Progress shown as soon as an online load starts, so the bar is not empty before the
     * WebView's first progress report; later reports below it are ignored.
     */
    protected static final int INIT_PROGRESS_VALUE = 10;
    /**
     * URL that could not load because the device was offline; null or empty means reload refreshes
     * the current page instead.
     */
    private String mBlockedUrl;
    /**
     * Outcome of the current load: set to OK when a load starts, changed to an error by
     * onReceivedError, and read by onPageFinished. It starts as null, so a page that finishes
     * before any load has set it takes the error branch.
     */
    private BaseResult.State mLoadState;
    private WebView mWebView;
    /**
     * Stays true until the first onPageFinished; until then every navigation is kept inside the
     * WebView.
     */
    private boolean isFirstTime = true;
    /**
     * When true, link navigations keep loading in the WebView even after the first page has
     * finished.
     */
    private boolean mIsLoadWebView = false;

    private void initLoadingView(View view) {
        mLoadingProgressView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        mLoadingProgressView.setIndeterminate(false);
        mLoadingProgressView.onInit(false, false, this);
    }

    private void initWebView(WebView wv) {

        if (wv != null) {
            wv.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging is turned on only when the app itself is built as debuggable.
                wv.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags
                        & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                wv.getSettings().setDomStorageEnabled(true);
                // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored under the app's
                // cache directory.
                wv.getSettings().setAppCacheMaxSize((long)(8 * 1024 * 1024));
                String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
                wv.getSettings().setAppCachePath(appCachePath);
                wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // LOAD_NO_CACHE makes pages load from the network rather than from the HTTP cache.
                wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                wv.getSettings().setAllowFileAccess(true);
                wv.getSettings().setAppCacheEnabled(true);
                // A fixed 100% text zoom keeps page text from following the system font-size
                // setting.
                wv.getSettings().setTextZoom(100);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setMixedContentMode is invoked reflectively so the code builds against older SDKs
                try {
                    Method m = wv.getSettings().getClass().getMethod("setMixedContentMode",
                            new Class[]{int.class});
                    // WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    m.invoke(wv.getSettings(), new Object[]{1});
                } catch (Exception e) {
                    PALog.e(TAG, "Exception ", e);
                }
            }
            wv.getSettings().setBlockNetworkImage(false);
            wv.setWebViewClient(new GreetingWebviewClient());
            wv.setWebChromeClient(new GreetingWebChromeClient());
        }
    }

    /**
     * Read on every link tap, so it takes effect for the next navigation; true keeps later taps in
     * the WebView instead of handing them to other apps.
     */
    public void setValues(boolean isLoadWebView) {
        mIsLoadWebView = isLoadWebView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.ms_fragment_webview, null);
        mWebView = (WebView) convertView.findViewById(R.id.webview);
        initWebView(mWebView);
        initLoadingView(convertView);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the fragment's view.
        registerConnectivityReceiver();
        return convertView;
    }

    @Override
    public void onDestroy() {

        // Nulling the field after destroy makes loadUrl, reload and onPageFinished skip the
        // WebView from then on.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterConnectivityReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Empty URLs and a destroyed WebView are ignored. The load is issued before the network check,
     * and the check then decides the UI. Offline, the URL is kept in mBlockedUrl and the error
     * view replaces the page. Online, the progress view starts at INIT_PROGRESS_VALUE and
     * mLoadState is reset to OK for onPageFinished.
     */
    public void loadUrl(String url) {
        PALog.i(TAG, "loadUrl=" + url);
        if (TextUtils.isEmpty(url) || mWebView == null) {
            PALog.d(TAG, "loadUrl: no condition");
            return;
        }

        mWebView.loadUrl(url);

        if (!NetworkUtils.isNetWorkConnected(getActivity())) {
            mBlockedUrl = url;
            mLoadingProgressView.onError(false, BaseResult.State.NETWORK_ERROR);
            mWebView.setVisibility(View.GONE);
        } else {
            mBlockedUrl = null;
            mWebView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setProgress(INIT_PROGRESS_VALUE);
            mLoadingProgressView.onStartLoading(false);
            mLoadState = BaseResult.State.OK;
        }
    }

    @Override
    public void reload() {
        PALog.i(TAG, "loadUrl mBlockedUrl=" + mBlockedUrl);
        if (TextUtils.isEmpty(mBlockedUrl) && mWebView != null) {
            mLoadState = BaseResult.State.OK;
            mWebView.reload();
        } else {
            loadUrl(mBlockedUrl);
        }
    }


    /**
     * Forwards the WebView's load progress to the progress view.
     */
    private class GreetingWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            PALog.i(TAG, "GreetingWebChromeClient onProgressChanged..." + newProgress);
            super.onProgressChanged(view, newProgress);
            // Only forward moves within 0 to 100 are applied. With the bar at 10 after loadUrl, a
            // report of 5 is dropped and a report of 40 is shown.
            if (mLoadingProgressView != null &&
                    newProgress - mLoadingProgressView.getProgress() > 0
                    && newProgress >= 0
                    && newProgress <= 100) {
                mLoadingProgressView.setProgress(newProgress);
            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PALog.i(TAG, "GreetingWebChromeClient shouldOverrideUrlLoading..." + url);

            try {
                PALog.i(TAG, "shouldOverrideUrlLoading..." + url);
                if (isFirstTime) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.equals(URL_MORE_NEWS, url)) {
                        intent.putExtra("enter_news_comment_mode", true);
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                PALog.e(TAG, "Exception ", e);
            }

            return true;
        }
    }

    /**
     * Records load errors, settles the UI when a page finishes, and decides where tapped links
     * open.
     */
    private class GreetingWebviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            PALog.i(TAG, "GreetingWebviewClient onPageFinished..." + url);
            super.onPageFinished(view, url);
            // From here on, link taps open outside the WebView unless mIsLoadWebView is set.
            isFirstTime = false;
            // An error recorded by onReceivedError during this load hides the page behind the
            // error view; otherwise the progress view is stopped and hidden.
            if (mLoadState != BaseResult.State.OK) {
                mLoadingProgressView.onError(false, mLoadState);
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                }
            } else {
                mLoadingProgressView.onStopLoading(false);
                mLoadingProgressView.setVisibility(View.GONE);
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The kind of error depends on connectivity at the moment of failure. Offline, the
            // failing URL is kept so the connectivity receiver can retry it through reload.
            // Online, the failure counts as a service error and is not retried automatically.
            if (NetworkUtils.isNetWorkConnected(getActivity())) {
                mLoadState = BaseResult.State.SERVICE_ERROR;
            } else {
                mLoadState = BaseResult.State.NETWORK_ERROR;
                mBlockedUrl = failingUrl;
            }
            PALog.i(TAG, "GreetingWebviewClient onReceivedError..."
                    + "mLoadState=" + mLoadState);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PALog.i(TAG, "GreetingWebviewClient shouldOverrideUrlLoading..." + url);
            try {
                PALog.i(TAG, "shouldOverrideUrlLoading..." + url);
                // Returning true means the WebView never navigates on its own: staying inside is
                // done by loading the URL explicitly, and leaving is done with a view intent.
                // Every URL except URL_MORE_NEWS gets the enter_news_comment_mode extra. Failures
                // such as no app handling the URL are logged and swallowed.
                if (isFirstTime || mIsLoadWebView) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.equals(URL_MORE_NEWS, url)) {
                        intent.putExtra("enter_news_comment_mode", true);
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                PALog.e(TAG, "Exception ", e);
            }
            return true;
        }
    }

    private void registerConnectivityReceiver() {
        // The receiver instance is reused across view recreations, while a new filter is built and
        // registered each time.
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetworkConnectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        // Must pair with registerConnectivityReceiver, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mNetworkConnectivityReceiver);
    }

    private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast seen while the device is connected triggers reload, which retries
            // mBlockedUrl or refreshes the current page; losing the network does nothing here.
            AssistTaskManager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetWorkConnected(getActivity())) {
                        reload();
                    }
                }
            });
        }
    }
}
