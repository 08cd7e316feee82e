/*
 * Loads typefaces from the fonts/ asset folder and caches them by file name in a process-wide
 * table. A failed load is logged and not cached, and the caller receives Typeface.DEFAULT, so the
 * next call tries again.
 */
package com.miui.home.launcher.util.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontUtils {
    private static Hashtable<String, Typeface> sFontCache = new Hashtable<String, Typeface>();

    public static Typeface getFont(Context context, String name) {
        Typeface tf = sFontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            }
            catch (Exception e) {
                Log.e("FontUtils", "createFromAsset ERROR:" + e.getMessage());
            }
            if (tf != null) {
                sFontCache.put(name, tf);
            }
        }

        return tf == null ? Typeface.DEFAULT : tf;
    }
}
