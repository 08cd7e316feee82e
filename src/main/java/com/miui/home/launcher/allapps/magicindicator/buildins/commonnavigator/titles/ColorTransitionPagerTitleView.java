/*
 * Pager title whose text color follows scroll progress. onEnter and onLeave recolor it through
 * AllAppUtils.eval using the normal and selected colors inherited from SimplePagerTitleView, while
 * the selection callbacks change nothing.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.miui.home.launcher.util.AllAppUtils;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    public ColorTransitionPagerTitleView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Left empty, so the color stays at whatever the last onEnter or onLeave set.
     */
    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Passes the normal color first and the selected color second; onLeave passes the same
        // pair in reverse order.
        setTextColor(AllAppUtils.eval(enterPercent, this.mNormalColor, this.mSelectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(AllAppUtils.eval(leavePercent, this.mSelectedColor, this.mNormalColor));
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }
}
