/*
 * Reads a ratioXY attribute and turns a measured width into an exact height spec of width times
 * that ratio. The height spec is returned unchanged when the ratio is missing, where it defaults
 * to -1, or not positive.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.newsflow.R;

public class ResizableViewHelper {
    private float mRatioXY;
    private int[] attrs = new int[]{R.attr.ratioXY};
    private static final int INDEX_RATIO_X = 0;

    public ResizableViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, this.attrs, defStyleAttr, 0);
        mRatioXY = a.getFloat(INDEX_RATIO_X, -1f);
        a.recycle();
    }


    public int calculateHeight(int measuredWidth, int measuredHeightSpec) {
        if (mRatioXY <= 0) {
            return measuredHeightSpec;
        }
        // Width 1080 at ratio 0.5625 gives 607.5, which the int cast truncates to an exact height
        // of 607.
        return View.MeasureSpec.makeMeasureSpec((int) (measuredWidth * mRatioXY), View.MeasureSpec.EXACTLY);
    }

    public void setRatioXY(float ratioXY) {
        mRatioXY = ratioXY;
    }
}
