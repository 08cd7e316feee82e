/*
 * Wires a search box in this card to the global search screen. Child views are looked up in
 * onFinishInflate, after the inflater has added them, so the card must be inflated from a layout
 * that contains search_box, search_box_icon and search_box_title. A tap on the box first records a
 * click event, then starts the search through SearchUtil.
 */
package com.mi.android.dratalin.assistant.cards.searchview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.searchview.util.SearchUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchCardView extends LinearLayout {

    private static final String TAG = "SearchCardView";

    private View mSearchBox;
    private TextView mTitle;
    private ImageView mIcon;


    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected void initView() {
        mSearchBox = findViewById(R.id.search_box);
        mSearchBox.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The application context outlives this view, which matters because SearchUtil
                // uses it later on a background thread.
                SearchUtil.startSearchActivity(getContext().getApplicationContext());
            }
        });
        mIcon = (ImageView) findViewById(R.id.search_box_icon);
        mTitle = (TextView) findViewById(R.id.search_box_title);
    }

}
