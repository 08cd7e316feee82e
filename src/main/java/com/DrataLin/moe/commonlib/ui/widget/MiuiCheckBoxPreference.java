/*
 * A CheckBoxPreference that adds no behaviour of its own; each constructor passes the attributes
 * and default style straight to the framework class, so it can be named in preference XML.
 */
package com.DrataLin.moe.commonlib.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MiuiCheckBoxPreference extends CheckBoxPreference {

  public MiuiCheckBoxPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MiuiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
