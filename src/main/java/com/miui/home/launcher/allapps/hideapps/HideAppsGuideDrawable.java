/*
 * Draws the hidden-apps guide's touch marker: a translucent white disc with a smaller opaque white
 * dot at its centre, sized from the drawable's bounds. The alpha passed to setAlpha scales the
 * preset alpha of each paint, so fading keeps the ratio between the two circles.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HideAppsGuideDrawable extends Drawable {
    /**
     * Base alphas for the outer disc and the inner dot, before setAlpha scales them.
     */
    private final static int ALPHA_OUTSIDE_PAINT = 155;
    private final static int ALPHA_INSIDE_PAINT = 255;

    private Paint mInsidePaint = new Paint();
    private Paint mOutsidePaint = new Paint();

    public HideAppsGuideDrawable() {
        super();

        mOutsidePaint.setColor(Color.WHITE);
        mOutsidePaint.setAntiAlias(true);
        mOutsidePaint.setAlpha(ALPHA_OUTSIDE_PAINT);

        mInsidePaint.setColor(Color.WHITE);
        mInsidePaint.setAntiAlias(true);
        mInsidePaint.setAlpha(ALPHA_INSIDE_PAINT);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        //We'll consider it's not visible if alpha is zero
        if (Float.compare(mInsidePaint.getAlpha(), 0.0f) != 0) {
            Rect rect = getBounds();
            int width = rect.width();

            // Only the bounds' width is used, for the centre's x and y and for the radius. With
            // width 100, the disc is centred at (50, 50) with radius 50 and the dot has radius 100
            // / 5 = 20.
            canvas.drawCircle(width / 2, width / 2, width / 2, mOutsidePaint);

            int d = width / 5;
            canvas.drawCircle(width / 2, width / 2, d, mInsidePaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Scales each base alpha in integer math. For example, alpha 128 gives the inner dot 255 *
        // 128 / 255 = 128 and the outer disc 155 * 128 / 255 = 77.
        mInsidePaint.setAlpha(ALPHA_INSIDE_PAINT * alpha / 255);
        mOutsidePaint.setAlpha(ALPHA_OUTSIDE_PAINT * alpha / 255);

        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }
}
