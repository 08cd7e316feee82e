/*
 * Drawable that paints one filled circle growing from a given point while its ValueAnimator runs.
 * The constructor sets the animator to sweep 0 to 1 with a sine ease-out. Each update maps that
 * fraction onto the min-to-max radius range and invalidates the drawable. Callers set the color,
 * the min and max radius and the duration, then call startAnimation with a point. draw paints only
 * while the animator is running.
 */
package com.miui.home.launcher.animate;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.util.Ease;

public class SpreadCircle extends Drawable {
    private float mCenterX;
    private float mCenterY;
    private long mDuration;
    private float mMaxRadius;
    private float mMinRadius;
    private Paint mPaint = new Paint();
    private float mRadius;
    private ValueAnimator mValueAnimator = new ValueAnimator();

    public SpreadCircle() {
        this.mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With min 10 and max 50, a fraction of 0.5 gives 0.5*40+10 = 30.
                SpreadCircle.this.mRadius = ((Float) animation.getAnimatedValue()).floatValue()
                        * (SpreadCircle.this.mMaxRadius - SpreadCircle.this.mMinRadius) + SpreadCircle.this.mMinRadius;
                SpreadCircle.this.invalidateSelf();
            }
        });
        this.mValueAnimator.setFloatValues(new float[]{0.0f, 1.0f});
        this.mValueAnimator.setInterpolator(Ease.Sine.easeOut);
    }

    private void setCenterXAndCenterY(float x, float y) {
        this.mCenterX = x;
        this.mCenterY = y;
    }

    public void setCircleColor(int color) {
        this.mPaint.setColor(color);
    }

    public void setDuraton(long duration) {
        this.mDuration = duration;
    }

    public void setMinRadius(float minRadius) {
        this.mMinRadius = minRadius;
    }

    public void setMaxRadius(float maxRadius) {
        this.mMaxRadius = maxRadius;
    }

    @Override
    public void setAlpha(int alpha) {
        this.mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.mPaint.setColorFilter(cf);
    }

    public void startAnimation(float px, float py) {
        setCenterXAndCenterY(px, py);
        // Starts only with a non-empty radius range, a positive duration and a point inside the
        // bounds after it is truncated to int; otherwise only the stored center changes.
        if (this.mMaxRadius > this.mMinRadius && this.mDuration > 0 && getBounds().contains((int) px, (int) py)) {
            // The duration is applied on every start, so a later setDuraton takes effect on the
            // next call.
            this.mValueAnimator.setDuration(this.mDuration);
            this.mValueAnimator.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws nothing when no animation is running.
        if (this.mValueAnimator.isRunning()) {
            canvas.drawCircle(this.mCenterX, this.mCenterY, this.mRadius, this.mPaint);
        }
    }

    public long getDuration() {
        return this.mDuration;
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
