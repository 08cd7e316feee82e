/*
 * Outline provider that moves the pill's bottom edge from newHeight to the final rect's bottom as
 * setProgress runs, with the top fixed at 0.
 */
package com.miui.home.launcher.animate;

import android.graphics.Rect;

import com.miui.home.launcher.util.PillRevealOutlineProvider;

public class PillHeightRevealOutlineProvider extends PillRevealOutlineProvider {
    private final int mNewHeight;

    public PillHeightRevealOutlineProvider(Rect finalPillRect, float finalCornerRadius, int newHeight) {
        super(0, 0, finalPillRect, finalCornerRadius);
        // The outline matches the final rect until setProgress is first called.
        this.mOutline.set(finalPillRect);
        this.mNewHeight = newHeight;
    }

    @Override
    public void setProgress(float progress) {
        this.mOutline.top = 0;
        // With bottom 100, height 100 and newHeight 40, progress 0 gives 100-60 = 40 and progress
        // 1 gives 100.
        this.mOutline.bottom = (int) (((float) this.mPillRect.bottom) - (((float) (this.mPillRect.height() - this.mNewHeight)) * (1.0f - progress)));
    }
}
