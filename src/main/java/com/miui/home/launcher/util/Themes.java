/*
 * Reads the theme's colorAccent attribute, giving 0 when the theme lacks it, and recycles the
 * array.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;

public class Themes {
    public static int getColorAccent(Context context) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
