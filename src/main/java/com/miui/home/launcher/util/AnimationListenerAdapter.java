/*
 * Empty Animation.AnimationListener; a subclass overrides only the callbacks it needs instead of
 * all three.
 */
package com.miui.home.launcher.util;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
