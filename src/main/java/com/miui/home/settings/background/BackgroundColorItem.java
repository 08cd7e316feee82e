/*
 * Holds one drawer background choice for the selection grid: its title, the icon drawable resource
 * shown for it, and the integer color mode that the adapter compares against the current
 * selection.
 */
package com.miui.home.settings.background;

public class BackgroundColorItem {
    private int colorMode;
    private int iconDrawableResId;
    private String title;

    public BackgroundColorItem() {
    }

    /**
     * Leaves the icon resource id at 0, and the adapter passes that value to setBackgroundResource
     * unchanged.
     */
    public BackgroundColorItem(String title, int selectedColorMode) {
        this.title = title;
        this.colorMode = selectedColorMode;
    }

    public int getColorMode() {
        return this.colorMode;
    }

    public int getIconDrawableResId() {
        return this.iconDrawableResId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setIconDrawableResId(int iconDrawableResId) {
        this.iconDrawableResId = iconDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
