package com.DrataLin.moe.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch. The slider offset is its state as a number: 1 when on, 0 when off.
 */
public class SlidingButton extends Switch {

  public SlidingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSliderOffset(int offset) {
    setChecked(offset > 0);
  }

  public int getSliderOffset() {
    return isChecked() ? 1 : 0;
  }
}
