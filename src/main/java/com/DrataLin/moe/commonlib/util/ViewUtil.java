/*
 * Reports whether a view lays out right-to-left, using ViewCompat so older API levels are
 * supported.
 */
package com.DrataLin.moe.commonlib.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtil {

    public static boolean isLayoutRtl(View view) {
        return (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL);
    }

}
