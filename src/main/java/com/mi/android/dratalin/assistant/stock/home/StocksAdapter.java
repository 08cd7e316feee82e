/*
 * Supplies the rows of the draggable list from the stock list held by StockDataManager. mIdMap
 * gives each stock an id equal to its index at load time. Because of this, ids follow their items
 * while drag swaps reorder mStocks, and they are rebuilt only on reload. Row clicks open the
 * stock's web page, delete taps pass the stock to the data manager, and updateStocksSort writes
 * the current order back.
 */
package com.mi.android.dratalin.assistant.stock.home;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.HashMap;
import java.util.List;

public class StocksAdapter extends BaseAdapter {
    private static final String TAG = "StocksAdapter";
    private Context mContext;
    private List<StockInfo> mStocks;
    /**
     * Keyed by the StockInfo object, so lookups depend on its equals and hashCode. Entries that
     * compare equal end up with the later index.
     */
    HashMap<StockInfo, Integer> mIdMap = new HashMap<>();

    public StocksAdapter(Context context) {
        mContext = context;
        mStocks = StockDataManager.getInstance(mContext).getStocks();
        updateIdMap();
    }

    private void updateIdMap() {
        mIdMap.clear();
        if (mStocks == null || mStocks.size() == 0) return;
        for (int i = 0; i < mStocks.size(); i++) {
            mIdMap.put(mStocks.get(i), i);
        }
    }

    @Override
    public int getCount() {
        return mStocks != null ? mStocks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mStocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions get -1 instead of throwing.
        if (position < 0 || position >= mStocks.size()) {
            return -1;
        }
        // After swaps, the item now at position 2 may still have id 0; this is what keeps ids
        // stable during a drag.
        return mIdMap.get(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockItemViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ms_stock_item_view, null);
            viewHolder = new StockItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StockItemViewHolder) convertView.getTag();
        }

        // Listeners and the title scheme are set on each call because holders are reused for other
        // rows. The scheme is read from StockPrefs each time, so notifyDataSetChanged is enough to
        // show a new title choice.
        if (mDragListener != null)
            viewHolder.setDragItemClickListener(mDragListener);
        viewHolder.setOnDeleteClickListener(mOnItemDeleteListener);
        viewHolder.setTitleSchema(StockPrefs.getTitleSchema(mContext));
        viewHolder.setOnItemClickListener(onItemClickListener);
        viewHolder.bindView(position, mStocks.get(position));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only on platform versions before KITKAT_WATCH.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    public void reloadData() {
        if (mContext != null) {
            // Fetches the list again and rebuilds the ids, so ids once more equal the current
            // indices.
            mStocks = StockDataManager.getInstance(mContext).getStocks();
            updateIdMap();
            notifyDataSetChanged();
        }
    }

    private StockItemViewHolder.DragItemViewClickListener mDragListener;
    private StockItemViewHolder.OnItemDeleteListener mOnItemDeleteListener = new StockItemViewHolder.OnItemDeleteListener() {
        @Override
        public void onDelete(int position) {
            PALog.d(TAG, "delete " + position);
            if (mStocks != null && mContext != null && mContext != null && mStocks.size() > 0) {
                // Passes the stock to updateStock with false. mStocks itself stays as it is until
                // reloadData fetches it again.
                if (mStocks.get(position) != null)
                    StockDataManager.getInstance(mContext).updateStock(mStocks.get(position), false);
            }
        }
    };

    private StockItemViewHolder.OnItemClickListener onItemClickListener = new StockItemViewHolder.OnItemClickListener() {
        @Override
        public void onclick(int position) {
            // Opens the clicked stock's web page by its ticker id, in the same way as the
            // container's startBybridActivity.
            if (mStocks != null && mContext != null && mContext != null
                    && mStocks.size() > 0 && mStocks.get(position) != null)
                StockUtils.startHybridActivityWeb(mContext,
                        String.valueOf(mStocks.get(position).getTickerIder()));
        }
    };


    public void setDragListener(StockItemViewHolder.DragItemViewClickListener dragListener) {
        mDragListener = dragListener;
    }

    /**
     * Swaps in place within mStocks. mIdMap is untouched, so each item keeps its id.
     */
    public void swapElements(int indexOne, int indexTwo) {
        StockInfo first = mStocks.get(indexOne);
        mStocks.set(indexOne, mStocks.get(indexTwo));
        mStocks.set(indexTwo, first);
    }

    public void updateStocksSort(int dragFrom, int dragTo) {
        // Saves the full current order of mStocks. The two positions are not used, because the
        // swaps have already been applied step by step.
        StockDataManager.getInstance(mContext).saveSortedData(mStocks);
    }
}
