/*
 * Lifecycle and touch hooks that a hidden-apps panel view exposes to its container.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.view.MotionEvent;

public interface HideAppsViewController {
    void reset();
    void onEnter();
    void onExit();
    void onHide();
    void onShow();
    boolean shouldContainerHandleTouchEventBySelf();
    boolean shouldContainerScroll(MotionEvent ev);
}
