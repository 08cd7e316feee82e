/*
 * Ease-out interpolators that start fast and settle at 1: at input 0.5, Cubic gives 1 - 0.125 =
 * 0.875 and Sine gives about 0.707.
 */
package com.miui.home.launcher.util;

import android.animation.TimeInterpolator;

public class Ease {
    public static class Cubic {
        public static final TimeInterpolator easeOut = input -> {
            float t = input - 1;
            return t * t * t + 1;
        };
    }

    public static class Sine {
        public static final TimeInterpolator easeOut = input -> (float) Math.sin(input * Math.PI / 2);
    }
}
