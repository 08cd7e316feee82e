/*
 * Typed get and put wrappers over one private SharedPreferences file named by PREF_KEY, so every
 * key from every caller shares one namespace. Each call fetches the file through the context
 * again, and none checks for a null context. Writes go through apply, so later reads see them at
 * once while the disk write happens in the background.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private static final String PREF_KEY = "poco_assistant";
    private static final String TAG = "Preference";

    /**
     * Returns a boxed Boolean built from the primitive stored value, so it is never null.
     */
    public static Boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * The int default is widened to long, but the stored entry must still be a long. A key written
     * with putInt makes this throw ClassCastException, as any typed getter does on a mismatched
     * type.
     */
    public static long getLong(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Passing a null value to putString removes the key, so the next getString returns its
     * default.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
