package com.miui.home.launcher;

import android.graphics.Rect;

/**
 * A view that lays itself out inside the system window insets it is given.
 */
public interface Insettable {
    void setInsets(Rect insets);
}
