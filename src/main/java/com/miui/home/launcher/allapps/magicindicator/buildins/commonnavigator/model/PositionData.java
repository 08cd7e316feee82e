package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model;

/**
 * Bounds of one title in the navigator, and of its drawn content.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
