/*
 * Keeps one flag and draws it at bind time: showTips stores it and asks for a rebind, and
 * onBindView turns it into the title's trailing icon.
 */
package com.DrataLin.moe.commonlib.ui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preference that can show a small dot beside its title, e.g. for a new version.
 */
public class PreferenceWithTips extends Preference {

  private boolean mShowTips;

  public PreferenceWithTips(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void showTips(boolean show) {
    // Rebinds only on a real change; notifyChanged makes the hosting list rebind this row, which
    // reruns onBindView.
    if (mShowTips != show) {
      mShowTips = show;
      notifyChanged();
    }
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    View title = view.findViewById(android.R.id.title);
    // The dot is set as the title's end drawable, and passing 0 removes it, so a rebind with tips
    // off clears any dot left on a recycled row view.
    if (title instanceof android.widget.TextView) {
      ((android.widget.TextView) title).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
              mShowTips ? android.R.drawable.presence_online : 0, 0);
    }
  }
}
