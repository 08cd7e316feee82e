/*
 * Base for settings screens, giving a typed view lookup and a scroll listener that turns the
 * scroll offset into a fraction.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.view.View;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActivity;
import com.mi.android.dratalin.assistant.util.Util;
import com.mi.android.dratalin.assistant.widget.CustomScrollView;

public class BaseSettingActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

    @SuppressWarnings("unchecked")
    public <E extends View> E findView(int resID) {
        return (E) Util.findViewById(this, resID);
    }

    @Override
    public float onScroll(int scrollY) {
        final int top = (int) getResources().getDimension(R.dimen.ms_setting_express_brief_margin_top);
        // The denominator always works out to 100, so with top at 40 px a scrollY of 90 gives 0.5.
        // Offsets under top give negative values, and offsets past top + 100 give values above 1.
        return ((float) scrollY - top) / ((float) (top + 100) - top);
    }
}
