/*
 * Reads each app's colour type from AppDataStorage, or works it out from the app's activity icon
 * and writes it back there. sColorFilters is the shared, sorted set of types offered as filters.
 * It holds NONE after every reset, and each app found with a colour adds its type.
 * getColorFiltersFromStorage rebuilds it by resetting the set and walking the given apps.
 */
package com.miui.home.launcher.graphics;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.AppData;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;

import java.util.List;
import java.util.TreeSet;

/**
 * Sorts app icons into colour types for the drawer's colour filter: 0 none, 1 red, 2 yellow,
 * 3 green, 4 blue, 5 purple, 6 black. An icon's type is its most common hue, stored per app.
 */
public class IconPalette {
    public static final int COLOR_TYPE_NONE = 0;
    public static final int COLOR_TYPE_RED = 1;
    public static final int COLOR_TYPE_YELLOW = 2;
    public static final int COLOR_TYPE_GREEN = 3;
    public static final int COLOR_TYPE_BLUE = 4;
    public static final int COLOR_TYPE_PURPLE = 5;
    public static final int COLOR_TYPE_BLACK = 6;
    private static final int SAMPLE_SIZE = 24;

    /**
     * Shared static state. As a TreeSet it iterates in type order, so NONE comes first and red
     * comes before black.
     */
    private static final TreeSet<Integer> sColorFilters = new TreeSet<>();

    static {
        sColorFilters.add(COLOR_TYPE_NONE);
    }

    /**
     * Returns the live set, not a copy, so later resets and additions show through it.
     */
    public static TreeSet<Integer> getColorFilters() {
        return sColorFilters;
    }

    public static void resetColorFilter() {
        sColorFilters.clear();
        sColorFilters.add(COLOR_TYPE_NONE);
    }

    /**
     * Builds the filter row from the types stored for the apps, working out the missing ones.
     */
    public static void getColorFiltersFromStorage(List<AppInfo> apps) {
        resetColorFilter();
        for (AppInfo app : apps) {
            int type = getColorType(app);
            // A stored 0 cannot be told apart from "never computed", so icons with no colour are
            // analysed again on every rebuild.
            if (type == COLOR_TYPE_NONE) {
                type = setupIconColorType(app);
            }
            if (type != COLOR_TYPE_NONE) {
                sColorFilters.add(type);
            }
        }
    }

    /**
     * The stored colour type of the app's icon, 0 when none is stored yet.
     */
    public static int getColorType(AppInfo app) {
        AppData data = AppDataStorage.INSTANCE.get(app.toComponentKey());
        Integer type = data == null ? null : data.getIconColorType();
        return type == null ? COLOR_TYPE_NONE : type;
    }

    /**
     * Works out the app icon's colour type, stores it and adds it to the filter row.
     */
    public static int setupIconColorType(AppInfo app) {
        Drawable icon;
        try {
            icon = MainApplication.getInstance().getPackageManager().getActivityIcon(app.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            return COLOR_TYPE_NONE;
        }
        int type = colorTypeOf(icon);
        AppDataStorage.INSTANCE.updateValue(app.toComponentKey(), AppDataStorage.Storagekey.ICON_COLOR_TYPE, type);
        if (type != COLOR_TYPE_NONE) {
            sColorFilters.add(type);
        }
        return type;
    }

    static int colorTypeOf(Drawable icon) {
        Bitmap bitmap;
        // A bitmap icon is scaled down directly. Any other drawable is drawn onto a blank 24x24
        // ARGB bitmap instead.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), SAMPLE_SIZE, SAMPLE_SIZE, false);
        } else {
            bitmap = Bitmap.createBitmap(SAMPLE_SIZE, SAMPLE_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
            icon.draw(canvas);
        }
        int[] counts = new int[COLOR_TYPE_BLACK + 1];
        float[] hsv = new float[3];
        for (int x = 0; x < SAMPLE_SIZE; x++) {
            for (int y = 0; y < SAMPLE_SIZE; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels less than half opaque, such as transparent corners, are ignored.
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                Color.colorToHSV(pixel, hsv);
                counts[typeOfHsv(hsv)]++;
            }
        }
        int best = COLOR_TYPE_NONE;
        int bestCount = 0;
        // The loop starts at RED, so NONE pixels never win, and NONE is returned only when no
        // pixel counted for a colour. Ties keep the lower type because the test is strict: 200 red
        // and 200 blue pixels give red (1).
        for (int type = COLOR_TYPE_RED; type <= COLOR_TYPE_BLACK; type++) {
            if (counts[type] > bestCount) {
                best = type;
                bestCount = counts[type];
            }
        }
        return best;
    }

    /**
     * Grey and white pixels (low saturation, bright) count for no colour.
     */
    private static int typeOfHsv(float[] hsv) {
        // Darkness is tested before saturation, so a dark saturated pixel counts as black. For
        // example, value 0.6 and saturation 0.8 with hue 200 is blue, while hue 340 wraps round to
        // red.
        if (hsv[2] < 0.25f) {
            return COLOR_TYPE_BLACK;
        }
        if (hsv[1] < 0.2f) {
            return COLOR_TYPE_NONE;
        }
        float hue = hsv[0];
        if (hue < 20 || hue >= 330) {
            return COLOR_TYPE_RED;
        } else if (hue < 70) {
            return COLOR_TYPE_YELLOW;
        } else if (hue < 170) {
            return COLOR_TYPE_GREEN;
        } else if (hue < 260) {
            return COLOR_TYPE_BLUE;
        }
        return COLOR_TYPE_PURPLE;
    }
}
