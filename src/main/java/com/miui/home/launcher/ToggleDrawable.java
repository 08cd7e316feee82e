/*
 * A Drawable for quick-toggle icons that draws the toggle's image centred over a bitmap
 * background. Its intrinsic size comes from the background alone, and the foreground never exceeds
 * the drawable's bounds.
 */
package com.miui.home.launcher;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A quick-toggle icon: the toggle's image centred on the shared toggle background.
 */
public class ToggleDrawable extends Drawable {
    private final BitmapDrawable mBackground;
    private final Drawable mForeground;

    public ToggleDrawable(BitmapDrawable background, Drawable foreground) {
        mBackground = background;
        mForeground = foreground;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBackground.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBackground.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect b = getBounds();
        mBackground.setBounds(b);
        mBackground.draw(canvas);
        // Bounds of 100x100 and a 48x48 foreground give w = h = 48 and foreground bounds 26..74 on
        // each axis. A foreground with no intrinsic size fills the bounds.
        int w = Math.min(mForeground.getIntrinsicWidth() > 0 ? mForeground.getIntrinsicWidth() : b.width(), b.width());
        int h = Math.min(mForeground.getIntrinsicHeight() > 0 ? mForeground.getIntrinsicHeight() : b.height(), b.height());
        mForeground.setBounds(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
        mForeground.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mBackground.setAlpha(alpha);
        mForeground.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the foreground is filtered; the background keeps its colours.
        mForeground.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the background holds.
        return PixelFormat.TRANSLUCENT;
    }
}
