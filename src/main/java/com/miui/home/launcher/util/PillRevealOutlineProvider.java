package com.miui.home.launcher.util;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a pill that grows from the point (x, y) to the whole pill rect as the progress goes
 * from 0 to 1; its corner radius grows with it.
 */
public class PillRevealOutlineProvider extends ViewOutlineProvider {
    private final int mCenterX;
    private final int mCenterY;
    private final float mFinalRadius;
    protected final Rect mPillRect;
    protected final Rect mOutline = new Rect();
    protected float mOutlineRadius;

    public PillRevealOutlineProvider(int x, int y, Rect pillRect, float radius) {
        mCenterX = x;
        mCenterY = y;
        mPillRect = pillRect;
        mFinalRadius = radius;
    }

    public void setProgress(float progress) {
        mOutline.set((int) (mCenterX + (mPillRect.left - mCenterX) * progress),
                (int) (mCenterY + (mPillRect.top - mCenterY) * progress),
                (int) (mCenterX + (mPillRect.right - mCenterX) * progress),
                (int) (mCenterY + (mPillRect.bottom - mCenterY) * progress));
        mOutlineRadius = mFinalRadius * progress;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(mOutline, mOutlineRadius);
    }
}
