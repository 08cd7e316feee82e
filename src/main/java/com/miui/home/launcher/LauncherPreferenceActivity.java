/*
 * Settings screen that builds its preferences from an XML resource, makes sure the wallpaper
 * scroll type has a stored value, and keeps the summary of a list preference in step with its
 * chosen entry. The string constants are the shared-preference keys and the wallpaper scroll
 * values these settings use. onCreate registers this activity as the change listener,
 * onPreferenceChange updates the summary after a user pick, and onResume refreshes it each time
 * the screen is shown.
 */
package com.miui.home.launcher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.miui.home.R;

import miui.preference.PreferenceActivity;

public class LauncherPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    public static final String CELL_LAYOUT_GROUP = "pref_key_cell_layout_group";
    public static final String CELL_LAYOUT_KEEP = "pref_key_keep_layout";
    public static final String CELL_LAYOUT_SIZE = "pref_key_cell_layout_size";
    public static final String COLLECT_FOLDER_LAST_TIME = "pref_key_collect_folder_last_time";
    public static final String ENABLE_DEMO_MODE = "pref_key_enable_demo_mode";
    public static final String ENABLE_ICON_SHADOW = "pref_key_icon_shadow";
    public static final String FREE_STYLE_ENTER_TIME = "pref_key_free_style_enter_time";
    public static final String FREE_STYLE_STAY_DURATION = "pref_key_free_style_stay_duration";
    public static String LAST_DATABASE_NAME = "pref_key_last_database_name";
    public static final String KEEP_IN_MEMORY = "pref_key_keep_in_memory";
    public static final String RENDER_IN_TRUECOLOR = "pref_key_render_in_truecolor";
    public static final String TRANSFORMATION_TYPE = "pref_key_transformation_type";
    public static final String TRANSFORMATION_TYPE_CLASSIC = "pref_key_transformation_classic";
    public static final String TRANSFORMATION_TYPE_CLASSIC_NO_OVER_SHOOT = "pref_key_transformation_classic_no_overshoot";
    public static final String TRANSFORMATION_TYPE_CROSSFADE = "pref_key_transformation_corss_fade";
    public static final String TRANSFORMATION_TYPE_CUBE = "pref_key_transformation_cube";
    public static final String TRANSFORMATION_TYPE_FALLDOWN = "pref_key_transformation_fall_down";
    public static final String TRANSFORMATION_TYPE_LEFTPAGE = "pref_key_transformation_left_page";
    public static final String TRANSFORMATION_TYPE_ROTATE = "pref_key_transformation_rotate";
    public static final String TRANSFORMATION_TYPE_STACK = "pref_key_transformation_stack";
    public static final String USED_FREE_STYLES = "pref_key_used_free_styles";
    public static final String WALLPAPER_SCROLL_TYPE = "pref_key_wallpaper_scroll_type";
    public static final String WALLPAPER_SCROLL_TYPE_BY_THEME = "byTheme";
    public static final String WALLPAPER_SCROLL_TYPE_CENTER = "center";
    public static final String WALLPAPER_SCROLL_TYPE_LEFT = "left";
    public static final String WALLPAPER_SCROLL_TYPE_NONE = "none";
    public static final String WALLPAPER_SCROLL_TYPE_RIGHT = "right";
    private ListPreference mWallpaperScrollList;

    /**
     * Preferences must be inflated before findPreference, otherwise the lookup of the scroll list
     * finds nothing and the listener call fails. When no scroll type has been stored yet,
     * "byTheme" is written with a synchronous commit and also set on the list, so the stored value
     * and the UI agree on first launch.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.mWallpaperScrollList = (ListPreference) findPreference(WALLPAPER_SCROLL_TYPE);
        this.mWallpaperScrollList.setOnPreferenceChangeListener(this);
        if (!sharedPreferences.contains(WALLPAPER_SCROLL_TYPE)) {
            sharedPreferences.edit().putString(WALLPAPER_SCROLL_TYPE, WALLPAPER_SCROLL_TYPE_BY_THEME).commit();
            this.mWallpaperScrollList.setValue(WALLPAPER_SCROLL_TYPE_BY_THEME);
        }
    }

    /**
     * Looks up where the new value sits among the list's entry values and shows the label at that
     * index. For example, if "center" is at index 2, the summary becomes the third entry label.
     * Returning true lets the new value be stored.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]);
        }
        return true;
    }

    /**
     * The change listener only runs on user edits, so the summary is set here from the current
     * entry to cover the first display and values changed while the screen was away.
     */
    protected void onResume() {
        super.onResume();
        this.mWallpaperScrollList.setSummary(this.mWallpaperScrollList.getEntry());
    }
}
