/*
 * A centred, single-line text title that changes colour only when it is selected or deselected;
 * the scroll callbacks do nothing. It also reports the bounds of its drawn text, so an indicator
 * can span the text instead of the whole title.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * A title that shows the selected colour when selected and the normal colour otherwise.
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mNormalColor;
    protected int mSelectedColor;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /**
     * Measures the current text with the view's own paint and allocates a new Rect on each call.
     */
    private Rect getTextBounds() {
        Rect bound = new Rect();
        Paint paint = getPaint();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    @Override
    public int getContentLeft() {
        // The horizontal bounds are in the parent's coordinates, half the text width either side
        // of the view's centre: left 100, width 80 and a text width of 40 give 120 to 160.
        return getLeft() + getWidth() / 2 - getTextBounds().width() / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // The vertical bounds place the font's full top-to-bottom extent around half the view
        // height. They are measured from the view's own top and are not offset by getTop.
        return (int) (getHeight() / 2 - (metrics.bottom - metrics.top) / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + getTextBounds().width() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        return (int) (getHeight() / 2 + (metrics.bottom - metrics.top) / 2);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }
}
