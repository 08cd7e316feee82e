/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one key constant per
 * setting. Every write goes through commit(), so the value is on disk before the setter returns,
 * and the calling thread is blocked until then. Change listeners are kept per key in mListeners.
 * The first registration creates one shared SharedPreferences listener, which looks up the changed
 * key and hands the change to each listener registered for it.
 */
package com.miui.home.launcher.data.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miui.home.launcher.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The app's default SharedPreferences, with the typed switches the launcher and settings read.
 */
public enum DefaultPrefManager {
    sInstance;

    private static final String KEY_ALL_APPS_GROUP = "all_apps_group_apps_switch";
    private static final String KEY_ALL_APPS_COLOR_FILTER = "all_apps_color_filter_switch";
    private static final String KEY_PREDICT_APP = "predict_app_switch";
    private static final String KEY_DRAWER_BACKGROUND_MODE = "drawer_background_mode";
    private static final String KEY_PERSONAL_ASSISTANT = "personal_assistant_switch";
    private static final String KEY_DOUBLE_TAP = "double_tap_switch";
    private static final String KEY_AUTO_FILL_EMPTY_CELLS = "auto_fill_empty_cells_switch";
    private static final String KEY_LOCK_SCREEN_CELLS = "lock_screen_cells_switch";
    private static final String KEY_NOTIFICATION_BADGE_MODE = "notification_badge_mode";
    private static final String KEY_NOTIFICATION_BADGE_TIPS = "notification_badge_tips";
    private static final String KEY_ICON_ZOOM_RATIO = "icon_zoom_ratio";
    private static final String KEY_HIDE_APPS_GUIDE_SHOW_TIME = "hide_apps_guide_show_time";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_FIRST_LAUNCH_GUIDE_SHOWN = "first_launch_guide_shown";
    private static final String KEY_SCORE_DIALOG_SHOWN_TIME = "score_dialog_shown_time";
    private static final String KEY_SCORE_DIALOG_SHOWN_COUNT = "score_dialog_shown_count";
    private static final String KEY_SCORE_RATED_ON_GP = "score_rated_on_gp";
    private static final String KEY_CLEAR_BUTTON_CLICK_COUNT = "clear_button_click_count";
    private static final String KEY_DAILY_SETTING_DEFAULT_TIME = "daily_setting_default_time";
    private static final String KEY_SETTING_DEFAULT_AFTER_CLEAN = "setting_default_after_clean";
    /**
     * This is a prefix with the category id appended, so category 3 keeps its version under
     * app_cate_version_3.
     */
    private static final String KEY_APP_CATE_VERSION = "app_cate_version_";
    private static final String KEY_DEFAULT_SCREEN_ID = "default_screen_id";
    private static final String KEY_CELL_COUNT_X = "cell_count_x";

