/*
 * Language picker menu. Rows come from a display-name array and an index-aligned code array. The
 * row whose code equals the stored news language is marked selected, and a click reports that
 * row's code, not its name, then closes the menu. The menu shifts left by one row width, and its
 * height is row height times row count.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsPreference;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LanguagePopWindow extends BasePopWindow implements IPopWindow<String>  {
    private final int mItemHeight;
    private final int mItemWidth;
    private int mPopOffsetY;
    private String[] mLanguages;
    private String[] mLanguagesCodes;

    public LanguagePopWindow(Context context) {
        super(context);
        this.mLanguages = context.getResources().getStringArray(R.array.nf_news_lan);
        // This array needs at least as many entries as the display names, because each row reads
        // both arrays at the same index.
        this.mLanguagesCodes = context.getResources().getStringArray(R.array.nf_news_lan_code);
        this.mItemHeight = (int)context.getResources().getDimension(R.dimen.nf_lan_pop_item_height);
        this.mItemWidth = (int)context.getResources().getDimension(R.dimen.nf_lan_pop_item_width);
        this.mPopOffsetY = (int)context.getResources().getDimension(R.dimen.nf_pop_offset_y);
    }

    @Override
    protected View getContentView(Context context) {
        String newsLanguage = NewsPreference.getNewsLanguage();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.nf_lan_pop);

        for(int i = 0; i < this.mLanguages.length; ++i) {
            final int index = i;
            PopItem popItem = new PopItem(context);
            popItem.setTitle(this.mLanguages[i]);
            // No match leaves every row unselected.
            if(newsLanguage.equals(this.mLanguagesCodes[i])) {
                popItem.setSelected(true);
            }

            popItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if(LanguagePopWindow.this.mPopItemClickListener != null) {
                        LanguagePopWindow.this.mPopItemClickListener.onItemClicked(LanguagePopWindow.this, index, LanguagePopWindow.this.mLanguagesCodes[index]);
                        // Dismissal is inside the listener check, so with no listener a click
                        // neither reports nor closes the menu. Otherwise onItemClicked fires
                        // before onDisMiss.
                        LanguagePopWindow.this.mDropDownPopWindow.dismiss();
                    }

                }
            });
            if(i == this.mLanguages.length - 1) {
                popItem.hideSplitLine();
            } else {
                popItem.showSplitLine();
            }

            linearLayout.addView(popItem, new LinearLayout.LayoutParams(this.mItemWidth, this.mItemHeight));
        }

        return linearLayout;
    }

    @Override
    protected int getOffsetX() {
        // With the base class adding half the anchor width, an anchor 100 px wide and rows 300 px
        // wide give x = 50 - 300 = -250.
        return -this.mItemWidth;
    }

    @Override
    protected int getOffsetY() {
        return -this.mPopOffsetY;
    }

    @Override
    protected int getPopWindowHeight() {
        // For example, 4 languages with 48 px rows give 192, the height BasePopWindow checks
        // against the space left.
        return this.mItemHeight * this.mLanguages.length;
    }

}
