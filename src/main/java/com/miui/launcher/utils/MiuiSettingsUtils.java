/*
 * Thin static pass-throughs to MiuiSettings (Global, System, ForceTouch, SettingsCloudData),
 * FeatureParser and miui.os.SystemProperties, along with settings key names. No method caches
 * values, checks keys or alters results; each returns exactly what the underlying call returns.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.UserHandle;
import android.provider.MiuiSettings;

import miui.os.SystemProperties;
import miui.util.FeatureParser;

public class MiuiSettingsUtils {
	
	/**
	 * Settings key names. Nothing in this class uses them; callers pass them in as the key
	 * argument.
	 */
	public static final String MIUI_RECENTS_SHOW_MEM_INFO = "miui_recents_show_mem_info";
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
	public static final String FORCE_IMMERSIVE_NAV_BAR = "force_immersive_nav_bar";
	
    public static final String LOCK_WALLPAPER_PROVIDER_AUTHORITY = "lock_wallpaper_provider_authority";
    public static final String CURRENT_LIVE_WALLPAPER_PACKAGENAME = "current_live_wallpaper_packagename";
	
    public static final String MIUI_HOME_LOCK_SCREEN_CELLS = "miui_home_lock_screen_cells";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";
    public static final String MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS = "miui_home_enable_auto_fill_empty_cells";
    
    /**
     * Takes no default value, unlike the System getters below.
     */
    public static boolean getGlobalBoolean(ContentResolver resolver, String key) {
        return MiuiSettings.Global.getBoolean(resolver, key);
    }
    
    public static boolean getBooleanFromSystem(ContentResolver resolver, String key, boolean defaultValue) {
    	return MiuiSettings.System.getBoolean(resolver, key, defaultValue);
    }
    
    public static String getStringFromSystem(ContentResolver resolver, String key) {
    	return MiuiSettings.System.getString(resolver, key);
    }
    
    /**
     * Returns the underlying put call's boolean result.
     */
    public static boolean putBooleanToSystem(ContentResolver resolver,String key, boolean value) {
    	return MiuiSettings.System.putBoolean(resolver, key, value);
    }
    
    public static boolean putStringToSystem(ContentResolver resolver, String key, String value) {
    	return MiuiSettings.System.putString(resolver, key, value);
    }
    
    public static boolean getBooleanFromFeatureParse(String key, boolean defaultValue) {
    	return FeatureParser.getBoolean(key, defaultValue);
    }
    
    public static float getFloatFromFeatureParse(String key, float defaultVale){
    	return FeatureParser.getFloat(key, defaultVale);
    }
    
    /**
     * The default value is passed through to SystemProperties.get.
     */
    public static String getStringFromSystemProperites(String key, String defaultValue) {
    	return SystemProperties.get(key, defaultValue);
    }
    
    public static boolean isEnabledForceTouch(Context context) {
    	return  MiuiSettings.ForceTouch.isEnabled(context);
    }
    
    public static int getIntFromSystemProperties(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }
    
    /**
     * Reads for UserHandle.USER_CURRENT, meaning the current user, with false as the fixed
     * default.
     */
    public static boolean getBooleanFromCurrentUser(ContentResolver resolver, String key){
    	return MiuiSettings.System.getBooleanForUser(resolver, key, false, UserHandle.USER_CURRENT);
    }
    
    /**
     * Discards the put result, unlike putBooleanToSystem, so callers cannot see whether the write
     * succeeded.
     */
    public static void putBooleanToCurrentUser(ContentResolver resolver, String key, boolean value) {
    	MiuiSettings.System.putBooleanForUser(resolver, key, value, UserHandle.USER_CURRENT);
    }
    
    /**
     * Cloud data is looked up by module name and key, with the caller's default passed through.
     */
    public static boolean getCloudDataBoolean(ContentResolver contentResolver, String moduleName, String key, boolean defaultValue) {
    	return MiuiSettings.SettingsCloudData.getCloudDataBoolean(contentResolver, moduleName, key, defaultValue);
    }

    public static long getCloudDataLong(ContentResolver contentResolver, String moduleName, String key, long defaultValue) {
    	return MiuiSettings.SettingsCloudData.getCloudDataLong(contentResolver, moduleName, key, defaultValue);
    }

}
