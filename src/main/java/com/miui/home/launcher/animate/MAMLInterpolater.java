/*
 * Polynomial easing curves, each mapping t=0 to 0 and t=1 to 1.
 */
package com.miui.home.launcher.animate;

import android.view.animation.Interpolator;

public class MAMLInterpolater {
    public static class QuintEaseOutInterpolater implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // Shifting t down by one gives (t-1)^5+1, an ease-out; t=0.5 yields 0.96875.
            t--;
            return t * t * t * t * t + 1.0f;
        }
    }

    public static class CubicEaseInInterpolater implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // t=0.5 yields 0.125, so the motion starts slowly.
            return (t * t) * t;
        }
    }

    public static class CubicEaseOutInterpolater implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // (t-1)^3+1; t=0.5 yields 0.875.
            t--;
            return t * t * t + 1.0f;
        }
    }
}
