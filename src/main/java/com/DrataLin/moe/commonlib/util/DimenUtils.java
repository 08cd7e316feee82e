/*
 * Pixel sizes read from the system resources or from the given context's resources.
 */
package com.DrataLin.moe.commonlib.util;

import android.content.Context;
import android.content.res.Resources;

public class DimenUtils {

  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  /**
   * Height of the navigation bar, or 0 when the device shows none.
   */
  public static int getNavBarHeight(Context context, boolean landscape) {
    Resources res = context.getResources();
    int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
    // getIdentifier returns 0 when the framework has no such resource, so a missing flag counts as
    // no bar.
    if (showId == 0 || !res.getBoolean(showId)) {
      return 0;
    }
    int id = res.getIdentifier(landscape ? "navigation_bar_height_landscape" : "navigation_bar_height",
            "dimen", "android");
    return id > 0 ? res.getDimensionPixelSize(id) : 0;
  }

  public static int dip2px(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
    // density 2.75 is 27.5, which gives 28.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }
}
