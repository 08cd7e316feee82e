/*
 * Contract for the unlock input views: clearing and enabling input, display mode, the unlock
 * callback, and appearance settings such as light mode, animation and point spacing.
 */
package com.miui.home.launcher.widget;

import com.miui.home.launcher.util.HideAppslockUnlockCallback;

public interface MyUnlockView {
    void clearPattern();

    void postClearPatternRunnable();

    void enableInput();

    boolean isInputEnabled();

    void disableInput();

    void setDisplayMode(LockPatternView.DisplayMode displayMode);

    void setApplockUnlockCallback(HideAppslockUnlockCallback callback);

    void setLightMode(boolean light);

    void setAppPage(boolean appPage);

    void startAnimation();

    void setDistancePoints(int hSpacing, int vSpacing);
}
