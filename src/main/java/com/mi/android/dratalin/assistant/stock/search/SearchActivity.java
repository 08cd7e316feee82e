/*
 * Runs a stock search screen. Text typed in the action bar's edit field is debounced, then sent to
 * the data manager as a reactive call, and the results are shown in a list. The text watcher
 * stores the latest text in charSequence and reschedules a REQUEST_DATA message for 500 ms later,
 * so a search starts only after a pause in typing. The subscribe callbacks post REQUEST_SUCCESS or
 * REQUEST_FAILURE back to the handler, which updates the adapter and the tip text. Network changes
 * clear the search or run it again, and tryCancelRequest disposes any pending call before a new
 * search and on destroy.
 */
package com.mi.android.dratalin.assistant.stock.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.DrataLin.moe.commonlib.util.NetworkUtils;
import com.githang.statusbar.StatusBarCompat;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.activity.StockBaseActivity;
import com.mi.android.dratalin.assistant.stock.bean.SearchStockResult;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends StockBaseActivity implements View.OnClickListener {

    private static final String TAG = "Stock.SearchActivity";
    /**
     * Handler message codes: REQUEST_DATA fires the debounced search, while REQUEST_SUCCESS and
     * REQUEST_FAILURE bring the call's outcome back into the handler.
     */
    private static final int REQUEST_DATA = 100;
    private static final int REQUEST_FAILURE = 101;
    private static final int REQUEST_SUCCESS = 102;
    private Context mContext;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private CustomActionBar mActionBar;
    private SearchAdapter mSearchAdapter;
    private View mEmptyView;
    private Disposable mRequestTask;
    /**
     * Latest search text; the handler and onNetworkConnected both read it to run the search again.
     */
    private CharSequence charSequence;
    private TextView mSearchTip;

    /**
     * The Handler is created while the activity is being constructed, so it binds to that thread's
     * looper, and all UI updates from search results run there.
     */
    Handler mHandler = new OperatorHandler(this);

    /**
     * Holds the activity weakly, so queued delayed messages do not keep a finished activity alive;
     * handleMessage returns early once the activity has been collected.
     */
    private static class OperatorHandler extends Handler {
        WeakReference<SearchActivity> reference;
        public OperatorHandler(SearchActivity activity) {
            reference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            SearchActivity activity = reference.get();
            if (null == activity) {
                return;
            }
            switch (what) {
                case REQUEST_DATA:
                    // Searches with the text stored last, not the text from when the message was
                    // queued, so a burst of typing becomes one search for the final text.
                    activity.requestData(activity.charSequence);
                    break;
                case REQUEST_SUCCESS:
                    if (msg.obj instanceof SearchStockResult) {
                        SearchStockResult result = (SearchStockResult) msg.obj;
                        PALog.d(TAG, "onTextChanged search = " + GsonUtil.GsonString(result));
                        // A result with a null list leaves the previous rows and tip as they were.
                        // An empty list shows the "empty" tip.
                        if (result.list != null) {
                            activity.mSearchAdapter.setStocks(result.list);
                            activity.mSearchAdapter.setSearchKeyWork(activity.charSequence.toString());
                            if (result.list.size() == 0) {
                                activity.mSearchTip.setVisibility(View.VISIBLE);
                                activity.mSearchTip.setText(activity.getString(R.string.ms_stock_search_empty));
                            } else {
                                activity.mSearchTip.setVisibility(View.GONE);
                                activity.mSearchTip.setText("");
                            }
                        }
                    }

                    break;
                   case REQUEST_FAILURE:
                       activity.mSearchTip.setVisibility(View.VISIBLE);
                       // A failure while connected is shown as "no results"; only a lost
                       // connection gets the network message.
                       if (NetworkUtils.isNetWorkConnected(activity)) {
                           activity.mSearchTip.setText(activity.getString(R.string.ms_stock_search_empty));
                       } else {
                           activity.mSearchTip.setText(activity.getString(R.string.ms_network_unavaliable));
                       }
                       break;
                       default:
                           break;
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            charSequence = s;
            // The clear button shows only while there is text.
            mActionBar.showClearTextBtn(s.length() > 0);
            // Removing the pending message before sending a new one is the debounce. For example,
            // keystrokes at 0, 200 and 400 ms produce a single search at 900 ms.
            mHandler.removeMessages(REQUEST_DATA);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(REQUEST_DATA), 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mEmptyView = findViewById(R.id.empty_view);
        mSearchAdapter = new SearchAdapter(this);
        mRecyclerView.setAdapter(mSearchAdapter);
        mSearchTip = (TextView) findViewById(R.id.search_tip);
        // Shows the network tip at once when offline at creation; this needs mContext, which
        // onCreate sets before calling initView.
        if (!NetworkUtils.isNetWorkConnected(mContext)) {
            mSearchTip.setVisibility(View.VISIBLE);
            mSearchTip.setText(getString(R.string.ms_network_unavaliable));
        }
    }

    private void requestData(CharSequence charSequence) {
        this.charSequence = charSequence;
        // Null or empty text clears the list without a network call.
        if (TextUtils.isEmpty(charSequence)) {
            ArrayList<StockInfo> stockInfos = new ArrayList<>();
            mSearchAdapter.setStocks(stockInfos);
        } else {
            // Disposes any call still in flight, so only the newest subscription stays live.
            tryCancelRequest();
            // The callbacks post to mHandler instead of touching views directly, so the views are
            // updated on the handler's thread.
            mRequestTask = StockDataManager.getInstance(mContext).searchStocksCall(charSequence.toString())
                    .subscribe(result -> mHandler.sendMessage(mHandler.obtainMessage(REQUEST_SUCCESS, result)),
                           throwable -> {
                               PALog.d(TAG, "onFailure", throwable);
                               // An error whose message is exactly "Canceled" is not shown as a
                               // failure. A null throwable or an empty message still is.
                               if (throwable == null || TextUtils.isEmpty(throwable.getMessage()) ||
                                       !throwable.getMessage().equals("Canceled")) {
                                   mHandler.sendEmptyMessage(REQUEST_FAILURE);
                               }
                           }
                    );
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_search_activity;
    }

    private void setupActionBar() {
        mActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        mActionBar.showEditText(true);
        mActionBar.showTitleText(false);
        mActionBar.setBackGroundColor(R.color.ms_color_white);
        mActionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                SearchActivity.this.finish();
            }
        });
        mSearchEditText = mActionBar.getEditText();
        mSearchEditText.addTextChangedListener(mTextWatcher);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This only hides the keyboard; the search itself comes from the text watcher.
                // Returning false leaves the action unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    PALog.d(TAG, "soft keyboard search");
                    // Hide the soft keyboard when the search key is pressed
                    InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity; the data manager and network checks use
        // it, and onDestroy clears it.
        mContext = getApplicationContext();
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        // setupActionBar must set mActionBar before any text change, because the text watcher uses
        // it.
        setupActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the in-flight search stops its callbacks from posting messages after destroy.
        tryCancelRequest();
        mContext = null;
    }

    @Override
    protected void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        // Offline: hides and empties the list, shows the network tip and cancels the search.
        if (!isConnected) {
            showEmptyView(false);
            mSearchTip.setVisibility(View.VISIBLE);
            mSearchTip.setText(getString(R.string.ms_network_unavaliable));
            mRecyclerView.setVisibility(View.GONE);
            ArrayList<StockInfo> stockInfos = new ArrayList<>();
            mSearchAdapter.setStocks(stockInfos);
            tryCancelRequest();
        } else {
            mSearchTip.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Online: runs the last search again. If the text is null or empty, this only clears
            // the list.
            requestData(charSequence);
        }
    }

    private void showEmptyView(boolean show) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void tryCancelRequest() {
        if (mRequestTask != null && !mRequestTask.isDisposed()) {
            mRequestTask.dispose();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int id = v.getId();
        // Only the home id is handled, and it finishes the screen.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

    }
}
