/*
 * A FrameLayout whose height follows its own width through ResizableViewHelper. onMeasure swaps in
 * the computed height spec before the normal frame measuring runs, and setRatioXY triggers a new
 * layout pass.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 把一个`FrameLayout`的高设计为一个百分比
 */
public class ResizeFrameLayout extends FrameLayout {

    private ResizableViewHelper mResizableViewHelper;

    public ResizeFrameLayout(Context context) {
        this(context, null);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResizableViewHelper = new ResizableViewHelper(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width comes from the incoming spec, so a 720 px exact spec with ratio 0.5 yields a
        // height spec of exactly 360 px.
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        heightMeasureSpec = mResizableViewHelper.calculateHeight(measuredWidth, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * sets the ratio between the width and the height
     */
    public void setRatioXY(float ratioXY) {
        mResizableViewHelper.setRatioXY(ratioXY);
        // Without requestLayout the new ratio would only take effect on some later, unrelated
        // measure pass.
        requestLayout();
    }
}
