package com.miui.home.launcher.transitioneffects;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the workspace's chosen transition effect and applies it to each page while scrolling.
 * Type 0 is the plain slide (no transformation), type 1 the page rotation.
 */
public class TransitionEffectSwitcher {
    public static final float DEFAULT_ROTATE_CAMERA_DISTANCE = 5000.0f;
    public static final int TYPE_CLASSIC = 0;
    public static final int TYPE_ROTATE = 1;
    private int mType = TYPE_CLASSIC;
    private TransitionEffect mEffect;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
        mEffect = type == TYPE_ROTATE ? new TransitionEffectRotate() : null;
    }

    /**
     * Called for every page on each scroll step; progress as in TransitionEffect.
     */
    public void updateTransformation(float progress, View page, ViewGroup pages) {
        if (mEffect != null) {
            mEffect.updateTransformation(progress, 0, 0, 0, page, pages);
        } else {
            page.setAlpha(1.0f);
        }
    }

    public void resetTransformation(View page, ViewGroup pages) {
        if (mEffect != null) {
            mEffect.resetTransformation(page, pages);
        }
    }
}
