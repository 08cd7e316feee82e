package com.miui.home.launcher;

/**
 * Told by a fast scroll bar when the user touches it and where along it the finger is (0..1).
 */
public interface OnSelectIndexItemListener {
    void onTouchThumb();

    void onSelectProgress(float progress);
}
