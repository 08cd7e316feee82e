/*
 * Reads and writes three shortcut settings through Preference: the shortcut config JSON, its
 * version number and the user's own shortcut data. Each method is static and synchronized, so they
 * all lock on this class. Missing strings read back as an empty string and a missing version reads
 * as 0.
 */
package com.mi.android.dratalin.assistant.cards.shortcut;

import android.content.Context;

import com.mi.android.dratalin.assistant.util.Preference;

public class ShortcutPreference {
    /**
     * These key strings are what values are stored under, so changing their spelling would no
     * longer find values already saved.
     */
    private static final String MS_SHORTCUT_CONFIG_DATA = "ms_shorcut_config_data";
    private static final String MS_SHORTCUT_CONFIG_VERSION = "ms_shorcut_config_version";
    private static final String MS_SHORTCUT_USER_DATA = "ms_shorcut_user_data";
    private static final String TITLE_CALENDAR = "calendar";


    public static synchronized String getShortcutConfigData(Context context) {
        return Preference.getString(context, MS_SHORTCUT_CONFIG_DATA, "");
    }

    public static synchronized int getShortcutConfigVersion(Context context) {
        return Preference.getInt(context,MS_SHORTCUT_CONFIG_VERSION, 0);
    }

    public static synchronized String getShortcutUserConfig(Context context) {
        return Preference.getString(context,MS_SHORTCUT_USER_DATA, "");
    }

    /**
     * The check is strictly greater: with nothing stored the version is 0, so version 1 counts as
     * new and an equal version does not.
     */
    public static synchronized boolean isShortcutNewVersion(Context context, int newVersion) {
        return newVersion > getShortcutConfigVersion(context);
    }

    public static synchronized void setShortcutConfigData(Context context,String value) {
        Preference.putString(context,MS_SHORTCUT_CONFIG_DATA, value);
    }

    public static synchronized void setShortcutConfigVersion(Context context,int version) {
        Preference.putInt(context,MS_SHORTCUT_CONFIG_VERSION, version);
    }

    public static synchronized void setShortcutUserConfig(Context context,String newData) {
        Preference.putString(context,MS_SHORTCUT_USER_DATA, newData);
    }
}
