/*
 * Wraps a click listener and forwards a click only when more than 500 ms have passed since the
 * last forwarded click. The analytics tracking call runs for every click, including dropped ones.
 */
package com.mi.android.newsflow.widgeet;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;
    private View.OnClickListener onClickListener;

    public NoDoubleClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        long currentTime = System.currentTimeMillis();
        // With clicks at 1000 and 1400 ms, the second is dropped because 400 is not above 500. A
        // click at 1501 passes, since only forwarded clicks move the baseline.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            if (onClickListener != null){
                onClickListener.onClick(v);
            }
        }
    }
}
