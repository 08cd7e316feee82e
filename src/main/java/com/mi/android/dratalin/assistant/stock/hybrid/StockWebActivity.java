/*
 * Shows a web page inside a web view fragment, under a custom action bar. onCreate runs initData
 * first, which copies the optional title and url extras into fields. It then runs initView, which
 * reads those fields: the title falls back to a string resource when it is empty, and a page loads
 * only when a url was given. The back button finishes the activity, and a download button opens
 * the market listing for a fixed package name; both click handlers report the click to the
 * analytics helper first.
 */
package com.mi.android.dratalin.assistant.stock.hybrid;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.fragment.WebviewFragment;
import com.mi.android.dratalin.assistant.stock.activity.StockBaseActivity;
import com.mi.android.dratalin.assistant.util.Util;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class StockWebActivity extends StockBaseActivity {

    private static final String TAG = "StockWebActivity";

    private static final String KEY_TITLE = "title";

    private static final String KEY_URL = "url";

    private static final String LAOHU_PACKAGE_NAME = "com.tigerbrokers.stock";

    private CustomActionBar mActionBar;

    private WebviewFragment mWebFragment;

    private String title;

    private String url;


    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_stock_hybrid_layout;
    }

    /**
     * Leaves title or url null when the intent has no extras or lacks that key.
     */
    private void initData() {
        if (null != getIntent()) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                if (bundle.containsKey(KEY_TITLE)) {
                    title = bundle.getString(KEY_TITLE);
                }

                if (bundle.containsKey(KEY_URL)) {
                    url = bundle.getString(KEY_URL);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {

        mWebFragment = (WebviewFragment) getFragmentManager().findFragmentById(R.id.webview_fragment);

        mActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.ms_webull_title) : title);
        mActionBar.setBackGroundColor(R.color.white);

        mActionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StockWebActivity.this.finish();
            }
        });


        // With no url, the fragment is left without any page to load.
        if (!TextUtils.isEmpty(url)) {
            mWebFragment.loadUrl(url);
        }

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                Util.openInMarket(StockWebActivity.this, LAOHU_PACKAGE_NAME);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView reads title and url.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
