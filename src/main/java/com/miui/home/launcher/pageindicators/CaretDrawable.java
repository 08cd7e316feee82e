/*
 * Draws a caret as one open path of two strokes across the middle of the bounds. setCaretProgress
 * moves the middle vertex up or down, and draw rebuilds the path from the current bounds on every
 * call. The intrinsic size and stroke width scale with screen density.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A chevron drawn as one stroke. Progress -1 points it up, 1 down, 0 leaves it flat.
 */
public class CaretDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mCaretSize;
    private float mCaretProgress;

    public CaretDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The intrinsic size is 24 dp, so at density 3.0 both width and height are 72 px.
        mCaretSize = (int) (24 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public int getIntrinsicWidth() {
        return mCaretSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCaretSize;
    }

    @Override
    public void draw(Canvas canvas) {
        // The caret spans the middle half of the width, and its tip can move by a quarter of the
        // height.
        float width = getBounds().width() * 0.5f;
        float height = getBounds().height() * 0.25f;
        float left = getBounds().left + (getBounds().width() - width) / 2;
        float centerY = getBounds().exactCenterY();
        mPath.reset();
        mPath.moveTo(left, centerY);
        // Example: with 72×72 bounds at the origin, width is 36, left is 18 and centerY is 36.
        // Progress -1 puts the tip at (36, 18) between the ends (18, 36) and (54, 36), so the
        // caret points up. Progress is not clamped, so values beyond ±1 push the tip past a
        // quarter of the height.
        mPath.lineTo(left + width / 2, centerY + height * mCaretProgress);
        mPath.lineTo(left + width, centerY);
        canvas.drawPath(mPath, mPaint);
    }

    public void setCaretProgress(float progress) {
        mCaretProgress = progress;
        invalidateSelf();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the stroke covers only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
