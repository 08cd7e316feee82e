/*
 * Draws a bitmap twice in translucent black, with the second copy shifted down, and can fade the
 * view in. alignWithIconView places the view over an icon by summing positions through its
 * containers. onDraw paints nothing until setBitmap has supplied a bitmap.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a soft shadow of a pressed icon under it, so the press is felt before the app opens.
 */
public class ClickShadowView extends View {
    private static final int SHADOW_SIZE_FACTOR = 3;
    private static final int SHADOW_LOW_ALPHA = 30;
    private static final int SHADOW_HIGH_ALPHA = 60;
    private static final long SHADOW_ANIM_DURATION = 100;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float mShadowPadding;
    private final float mShadowOffset;
    private Bitmap mBitmap;

    public ClickShadowView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is 2 × density × 3, that is 6dp; at density 3 that is 18 px, and
        // alignWithIconView shifts back by half of it, 9 px.
        mShadowPadding = 2 * density * SHADOW_SIZE_FACTOR;
        mShadowOffset = density;
    }

    /**
     * Returns true when the bitmap changed and the view has to be re-aligned.
     */
    public boolean setBitmap(Bitmap b) {
        if (b != mBitmap) {
            mBitmap = b;
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // setColor also resets the paint's alpha, so alpha is set after it: 30 of 255 for the
            // copy at the origin, 60 for the copy one dp lower.
            mPaint.setColor(0xFF000000);
            mPaint.setAlpha(SHADOW_LOW_ALPHA);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            mPaint.setAlpha(SHADOW_HIGH_ALPHA);
            canvas.drawBitmap(mBitmap, 0, mShadowOffset, mPaint);
        }
    }

    public void animateShadow() {
        setAlpha(0);
        animate().alpha(1).setDuration(SHADOW_ANIM_DURATION).start();
    }

    /**
     * Moves this view over the icon, which sits in iconContainer inside target.
     */
    public void alignWithIconView(ShortcutIcon view, ViewGroup iconContainer, View target) {
        // The layout positions of icon, container and target are added and this view's own left
        // subtracted, giving the move within the shared parent; only the icon's and container's
        // translations are added on top.
        float leftShift = view.getLeft() + iconContainer.getLeft() + target.getLeft() - getLeft();
        float topShift = view.getTop() + iconContainer.getTop() + target.getTop() - getTop();
        float offsetX = view.getTranslationX() + iconContainer.getTranslationX();
        float offsetY = view.getTranslationY() + iconContainer.getTranslationY();
        setTranslationX(leftShift + offsetX - mShadowPadding / 2);
        setTranslationY(topShift + offsetY - mShadowPadding / 2);
    }
}
