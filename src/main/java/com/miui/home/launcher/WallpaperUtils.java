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
        int color = Bitmap.createScaledBitmap(wallpaper, 1, 1, true).getPixel(0, 0);
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) > 160;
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
