/*
 * A PreferenceCategory with no added behaviour, built only by XML inflation with attributes.
 */
package com.DrataLin.moe.commonlib.ui.widget;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class PreferenceCategoryWithTitle extends PreferenceCategory {

  public PreferenceCategoryWithTitle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
