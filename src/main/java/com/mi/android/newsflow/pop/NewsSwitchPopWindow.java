/*
 * Menu for choosing among the news-flow open options. Each row shows one option label, and the row
 * whose index equals the stored switch value is selected. A click reports the index and the label
 * text, then closes the menu. Offsets and height follow the same row-size rules as the language
 * menu.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsPreference;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsSwitchPopWindow extends BasePopWindow implements IPopWindow<String> {
    private String[] mOptions;
    private final int mItemHeight;
    private final int mItemWidth;
    private final int mPopOffsetY;

    public NewsSwitchPopWindow(Context context) {
        super(context);
        this.mOptions = context.getResources().getStringArray(R.array.nf_news_open_option);
        this.mItemHeight = (int)context.getResources().getDimension(R.dimen.nf_option_item_height);
        this.mItemWidth = (int)context.getResources().getDimension(R.dimen.nf_option_item_width);
        this.mPopOffsetY = (int)context.getResources().getDimension(R.dimen.nf_pop_offset_y);
    }

    @Override
    protected View getContentView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.nf_lan_pop);
        // The stored switch is used as a row index: 1 selects the second row, and a value outside
        // 0..length-1 selects none.
        int newsFlowSwitch = NewsPreference.getNewsFlowSwitch();

        for(int i = 0; i < this.mOptions.length; ++i) {
            PopItem popItem = new PopItem(context);
            popItem.setTitle(this.mOptions[i]);
            final int index = i;
            popItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if(NewsSwitchPopWindow.this.mPopItemClickListener != null) {
                        NewsSwitchPopWindow.this.mPopItemClickListener.onItemClicked(NewsSwitchPopWindow.this, index, NewsSwitchPopWindow.this.mOptions[index]);
                        // As in the language menu, the menu closes only when a listener is set,
                        // and only after onItemClicked.
                        NewsSwitchPopWindow.this.mDropDownPopWindow.dismiss();
                    }

                }
            });
            // The last row drops its divider, so no line sits at the menu's bottom edge.
            if(i == this.mOptions.length - 1) {
                popItem.hideSplitLine();
            } else {
                popItem.showSplitLine();
            }

            if(newsFlowSwitch == i) {
                popItem.setSelected(true);
            } else {
                popItem.setSelected(false);
            }

            layout.addView(popItem, new LinearLayout.LayoutParams(this.mItemWidth, this.mItemHeight));
        }

        return layout;
    }

    @Override
    protected int getOffsetX() {
        return -this.mItemWidth;
    }

    @Override
    protected int getOffsetY() {
        return -this.mPopOffsetY;
    }

    @Override
    protected int getPopWindowHeight() {
        // Option count times row height, e.g. 3 options at 56 px give 168.
        return this.mItemHeight * this.mOptions.length;
    }
}
