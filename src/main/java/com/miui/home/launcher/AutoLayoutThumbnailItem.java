package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One cell of a screen-thumbnail grid; the grid gives it its size.
 */
public class AutoLayoutThumbnailItem extends FrameLayout {
    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLayoutThumbnailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
