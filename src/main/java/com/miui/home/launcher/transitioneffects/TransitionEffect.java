package com.miui.home.launcher.transitioneffects;

import android.view.View;
import android.view.ViewGroup;

/**
 * How a workspace page is drawn while the pages scroll. progress is the page's distance from the
 * centre in page widths: 0 centred, -1 one page to the left, 1 one page to the right.
 */
public abstract class TransitionEffect {
    /**
     * An effect that ran before this one; when set, its transformation is left in place.
     */
    protected TransitionEffect mPreEffect;

    public abstract float getOverShotTension();

    public abstract int getScreenSnapDuration();

    public abstract void resetTransformation(View view, ViewGroup viewGroup);

    public abstract void updateTransformation(float progress, float deltaX, float touchX, float touchY, View view, ViewGroup viewGroup);

    protected void resetTransformationView(View view) {
        resetView(view);
        view.setAlpha(1.0f);
    }

    protected void resetView(View view) {
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setRotation(0.0f);
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(view.getMeasuredWidth() / 2.0f);
        view.setPivotY(view.getMeasuredHeight() / 2.0f);
    }
}
