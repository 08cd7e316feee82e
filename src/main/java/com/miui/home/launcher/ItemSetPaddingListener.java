package com.miui.home.launcher;

import android.graphics.Rect;

/**
 * Lets an adapter give each item position its own padding.
 */
public interface ItemSetPaddingListener {
    void setItemPadding(int position, Rect padding);
}
