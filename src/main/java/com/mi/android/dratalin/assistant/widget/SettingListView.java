/*
 * A DynamicListView measured with an effectively unlimited AT_MOST height, so it sizes itself to
 * its full content.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.widget.DynamicListView;

public class SettingListView extends DynamicListView {
    private static final String TAG = "SettingListView";

    public SettingListView(Context context) {
        super(context);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer.MAX_VALUE >> 2 fits within the 30 size bits of a MeasureSpec, so it leaves the mode
     * bits intact; the width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded AT_MOST height so every item is laid out.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
