/*
 * Backs the search results list. setStocks wraps each incoming StockInfo in a SearchStockModel,
 * marked as added when its ticker id is already in the data manager's stock list. View holders
 * call back through one shared click listener. Add and remove clicks flip the model's flag, adjust
 * mAddedCount and write the change through the data manager. A row click opens the stock's details
 * through StockUtils while the hosting activity is still alive.
 */
package com.mi.android.dratalin.assistant.stock.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    public static final String TAG = "SearchAdapter";

    private ArrayList<SearchStockModel> mSearchStocks;

    private WeakReference<Activity> mReference;

    private Context mContext;

    private WeakReference<View> mEmptyView;
    private String keyWord;
    /**
     * Number of saved stocks, including ones not in the current results. getSearchStocks seeds it
     * and updateStockItem keeps it in step.
     */
    private int mAddedCount;

    /**
     * An activity is held only weakly, for toasts and opening details, and its application context
     * is kept for the data manager; any other context is stored as given.
     */
    public SearchAdapter(Context context) {
        if (context instanceof Activity) {
            mReference = new WeakReference<>((Activity) context);
            mContext = ((Activity) context).getApplication();
        } else {
            mContext = context;
        }
    }

    /**
     * Returns null for null input, which makes getItemCount report 0. Each result is checked
     * against the saved ids with a linear contains, so 10 saved stocks and 20 results take up to
     * 200 comparisons.
     */
    private ArrayList<SearchStockModel> getSearchStocks(List<StockInfo> stocks) {
        if (stocks == null) {
            return null;
        }

        long start = System.currentTimeMillis();

        List<StockInfo> list = StockDataManager.getInstance(mContext).getStocks();
        List<Integer> addedTickerIds = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (StockInfo item : list) {
                addedTickerIds.add(item.getTickerIder());
            }
        }

        mSearchStocks = new ArrayList<>();
        mAddedCount = addedTickerIds == null ? 0 : addedTickerIds.size();
        for(int i = 0;i < stocks.size();i++) {
            SearchStockModel searchStock = new SearchStockModel();
            searchStock.setStock(stocks.get(i));
            searchStock.setAdded(addedTickerIds.contains(stocks.get(i).getTickerIder()));
            mSearchStocks.add(searchStock);
        }

        PALog.i("getSearchStocks", String.valueOf(System.currentTimeMillis() - start));

        return mSearchStocks;
    }

    private SearchItemViewHolder.ItemViewClickListener mItemViewClickListener = new SearchItemViewHolder.ItemViewClickListener() {

        @Override
        public void onAddClick(View view, SearchItemViewHolder holder) {
            updateStockItem(holder.getPosition(), true);
        }

        @Override
        public void onRemoveClick(View view, SearchItemViewHolder holder) {
            updateStockItem(holder.getPosition(), false);
        }

        @Override
        public void onClick(SearchItemViewHolder holder) {
            int position = holder.getPosition();
            // The bounds check skips clicks from a holder whose position is -1 or past the current
            // list.
            if (mContext != null && mSearchStocks != null && position >= 0 && position < mSearchStocks.size()) {
                SearchStockModel model = mSearchStocks.get(position);
                StockInfo stockInfo = model.getStock();

                if (stockInfo != null) {
                    Activity activity = mReference == null ? null : mReference.get();
                    if (activity != null) {
                        StockUtils.startHybridActivityWeb((Activity) activity, String.valueOf(stockInfo.getTickerIder()));
                    }
                }
            }
        }

    };

    private SearchStockModel getStockItem(int position) {
        return mSearchStocks != null ? mSearchStocks.get(position) : null;
    }
    
    private void updateStockItem(int position, boolean isAdd) {
        if (mContext != null) {
        	// With 8 or more saved stocks, an add is refused with a toast and nothing changes;
        	// removes skip this check. For example, with 7 saved, one add succeeds and brings the
        	// count to 8, and the next add is refused.
        	if (mAddedCount >= 8 && isAdd) {
        		Activity activity = mReference == null ? null : mReference.get();
        		if (activity != null) {
	        		Toast.makeText(activity.getApplicationContext(),
	        				R.string.ms_stock_toast_add_max_count, Toast.LENGTH_SHORT).show();
        		}
        	} else if (position >= 0 && position < mSearchStocks.size()) {
	            SearchStockModel stockModel = mSearchStocks.get(position);
	            stockModel.setAdded(isAdd);
	            if ( isAdd ) {
	            	mAddedCount++;
	            } else {
	            	mAddedCount--;
	            }
	            // Rebinds every row so the changed added state shows.
	            notifyDataSetChanged();
	            // 更新数据库
	            StockDataManager.getInstance(mContext).updateStock(stockModel.getStock(), isAdd);
	        } else {
	            PALog.d(TAG, "updateStockItem(), invalid postion:" + position);
	        }
        }
    }

    @Override
    public int getItemCount() {
        return mSearchStocks != null ? mSearchStocks.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	if (viewHolder instanceof SearchItemViewHolder) {
	        SearchItemViewHolder holder = (SearchItemViewHolder) viewHolder;
	        holder.setKeyWord(keyWord);
	        // Every holder gets the current keyword before binding, so rows reflect the latest
	        // search text.
	        holder.bindItemView(getStockItem(position));
    	}
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_search_item_view, parent, false);
        return new SearchItemViewHolder(mContext, itemView, mItemViewClickListener);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = new WeakReference<>(emptyView);
    }

    public void setSearchKeyWork(String keyWork) {
        keyWord = keyWork;
    }


    /**
     * Rebuilds the models and refreshes the list. If an empty view was set and is still alive, it
     * shows when the input is null or empty.
     */
    public void setStocks(List<StockInfo> stocks) {
        mSearchStocks = getSearchStocks(stocks);
        notifyDataSetChanged();
        if (mEmptyView != null && mEmptyView.get() != null) {
            mEmptyView.get().setVisibility((stocks == null || stocks.size() == 0) ? View.VISIBLE : View.GONE);
        }
    }
}
