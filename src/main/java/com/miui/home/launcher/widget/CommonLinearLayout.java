/*
 * Abstract LinearLayout base that every concrete subclass must complete by implementing the
 * MyUnlockView unlock-input contract; its three constructors only forward to the matching
 * LinearLayout constructors.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class CommonLinearLayout extends LinearLayout implements MyUnlockView {
    public CommonLinearLayout(Context context) {
        super(context);
    }

    public CommonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
