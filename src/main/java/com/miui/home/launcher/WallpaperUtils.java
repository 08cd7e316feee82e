package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WallpaperUtils {
    public interface WallpaperColorChangedListener {
        void onWallpaperColorChanged();
    }

    /**
     * True when the wallpaper is light, so dark text reads on it. Decided from the wallpaper's
     * average luminance.
     */
    public static boolean hasAppliedLightWallpaper() {
        Bitmap wallpaper = getCurrentWallpaper();
        if (wallpaper == null) {
            return false;
        }
        // callers are on the main thread: a 16x16 grid of samples stands for the whole wallpaper
        wallpaper = Bitmap.createScaledBitmap(wallpaper, 16, 16, true);
        double sum = 0;
        int[] row = new int[wallpaper.getWidth()];
        for (int y = 0; y < wallpaper.getHeight(); y++) {
            wallpaper.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int color : row) {
                sum += 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
            }
        }
        return sum / ((double) wallpaper.getWidth() * wallpaper.getHeight()) > 160;
    }

    public static Bitmap getCurrentWallpaper() {
        try {
            Drawable drawable = WallpaperManager.getInstance(MainApplication.getInstance()).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
                return bitmap;
            }
        } catch (Exception e) {
            // no readable wallpaper: treated as dark
        }
        return null;
    }

    /**
     * Sets the text colour of every TextView under the group to read on the wallpaper.
     */
    public static void varyViewGroupByWallpaper(ViewGroup group) {
        int color = hasAppliedLightWallpaper() ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                varyViewGroupByWallpaper((ViewGroup) child);
            }
        }
    }
}
