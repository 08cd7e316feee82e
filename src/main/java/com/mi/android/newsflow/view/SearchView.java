/*
 * Inflates the search bar layout and makes the whole bar clickable. A click asks
 * GlobalSearchManager to start a search screen and, unless it returns SEARCH_NONE, reports a
 * SearchView analytics event carrying the returned type and a fixed source value.
 */
package com.mi.android.newsflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.DrataLin.moe.commonlib.util.GlobalSearchManager;
import com.mi.android.newsflow.R;
import com.mi.launcher.analytics.AnalyticEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchView extends RelativeLayout {
    public SearchView(Context context) {
        this(context,null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.nf_layout_search_bar, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                int type = GlobalSearchManager.startSearchActivity(getContext());
                // SEARCH_NONE means no search screen was started, so no event is reported.
                if (type != GlobalSearchManager.SEARCH_NONE) {
                    AnalyticEvent.create("SearchView")
                            .addIntProperty("type", type)
                            .addIntProperty("source", 3)
                            .report();
                }
            }
        });
    }
}
