package com.mi.android.dratalin.assistant.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.launcher.analytics.AnalyticEvent;

import java.util.List;

public class StockListAdapter extends BaseAdapter {
	private static final String TAG = "StockListAdapter";
	private List<StockInfo> mStockInfos;

	private Context mContext;
	private int mColorSchema;
	private int mTitleSchema;

	/**
	 * Every row shares this listener. It reads the position stored by the latest bindView, so a
	 * recycled row reports the item it currently shows, and it passes the ticker id as a string
	 * along with the color schema.
	 */
	private StockViewHolder.ItemViewClickListener mOnItemClickListener =
			new StockViewHolder.ItemViewClickListener() {
				@Override public void onClick(StockViewHolder holder) {
					StockInfo info = (StockInfo) getItem(holder.getPosition());
					if (info != null) {
						AnalyticEvent.create("MS_Stock").report();
						StockUtils.startStockDetailActivity(mContext, String.valueOf(info.getTickerIder()), mColorSchema);
					}
				}
			};

	public StockListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Decides whether the divider under a row is hidden; with three items only position 2 counts
	 * as last.
	 */
	private boolean isLast(int position) {
		return position == getCount() - 1;
	}

	@Override
	public int getCount() {
		// Before setData runs, the list is null and the adapter reports zero rows.
		return mStockInfos != null ? mStockInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mStockInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StockViewHolder viewHolder;
		// A null convertView means a new row, so the layout is inflated without attaching it and
		// the holder is cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ms_card_view_stock_item, parent, false);
			viewHolder = new StockViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (StockViewHolder) convertView.getTag();
		}
		viewHolder.bindView(position, isLast(position), (StockInfo) getItem(position),
				mColorSchema, mTitleSchema, mContext);
		viewHolder.setItemClickListener(mOnItemClickListener);
		return convertView;
	}

	/**
	 * Rows bind with mColorSchema and mTitleSchema, which stay 0 until this runs, so setData calls
	 * it before the first redraw.
	 */
	public void notifyChange() {
		mColorSchema = StockPrefs.getColorSchema(mContext);
		mTitleSchema = StockPrefs.getTitleSchema(mContext);
		PALog.d(TAG, "notifyChange(), mColorSchema:" + mColorSchema + " mTitleSchema = " + mTitleSchema);
		notifyDataSetChanged();
	}

	public void setData(List<StockInfo> datas) {
		this.mStockInfos = datas;
		notifyChange();
	}
}
