/*
 * Shows a stock card that switches between an empty prompt with an add button and a list of
 * stocks. Lists reach refreshView by three routes: the base view's query, update() when the
 * registered StockDataManager notifies, and a remote fetch in onEnter. That fetch is skipped
 * within 3000 ms of the last applied result. The list part is inflated from a ViewStub on the
 * first non-empty list, and the adapter exists only from then on. The chosen color schema is
 * cached so that each refresh can detect a change and repaint the icon and rows.
 */
package com.mi.android.dratalin.assistant.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.manager.ThreadDispatcher;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.stock.adapter.StockListAdapter;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.mi.android.dratalin.assistant.widget.LinearLayoutForListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StockCardView extends BaseView<List<StockInfo>> implements Observer {
    /**
     * Milliseconds an applied remote result stays fresh; onEnter fetches only when more than this
     * has passed since mQueryStamp.
     */
    private static final int TIME_VALID = 3000;
    private static final String TAG = "StockCardView";

    private ViewStub mContentViewStub;
    private List<StockInfo> mStockInfoList;
    private LinearLayoutForListView mListView;
    private StockListAdapter mStockListAdapter;
    private View mEmptyView;
    private View mContentView;
    private ImageView mCardViewIcon;
    private TextView mAddStock;
    /**
     * Time of the last remote result that was drawn; it starts at 0, so the first onEnter always
     * fetches.
     */
    private long mQueryStamp;
    private int mColorSchema;

    public StockCardView(Context context) {
        this(context, null);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hideContent() {
        return false;
    }


    @Override
    public List<StockInfo> queryItemData() {
        return StockDataManager.getInstance(getContext()).queryStockItems();
    }

    /**
     * The first call inflates the stub and creates the adapter; later calls only toggle
     * visibility. mEmptyView must already be set by onFinishInflate.
     */
    private void showContentView() {
        if (mContentView == null) {
            mContentView = mContentViewStub.inflate();
            mListView = mContentView.findViewById(R.id.list_view);
            mStockListAdapter = new StockListAdapter(getContext());
        }
        mContentView.setVisibility(VISIBLE);
        mEmptyView.setVisibility(GONE);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(VISIBLE);
        if (mContentView != null) {
            mContentView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardViewIcon = (ImageView) findViewById(R.id.header_icon);
        updateCardViewIcon();
        mEmptyView = findView(R.id.stock_empty_view);
        mAddStock = mEmptyView.findViewById(R.id.stock_add);
        mAddStock.setOnClickListener(mAddClickListener);
        mContentViewStub = (ViewStub) findViewById(R.id.stock_content_view_stub);

    }

    /**
     * Refreshes the cached mColorSchema even when the icon view is missing, so updateColorSchema
     * then sees no change until the preference changes again.
     */
    private void updateCardViewIcon() {
        mColorSchema = StockPrefs.getColorSchema(getContext());
        if (mCardViewIcon != null) {
            // color schema 1 shows the red icon, anything else the green one
            mCardViewIcon.setImageResource(StockPrefs.COLOR_SCHEMA_RED_GROW == mColorSchema ?
                    R.drawable.ms_stock_card_icon_red : R.drawable.ms_stock_card_icon_green);
        }
    }

    private View.OnClickListener mAddClickListener = v -> {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        StockUtils.startStockAddActivity(getContext());
    };


    @Override
    public void bindView(CardSource source) {
        super.bindView(source);
        mHeaderMenu.setVisibility(VISIBLE);
    }

    @Override
    public void onCreate() {
        // Registration makes update() run on data manager changes; onDestroy removes it.
        StockDataManager.getInstance(getContext()).registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StockDataManager.getInstance(getContext()).unRegisterListener(this);
        PALog.d(TAG, "onDestroy: ");
    }

    @Override
    public void onEnter() {
        // Math.abs also lets a clock set back by more than 3000 ms trigger a fetch. E.g. stamp
        // 10000 and now 12000 give 2000, so the fetch is skipped.
        if (Math.abs(System.currentTimeMillis() - mQueryStamp) > TIME_VALID) {
            PALog.i(TAG, " refresh stock data");
            StockDataManager.getInstance(getContext()).getRemoteStockData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stockList -> {
                        // Results are dropped until a non-empty list has created the adapter. The
                        // stamp then stays unchanged, so the next enter tries again; errors are
                        // only logged.
                        if (mStockListAdapter == null || stockList == null) return;
                        refreshView(stockList);
                        mQueryStamp = System.currentTimeMillis();
                    }, throwable -> PALog.i(TAG, " failed to get data"));
        }
    }

    @Override
    public void onExit() {
        PALog.i(TAG, " on exit screenView");
    }

    @Override
    public void refreshView(List<StockInfo> stockInfoList) {
        updateColorSchema();
        // A null or empty list shows the empty view but keeps the previous mStockInfoList.
        if (stockInfoList == null || stockInfoList.size() <= 0) {
            showEmptyView();
        } else {
            mStockInfoList = stockInfoList;
            if (mStockInfoList.size() > 0) {
                mContentViewStub.setVisibility(GONE);
                showContentView();
                if (mStockListAdapter != null) {
                    mStockListAdapter.setData(mStockInfoList);
                    // The adapter is reattached on every refresh, not only the first.
                    mListView.setAdapter(mStockListAdapter);
                }
            }
        }
    }

    @Override
    protected void onMenuClick() {
        StockUtils.startStockMainActivity(getContext());
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    private void updateColorSchema() {
        // The check runs on the calling thread, but the cache is refreshed only inside the posted
        // task, so each call made before that task runs posts its own repaint.
        if (mColorSchema != StockPrefs.getColorSchema(getContext())) {
            ThreadDispatcher.Instance.runOnMainThread(() -> {
                updateCardViewIcon();
                if (mStockListAdapter != null) {
                    mStockListAdapter.notifyChange();
                }
            });
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notification's argument is ignored; the current list is reread from the data
        // manager.
        refreshView(StockDataManager.getInstance(getContext()).getStocks());
    }
}
