/*
 * Load-more footer for the news list. It supplies the footer layout and the ids of its loading,
 * failed and end views. In convert it sets their texts and text colors, lighter in night mode, and
 * routes clicks on the failed view to a retry listener. updateNightMode and setOnRetryListener
 * only store state that the next convert reads, and the end view is reported as never gone.
 */
package com.mi.android.newsflow.widgeet.loadmore;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.widgeet.adapter.BaseQuickViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsLoadMoreView extends LoadMoreView {

    /**
     * Read only in convert, so a change shows the next time the footer is converted.
     */
    private boolean mIsNightMode = false;
    private View.OnClickListener mRetryListener;
    private Context mContext;

    public NewsLoadMoreView(Context context) {
        mContext = context;
    }

    private int getColor(int resColor) {
        return ContextCompat.getColor(mContext, resColor);
    }

    /**
     * Resolves the string through mContext before handing plain text to the holder.
     */
    private void setText(BaseQuickViewHolder holder, int viewId, int resId) {
        String res = mContext.getResources().getString(resId);
        holder.setText(viewId, res);
    }

    private void setTextColor(BaseQuickViewHolder holder, int viewId, @ColorRes int resId) {
        int color = getColor(resId);
        holder.setTextColor(viewId, color);
    }

    public void updateNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nf_news_flow_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    public boolean isLoadEndGone() {
        return false;
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    @Override
    public void convert(BaseQuickViewHolder holder) {

        super.convert(holder);
        // For example, in night mode the loading and end texts use nf_white_30alpha, otherwise
        // white; the retry prompt is black in both modes.
        int colorId = R.color.white;
        if (mIsNightMode) {
            colorId = R.color.nf_white_30alpha;
        }
        setTextColor(holder, R.id.loading_text, colorId);
        setTextColor(holder, R.id.tv_prompt, R.color.black);
        setTextColor(holder, R.id.tv_load_more_end_tip, colorId);
        setText(holder, R.id.loading_text, R.string.nf_news_loading);
        setText(holder, R.id.tv_prompt, R.string.nf_load_more_retry);
        setText(holder, R.id.tv_load_more_end_tip,R.string.nf_no_more_contents);

        // A new listener is set on each convert. It reads mRetryListener at click time, so a
        // listener set later is still used, and with no listener the click is only tracked.
        holder.getView(R.id.load_more_load_fail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(mRetryListener!=null){
                    mRetryListener.onClick(v);
                }
            }
        });
    }
}
