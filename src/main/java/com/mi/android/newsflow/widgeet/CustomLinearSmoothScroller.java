package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the news list; users pick the snap preference by overriding it.
 */
public class CustomLinearSmoothScroller extends LinearSmoothScroller {

    public CustomLinearSmoothScroller(Context context) {
        super(context);
    }
}
