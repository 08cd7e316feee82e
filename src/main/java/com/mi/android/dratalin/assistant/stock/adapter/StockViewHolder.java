package com.mi.android.dratalin.assistant.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.stock.widget.StockChangeTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StockViewHolder implements View.OnClickListener {
	private int mPosition;
	private View mRoot;
	private TextView mName;
	private TextView mMarket;
	private TextView mSymbol;
	private TextView mPrice;
	private TextView mPriceExt;
	private StockChangeTextView mChange;
	private StockChangeTextView mChangeRate;
	private final View mSplitLine;
	private ItemViewClickListener mItemViewClickListener;

	StockViewHolder(View rootView) {
		this.mRoot = rootView;
		mSplitLine = rootView.findViewById(R.id.split_line);
		mName = rootView.findViewById(R.id.name);
		mMarket = rootView.findViewById(R.id.market);
		mSymbol = rootView.findViewById(R.id.symbol);
		mPrice = rootView.findViewById(R.id.price);
		mPriceExt = rootView.findViewById(R.id.price_ext);
		mChange = rootView.findViewById(R.id.change);
		mChangeRate = rootView.findViewById(R.id.change_rate);
		rootView.setOnClickListener(this);
	}

	void bindView(int position, boolean isLastPosition, StockInfo stockInfo,
			int mColorSchema, int mTitleSchema, Context context) {
		this.mPosition = position;
		// Under the title schema the name is the headline and the symbol secondary; any other
		// schema swaps them.
		if (mTitleSchema == StockDataManager.TITLE_SCHEMA_TITLE) {
			mName.setText(stockInfo.getTickerName());
			mSymbol.setText(stockInfo.getTickerSymbol());
		} else {
			mName.setText(stockInfo.getTickerSymbol());
			mSymbol.setText(stockInfo.getTickerName());
		}
		mMarket.setText(stockInfo.getExchangeCode());
		// Currency appears only next to a price. An empty close clears both fields so a recycled
		// row does not keep old values.
		if (!TextUtils.isEmpty(stockInfo.getClose())) {
			mPrice.setText(stockInfo.getClose());
			mPriceExt.setText(stockInfo.getCurrency());
		} else {
			mPrice.setText("");
			mPriceExt.setText("");
		}
		// Growth is judged from the ratio, and that one sign colors both the change and the change
		// rate.
		boolean isPositive = StockUtils.isStockGrow(stockInfo.getChangeRatio());
		String change = stockInfo.getChange();
		if (!TextUtils.isEmpty(change)) {
			mChange.setText(change, mColorSchema, isPositive);
		} else {
			mChange.setText("");
		}

		String changeRatio = stockInfo.getChangeRatio();
		// A ratio without a percent sign is read as a fraction and multiplied by 100 before
		// formatting, so 0.0123 becomes 1.23; a ratio that already contains % leaves the field
		// blank.
		if (!TextUtils.isEmpty(changeRatio) && !changeRatio.contains("%")) {
			double value = Double.parseDouble(changeRatio);
			value = value * 100;
			String text = context.getResources().getString(
					R.string.ms_stock_change_rate_format, value);
			mChangeRate.setText(text, mColorSchema, isPositive);
		} else {
			mChangeRate.setText("");
		}

		// INVISIBLE, unlike GONE, keeps the divider's space, so the last row has the same height
		// as the others.
		if (isLastPosition) {
			mSplitLine.setVisibility(View.INVISIBLE);
		} else {
			mSplitLine.setVisibility(View.VISIBLE);
		}
	}

	public int getPosition() {
		return mPosition;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// Reports the click to the analytics SDK before the app listener runs.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
		if (mItemViewClickListener != null) {
			mItemViewClickListener.onClick(this);
		}
	}

	void setItemClickListener(ItemViewClickListener listener) {
		this.mItemViewClickListener = listener;
	}

	public interface ItemViewClickListener {
		void onClick(StockViewHolder holder);
	}
}
