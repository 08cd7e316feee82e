/*
 * Turns each page about its vertical centre axis while sliding it sideways by its own width and
 * fading it out, but only when progress lies strictly between -1 and 1 and is not 0. Pages outside
 * that range are reset instead. The overridden getters set the snap duration and overshoot tension
 * for this effect.
 */
package com.miui.home.launcher.transitioneffects;

import android.view.View;
import android.view.ViewGroup;

public class TransitionEffectRotate extends TransitionEffect {
    @Override // com.miui.home.launcher.transitioneffects.TransitionEffect
    public float getOverShotTension() {
        return 1.3f;
    }

    @Override // com.miui.home.launcher.transitioneffects.TransitionEffect
    public int getScreenSnapDuration() {
        return 550;
    }

    @Override // com.miui.home.launcher.transitioneffects.TransitionEffect
    public void resetTransformation(View view, ViewGroup viewGroup) {
        super.resetTransformationView(view);
    }

    @Override // com.miui.home.launcher.transitioneffects.TransitionEffect
    public void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup) {
        // Pages that are centered or fully off screen get no transformation
        if (progress == 0.0f || Math.abs(progress) > 1.0f) {
            resetTransformationView(view);
            return;
        }
        if (mPreEffect == null) {
            // A full reset happens only when mPreEffect is null; otherwise the view's current
            // scale and translation carry over into the maths below.
            resetView(view);
        }
        float measuredWidth = view.getMeasuredWidth();
        float measuredHeight = view.getMeasuredHeight() / 2.0f;
        float scaleY = view.getScaleY();
        float translationY = view.getTranslationY();
        float pivotY = view.getPivotY();
        view.setAlpha(1.0f - Math.abs(progress));
        // Keep the vertical position stable while moving the pivot to the vertical center
        view.setTranslationY(translationY + ((pivotY - measuredHeight) * (1.0f - scaleY)));
        view.setTranslationX(measuredWidth * progress);
        view.setPivotX(measuredWidth / 2.0f);
        // For a height of 600, a scale of 0.8 and an old pivot of 0, the pivot moves to 300 and
        // translationY above shifts by (0 − 300) × 0.2 = −60.
        view.setPivotY(measuredHeight);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        // For progress 0.5 and a width of 400, the page sits at translationX 200 with rotationY
        // −45 degrees and alpha 0.5.
        view.setRotationY(-progress * 90.0f);
        view.setCameraDistance(TransitionEffectSwitcher.DEFAULT_ROTATE_CAMERA_DISTANCE);
    }
}
