/*
 * List-backed linear layout whose init() sets horizontal orientation, so its children lay out in a
 * row instead of stacked.
 */
package com.mi.android.dratalin.assistant.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mi.android.dratalin.assistant.widget.LinearLayoutForListView;

public class HorizontalLinearLayoutForListView extends LinearLayoutForListView {

    public HorizontalLinearLayoutForListView(Context context) {
        super(context);
    }

    public HorizontalLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOrientation(HORIZONTAL);
    }
}
