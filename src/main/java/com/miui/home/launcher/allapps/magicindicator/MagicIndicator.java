/*
 * Frame that holds at most one CommonNavigator, which fills it. setNavigator tells the old
 * navigator it is detached, removes every child view, then adds the new navigator and tells it it
 * is attached, which makes the navigator rebuild its views. The pager callbacks are forwarded to
 * the current navigator, and are ignored when there is none. Passing null clears the frame.
 */
package com.miui.home.launcher.allapps.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Hosts one navigator and passes the pager's scroll callbacks on to it.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same navigator again does nothing, so its views are not rebuilt.
        if (mNavigator == navigator) {
            return;
        }
        if (mNavigator != null) {
            mNavigator.onDetachFromMagicIndicator();
        }
        mNavigator = navigator;
        removeAllViews();
        if (mNavigator != null) {
            addView(mNavigator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The attach call comes after addView, so the navigator rebuilds while it is already a
            // child of this frame.
            mNavigator.onAttachToMagicIndicator();
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }
}
