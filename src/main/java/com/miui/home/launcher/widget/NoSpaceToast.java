/*
 * A text toast that fades in over 300 ms, waits, then fades out over 150 ms and hides itself;
 * move() places it above a target view. One ValueAnimator drives alpha in both directions, and the
 * mFadingIn flag tells its end listener whether to schedule the 500 ms auto fade-out or set the
 * view GONE. The animator only affects the view once onFinishInflate has attached its listeners.
 */
package com.miui.home.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.Ease;

public class NoSpaceToast extends TextView {
    private ValueAnimator mValueAnimator;
    private float mMarginBottom;
    private boolean mFadingIn;

    private long AUTO_FADE_OUT_DELAY = 500l;
    private long FADE_IN_DURATION = 300l;
    private long FADE_OUT_DURATION = 150l;

    private Runnable mAutoFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };

    public void move(View target) {
        // Centers the toast horizontally over the target and places it mMarginBottom above the
        // target's translated position, using measured sizes, so both views must already be
        // measured. For example, target x 100, width 200 and toast width 80 give 100 + 100 - 40 =
        // 160; the width halves use integer division.
        setTranslationX(target.getTranslationX() + target.getMeasuredWidth() / 2 - getMeasuredWidth() / 2);
        setTranslationY(target.getTranslationY() - mMarginBottom - getMeasuredHeight());
    }

    public NoSpaceToast(Context context, AttributeSet attrs) {
        super(context, attrs);

        mValueAnimator = new ValueAnimator();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMarginBottom = getResources().getDimension(R.dimen.no_space_toast_margin_bottom);
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first so that repeated fade-in endings never leave two auto fade-out
                // callbacks queued.
                removeCallbacks(mAutoFadeOutRunnable);
                if(mFadingIn) {
                    postDelayed(mAutoFadeOutRunnable, AUTO_FADE_OUT_DELAY);
                } else {
                    setVisibility(GONE);
                }
            }
        });

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float)animation.getAnimatedValue());
            }
        });

        mValueAnimator.setInterpolator(Ease.Cubic.easeOut);
    }

    public void show(boolean show) {
        removeCallbacks(mAutoFadeOutRunnable);

        if(show) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            // Animating from the current alpha lets a call made mid-fade continue from where the
            // view is instead of jumping.
            mValueAnimator.setFloatValues(getAlpha(), 1);
            mValueAnimator.setDuration(FADE_IN_DURATION);
            mFadingIn = true;
        } else {
            mValueAnimator.setFloatValues(getAlpha(), 0);
            mValueAnimator.setDuration(FADE_OUT_DURATION);
            mFadingIn = false;
        }

        mValueAnimator.start();
    }
}
