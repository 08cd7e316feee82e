/*
 * Draws a rounded bar along the bottom edge of the view, with each end blended between the current
 * title's bounds and the next title's as the pager scrolls. The title bounds arrive through
 * onPositionDataProvide, which keeps the list by reference. onPageScrolled reads that list, sets
 * the rectangle and the colour, and invalidates, so onDraw paints the stored rectangle. Until a
 * scroll callback runs with a non-empty list, the rectangle stays all zero.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionData;
import com.miui.home.launcher.util.AllAppUtils;

import java.util.List;

/**
 * A line under the current title that slides to the next one while the pager scrolls.
 * Mode 0 spans the whole title, mode 1 only its text, mode 2 has a fixed width.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private int[] mColors;
    private List<PositionData> mPositionDataList;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The height is 3dp and the fixed width is 10dp, both in pixels; at density 3 they are 9
        // and 30 px. A radius of half the height makes the ends fully round.
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
        mRoundRadius = mLineHeight / 2;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float left(PositionData data) {
        if (mMode == MODE_WRAP_CONTENT) {
            return data.mContentLeft;
        } else if (mMode == MODE_EXACTLY) {
            // The line is centred on the title: a title spanning 0 to 100 with a 30 px line gives
            // 35 to 65.
            return data.horizontalCenter() - mLineWidth / 2;
        }
        return data.mLeft;
    }

    private float right(PositionData data) {
        if (mMode == MODE_WRAP_CONTENT) {
            return data.mContentRight;
        } else if (mMode == MODE_EXACTLY) {
            return data.horizontalCenter() + mLineWidth / 2;
        }
        return data.mRight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        // Both indices are clamped to the list, so on the last title (index 2 of 3) current and
        // next are the same title and the line stays put.
        PositionData current = mPositionDataList.get(Math.min(Math.max(position, 0), last));
        PositionData next = mPositionDataList.get(Math.min(Math.max(position + 1, 0), last));
        if (mColors != null && mColors.length > 0) {
            // Colours cycle by position: with two colours, position 1 takes colour 1 and blends
            // toward colour 0. When no colours are set, the paint keeps its last colour.
            int currentColor = mColors[Math.abs(position) % mColors.length];
            int nextColor = mColors[Math.abs(position + 1) % mColors.length];
            mPaint.setColor(AllAppUtils.eval(positionOffset, currentColor, nextColor));
        }
        // Each end is a linear blend by the offset: lefts of 0 and 100 at offset 0.25 give 25.
        mLineRect.left = left(current) + (left(next) - left(current)) * positionOffset;
        mLineRect.right = right(current) + (right(next) - right(current)) * positionOffset;
        mLineRect.bottom = getHeight();
        mLineRect.top = getHeight() - mLineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }
}
