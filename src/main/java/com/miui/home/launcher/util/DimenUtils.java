/*
 * Converts dp and sp to pixels and back using the system display metrics, rounding to whole
 * pixels; e.g. 10 dp at density 2.75 is 27.5, rounded to 28.
 */
package com.miui.home.launcher.util;

import android.content.res.Resources;

public class DimenUtils {
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int sp2px(int sp) {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    public static int px2sp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().scaledDensity);
    }
}
