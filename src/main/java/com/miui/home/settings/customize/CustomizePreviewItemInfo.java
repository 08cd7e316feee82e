package com.miui.home.settings.customize;

import android.graphics.drawable.Drawable;

/**
 * One app shown in the icon layout preview: its icon and label.
 */
public class CustomizePreviewItemInfo {
    private Drawable mDrawable;
    private String mTitle;

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
