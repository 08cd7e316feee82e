package com.miui.home.launcher.util;

import android.view.MotionEvent;

/**
 * A helper the drag layer hands every touch to, ahead of its children.
 */
public interface TouchController {
    boolean onControllerInterceptTouchEvent(MotionEvent ev);

    boolean onControllerTouchEvent(MotionEvent ev);
}
