/*
 * Animates a View open or shut by changing its layout height on each frame. On expand it measures
 * the view's natural height first. It then runs a custom Animation whose length grows with that
 * height and eases through a smoothstep curve. On collapse it shrinks the current measured height
 * and hides the view at the end.
 */
package com.mi.android.dratalin.assistant.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class ExpandViewHelper {
    private static final String TAG = "ExpandViewHelper";

    /**
     * The view must already have layout params, because every frame writes their height. The
     * caller's listener is attached as given and may be null.
     */
    public static void expandView(final View view, final boolean isExpand, Animation.AnimationListener animationListener) {
        PALog.d(TAG, "expandView() called with: view = [" + view + "], isExpand = [" + isExpand + "], animationListener = [" + animationListener + "]");
        if (isExpand) {
            // UNSPECIFIED lets the view report its full natural height before it is made visible
            // at 1 px.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
        }
        // On collapse this is the height from the last layout pass, so a view that has not been
        // laid out yet gets 0 and nothing visible happens.
        final int viewHeidht = view.getMeasuredHeight();
        PALog.d(TAG, "viewHeidht: " + viewHeidht);
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (isExpand) {
                    // The last frame sets the exact height so that int truncation cannot leave the
                    // view a pixel short.
                    view.getLayoutParams().height = interpolatedTime == 1.0f ? viewHeidht : (int) (viewHeidht * interpolatedTime);
                    // Changing layout params has no visible effect until a new layout pass is
                    // requested.
                    view.requestLayout();
                } else if (interpolatedTime == 1.0f) {
                    // On the last collapse frame the view goes GONE and keeps its last small
                    // height; the next expand resets it to 1 px.
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = (int) (viewHeidht * (1.0f - interpolatedTime));
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (isExpand) {
            // The duration is in milliseconds and grows with the height in dp. For example, 300 px
            // at density 3.0 is 300 * 2 / 3 = 200 ms.
            anim.setDuration((int) (viewHeidht * 2 / view.getContext().getResources().getDisplayMetrics().density));
        } else {
            anim.setDuration((int) (viewHeidht * 2 / view.getContext().getResources().getDisplayMetrics().density));
        }
        anim.setInterpolator(new ExpandViewInterpolate());
        anim.setAnimationListener(animationListener);
        view.startAnimation(anim);
    }

    public static class ExpandViewInterpolate implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Smoothstep 3t² − 2t³: it starts and ends slowly. For example, 0.25 maps to 0.0625 *
            // 2.5 = 0.15625, and 0.5 maps to 0.5.
            return (input * input) * (3.0f - (2.0f * input));
        }
    }
}