    /**
     * Maps a preference key to the listeners for that key, in registration order. It is guarded by
     * this instance's monitor, both in the register methods and in the dispatching lambda.
     */
    private final HashMap<String, List<OnDefaultSharedPreferenceChangeListener>> mListeners = new HashMap<>();
    /**
     * Kept in a field because SharedPreferences holds its registered listeners only weakly.
     * Without this reference the dispatcher could be collected and changes would stop arriving.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * Fetched on each call. The framework caches the instance per preferences name, so this does
     * not reopen the file.
     */
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * Writes synchronously. The typed setters below build on this and on putInt/putLong, so each
     * setting is persisted before they return.
     */
    public void putBooleanWithCommit(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public void putStringWithCommit(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        return getPrefs().getStringSet(key, defValue);
    }

    public void putStringSetWithCommit(String key, Set<String> value) {
        getPrefs().edit().putStringSet(key, value).commit();
    }

    /**
     * As with any SharedPreferences getter, reading a key stored under another type throws
     * ClassCastException instead of returning the default.
     */
    private int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    private long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    private void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    private void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    /**
     * Registers listener for one key. The first call creates and registers the single dispatcher,
     * and later calls only add to the list. Adding the same listener twice for one key is ignored,
     * because list.contains uses equals. The same listener may be registered under several keys
     * and is then called for each of them.
     */
    public synchronized void registerOnSharedPreferenceChangeListener(String key, OnDefaultSharedPreferenceChangeListener listener) {
        if (mPrefListener == null) {
            mPrefListener = (prefs, changedKey) -> {
                List<OnDefaultSharedPreferenceChangeListener> list;
                synchronized (DefaultPrefManager.this) {
                    // The list is copied under the lock and called outside it. A listener may
                    // therefore register or unregister during its own onChange without a
                    // ConcurrentModificationException, and without this monitor being held while
                    // it runs.
                    list = mListeners.containsKey(changedKey) ? new ArrayList<>(mListeners.get(changedKey)) : null;
                }
                if (list != null) {
                    for (OnDefaultSharedPreferenceChangeListener l : list) {
                        // dispatchChange runs onChange directly or posts it to the listener's own
                        // handler.
                        l.dispatchChange(changedKey);
                    }
                }
            };
            // Registered only once, and it stays registered even after every listener has been
            // removed.
            getPrefs().registerOnSharedPreferenceChangeListener(mPrefListener);
        }
        List<OnDefaultSharedPreferenceChangeListener> list = mListeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every key it was registered under. Lists left empty stay in the
     * map and the dispatcher stays registered, so a later change to such a key finds an empty list
     * and calls nobody.
     */
    public synchronized void unRegisterOnSharedPreferenceChangeListener(OnDefaultSharedPreferenceChangeListener listener) {
        for (List<OnDefaultSharedPreferenceChangeListener> list : mListeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Reads the same key that setAllAppsGroupAppsSwitch writes, and is off until set.
     */
    public boolean isAllAppsModeCategory() {
        return getBoolean(KEY_ALL_APPS_GROUP, false);
    }

    public void setAllAppsGroupAppsSwitch(boolean on) {
        putBooleanWithCommit(KEY_ALL_APPS_GROUP, on);
    }

    public boolean isAllAppsColorFilterSwitchOn() {
        return getBoolean(KEY_ALL_APPS_COLOR_FILTER, false);
    }

    public void setAllAppsColorFilterSwitch(boolean on) {
        putBooleanWithCommit(KEY_ALL_APPS_COLOR_FILTER, on);
    }

    /**
     * Defaults to on when never set, like the personal-assistant, auto-fill, badge-tips and
     * setting-default-after-clean keys. The other boolean settings default to off.
     */
    public boolean isPredictAppSwitchOn() {
        return getBoolean(KEY_PREDICT_APP, true);
    }

    public void setPredictAppSwitch(boolean on) {
        putBooleanWithCommit(KEY_PREDICT_APP, on);
    }

    /**
     * 1 light, 2 transparent, 3 dark.
     */
    public int getDrawerBackgroundMode() {
        return getInt(KEY_DRAWER_BACKGROUND_MODE, 1);
    }

    public void setDrawerBackgroundMode(int mode) {
        putInt(KEY_DRAWER_BACKGROUND_MODE, mode);
    }

    /**
     * No typed setter exists for this key, so it reads true until the key is written through
     * putBooleanWithCommit.
     */
    public boolean getPersonalAssistantSwitch() {
        return getBoolean(KEY_PERSONAL_ASSISTANT, true);
    }

    public boolean isDoubleTapOn() {
        return getBoolean(KEY_DOUBLE_TAP, false);
    }

    public void setDoubleTap(boolean on) {
        putBooleanWithCommit(KEY_DOUBLE_TAP, on);
    }

    public boolean isAutoFillEmptyCellsSwitchOn() {
        return getBoolean(KEY_AUTO_FILL_EMPTY_CELLS, true);
    }

    public void setAutoFillEmptyCellsSwitchOn(boolean on) {
        putBooleanWithCommit(KEY_AUTO_FILL_EMPTY_CELLS, on);
    }

    public boolean isLockScreenCellsSwitchOn() {
        return getBoolean(KEY_LOCK_SCREEN_CELLS, false);
    }

    public void setLockScreenCellsSwitchOn(boolean on) {
        putBooleanWithCommit(KEY_LOCK_SCREEN_CELLS, on);
    }

    public int getNotificationBadgeMode() {
        return getInt(KEY_NOTIFICATION_BADGE_MODE, 0);
    }

    public void setNotificationBadgeMode(int mode) {
        putInt(KEY_NOTIFICATION_BADGE_MODE, mode);
    }

    public boolean needShowingNotificationBadgeTips() {
        return getBoolean(KEY_NOTIFICATION_BADGE_TIPS, true);
    }

    public void setShowingNotificationBadgeTips(boolean show) {
        putBooleanWithCommit(KEY_NOTIFICATION_BADGE_TIPS, show);
    }

    public float getIconZoomRatio() {
        return getPrefs().getFloat(KEY_ICON_ZOOM_RATIO, 1.0f);
    }

    public void setIconZoomRatio(float ratio) {
        getPrefs().edit().putFloat(KEY_ICON_ZOOM_RATIO, ratio).commit();
    }

    /**
     * The caller supplies the default, so the value seen before any setCellCountX depends on the
     * caller.
     */
    public int getCellCountX(int defValue) {
        return getInt(KEY_CELL_COUNT_X, defValue);
    }

    public void setCellCountX(int count) {
        putInt(KEY_CELL_COUNT_X, count);
    }

    public void setHideAppsGuideShowTime(long time) {
        putLong(KEY_HIDE_APPS_GUIDE_SHOW_TIME, time);
    }

    public long getFirstLaunchTime() {
        return getLong(KEY_FIRST_LAUNCH_TIME, 0);
    }

    /**
     * Kept only the first time: later calls leave the stored time alone.
     */
    public void setFirstLaunchTime(long time) {
        // Zero marks "not yet stored". For example, setFirstLaunchTime(1000) followed by
        // setFirstLaunchTime(2000) leaves 1000. Passing 0 stores 0, which leaves the next call
        // free to set the time.
        if (getFirstLaunchTime() == 0) {
            putLong(KEY_FIRST_LAUNCH_TIME, time);
        }
    }

    public boolean isFirstLaunchGuideShown() {
        return getBoolean(KEY_FIRST_LAUNCH_GUIDE_SHOWN, false);
    }

    public void setIsFirstLaunchGuideShown() {
        putBooleanWithCommit(KEY_FIRST_LAUNCH_GUIDE_SHOWN, true);
    }

    public long getScoreDialogShownTime() {
        return getLong(KEY_SCORE_DIALOG_SHOWN_TIME, 0);
    }

    public void setScoreDialogShownTime(long time) {
        putLong(KEY_SCORE_DIALOG_SHOWN_TIME, time);
    }

    public int getScoreDialogShownCount() {
        return getInt(KEY_SCORE_DIALOG_SHOWN_COUNT, 0);
    }

    /**
     * Reads, adds one and writes back as two separate steps. A stored 2 becomes 3, and an unset
     * count starts from 0 and becomes 1.
     */
    public void addScoreDialogShownCount() {
        putInt(KEY_SCORE_DIALOG_SHOWN_COUNT, getScoreDialogShownCount() + 1);
    }

    public boolean isScoreRatedOnGP() {
        return getBoolean(KEY_SCORE_RATED_ON_GP, false);
    }

    public void setScoreRatedOnGp() {
        putBooleanWithCommit(KEY_SCORE_RATED_ON_GP, true);
    }

    public int getClearButtonClickCount() {
        return getInt(KEY_CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    /**
     * Stores 0 rather than removing the key; getClearButtonClickCount returns 0 either way.
     */
    public void resetClearButtonClickCount() {
        putInt(KEY_CLEAR_BUTTON_CLICK_COUNT, 0);
    }

    public void addClearButtonClickCount() {
        putInt(KEY_CLEAR_BUTTON_CLICK_COUNT, getClearButtonClickCount() + 1);
    }

    public long getDailySettingDefaultLastShowtime() {
        return getLong(KEY_DAILY_SETTING_DEFAULT_TIME, 0);
    }

    public void setDailySettingDefaultTime(long time) {
        putLong(KEY_DAILY_SETTING_DEFAULT_TIME, time);
    }

    public boolean showSettingDefaultAfterClean() {
        return getBoolean(KEY_SETTING_DEFAULT_AFTER_CLEAN, true);
    }

    public void setSettingDefaultAfterClean(boolean show) {
        putBooleanWithCommit(KEY_SETTING_DEFAULT_AFTER_CLEAN, show);
    }

    /**
     * Returns 0 when no version has been stored for that category.
     */
    public int getAppCateVersion(int categoryId) {
        return getInt(KEY_APP_CATE_VERSION + categoryId, 0);
    }

    public void setAppCateVersion(int categoryId, int version) {
        putInt(KEY_APP_CATE_VERSION + categoryId, version);
    }

    /**
     * Returns -1 when no screen id has been stored.
     */
    public long getDefaultScreenId() {
        return getLong(KEY_DEFAULT_SCREEN_ID, -1);
    }

    public void setDefaultScreenId(long screenId) {
        putLong(KEY_DEFAULT_SCREEN_ID, screenId);
    }
}
