/*
 * Binds one stock search result to a list row and reports taps to the owner through
 * ItemViewClickListener. The owner sets the keyword with setKeyWord and then calls bindItemView.
 * That call highlights keyword matches in the name and symbol, and shows the add or added icon
 * from the bound SearchStockModel. A tap on the add icon reports an add or a remove, chosen by the
 * model's added flag, while a tap elsewhere on the row reports a plain click.
 */
package com.mi.android.dratalin.assistant.stock.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.util.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Read only inside bindItemView, so changing it does not refresh a row that is already bound.
     */
    private String keyWord;
    private TextView mName;
    private TextView mExchange;
    private TextView mCode;
    private ImageView mAdd;
    private SearchStockModel stockModel;
    private View mSplitLine;
    private Context mContext;
    private int mMatchedColor;
    private ItemViewClickListener mItemViewClickListener;

    public SearchItemViewHolder(Context mContext,View itemView, ItemViewClickListener mItemViewClickListener){
        super(itemView);
        this.mContext=mContext;
        this.mName= (TextView) itemView.findViewById(R.id.name);
        this.mExchange= (TextView) itemView.findViewById(R.id.exchange);
        this.mCode= (TextView) itemView.findViewById(R.id.code);
        this.mAdd= (ImageView) itemView.findViewById(R.id.add);
        this.mSplitLine=itemView.findViewById(R.id.split_line);
        this.mItemViewClickListener=mItemViewClickListener;
        this.mMatchedColor=mContext.getResources().getColor(R.color.ms_launch_type_selected);
        itemView.setOnClickListener(this);
    }


    public void bindItemView(SearchStockModel model){
        this.stockModel=model;
        StockInfo info=model.getStock();
        // The schema is read from preferences on every bind, so a changed setting appears the next
        // time a row is bound. A value other than 0 or 1 leaves the name and code views with the
        // text they already held.
        int schema= StockPrefs.getTitleSchema(mContext);
        // 0: name as title, 1: symbol as title
        if (schema == 0){
            mName.setText(Util.matcherSearchTitle(mMatchedColor,info.getTickerName(),keyWord));
            mCode.setText(Util.matcherSearchTitle(mMatchedColor,info.getTickerSymbol(),keyWord));
        }else if (schema == 1){
            mName.setText(Util.matcherSearchTitle(mMatchedColor,info.getTickerSymbol(),keyWord));
            mCode.setText(Util.matcherSearchTitle(mMatchedColor,info.getTickerName(),keyWord));
        }
        mExchange.setText(info.getExchangeCode());
        mAdd.setImageResource(model.isAdded() ? R.drawable.ms_stock_added_icon : R.drawable.ms_stock_icon_add);
        // The holder handles the icon tap itself, and onClick tells it apart from a row tap by
        // view id.
        mAdd.setOnClickListener(this);
        if (model.isAdded()){
            mAdd.setContentDescription(mContext.getString(R.string.ms_setting_btn_added));
        }else {
            mAdd.setContentDescription(mContext.getString(R.string.ms_list_icon_add));
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (v.getId()==R.id.add){
            if (mItemViewClickListener!=null){
                // The choice follows the model's flag as set at bind time. The icon image is set
                // only in bindItemView, so only the content description changes here.
                if (stockModel.isAdded()){
                    mItemViewClickListener.onRemoveClick(v,this);
                    mAdd.setContentDescription(mContext.getString(R.string.ms_list_icon_add));
                } else {
                    mItemViewClickListener.onAddClick(v,this);
                    mAdd.setContentDescription(mContext.getString(R.string.ms_setting_btn_added));
                }

            }
        }else {
            // Any view other than the add icon, here the row registered in the constructor, counts
            // as opening the item.
            if (mItemViewClickListener!=null){
                mItemViewClickListener.onClick(this);
            }
        }
    }

    public interface ItemViewClickListener{
        void onClick(SearchItemViewHolder viewHolder);

        void onAddClick(View view ,SearchItemViewHolder viewHolder);

        void onRemoveClick(View view ,SearchItemViewHolder viewHolder);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
