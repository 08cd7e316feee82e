package com.miui.home.launcher.util;

import android.content.Context;
import android.os.UserManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.OnDefaultSharedPreferenceChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * State of the hidden-apps feature, kept in the default preferences: the switch, the pattern's MD5,
 * the hidden apps (flattened ComponentKeys under "hide_apps", as AppDataStorage prunes them), the
 * fingerprint switch and the drawer guide.
 */
public class HideAppsLockUtils {
    private static final String KEY_HIDE_APPS_SWITCH = "hide_apps_switch";
    private static final String KEY_HIDE_APPS_LOCK_PASSWORD = "hide_apps_lock_password";
    private static final String KEY_HIDE_APPS = "hide_apps";
    private static final String KEY_FINGERPRINT_ENABLE = "hide_apps_fingerprint_enable";
    private static final String KEY_NEED_TO_SHOW_GUIDE = "hide_apps_need_to_show_guide_in_drawer";
    private static final String KEY_NO_MORE_SHOW_GUIDE = "hide_apps_no_more_show_guide";
    private static final long VIBRATE_DURATION = 100;

    public static boolean isHideAppsOpen() {
        return DefaultPrefManager.sInstance.getBoolean(KEY_HIDE_APPS_SWITCH, false);
    }

    /**
     * Turning hiding off shows every hidden app again, so the hidden set, the pattern and the
     * fingerprint switch are dropped with it.
     */
    public static void changeHideAppsSwitch(boolean open) {
        if (!open) {
            DefaultPrefManager.sInstance.putStringSetWithCommit(KEY_HIDE_APPS, new HashSet<>());
            DefaultPrefManager.sInstance.putStringWithCommit(KEY_HIDE_APPS_LOCK_PASSWORD, "");
            DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_FINGERPRINT_ENABLE, false);
            DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_NEED_TO_SHOW_GUIDE, false);
        }
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_HIDE_APPS_SWITCH, open);
    }

    public static boolean isNeedToShowGuideView() {
        return DefaultPrefManager.sInstance.getBoolean(KEY_NEED_TO_SHOW_GUIDE, false);
    }

    public static void setNoMoreShowGuideView() {
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_NO_MORE_SHOW_GUIDE, true);
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_NEED_TO_SHOW_GUIDE, false);
    }

    /**
     * After hiding is turned on: the drawer guide is due until a pattern is set or the guide is
     * left for good. Returns true when the caller should open the drawer to show it.
     */
    public static boolean handleIfNeedToShowGuideViewFromSetting() {
        if (hasHideAppsUnlockPassWord() || DefaultPrefManager.sInstance.getBoolean(KEY_NO_MORE_SHOW_GUIDE, false)) {
            return false;
        }
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_NEED_TO_SHOW_GUIDE, true);
        return true;
    }

    public static void handleGuideViewBackPressed() {
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_NEED_TO_SHOW_GUIDE, false);
    }

    public static boolean hasHideAppsUnlockPassWord() {
        return !TextUtils.isEmpty(getHideAppsUnlockPassWord());
    }

    /**
     * Takes the MD5 of the pattern string, never the pattern itself.
     */
    public static void saveHideAppsUnlockPassWord(String passwordMd5) {
        DefaultPrefManager.sInstance.putStringWithCommit(KEY_HIDE_APPS_LOCK_PASSWORD, passwordMd5);
    }

    public static String getHideAppsUnlockPassWord() {
        return DefaultPrefManager.sInstance.getString(KEY_HIDE_APPS_LOCK_PASSWORD, "");
    }

    public static void setFingerprintEnable(boolean enable) {
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_FINGERPRINT_ENABLE, enable);
    }

    public static boolean isFingerprintEnable() {
        return DefaultPrefManager.sInstance.getBoolean(KEY_FINGERPRINT_ENABLE, false);
    }

    public static void registerFingerprintEnableListener(OnDefaultSharedPreferenceChangeListener listener) {
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener(KEY_FINGERPRINT_ENABLE, listener);
    }

    public static void unRegisterFingerprintEnableListener(OnDefaultSharedPreferenceChangeListener listener) {
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The hidden apps as stored: flattened component plus "#" and the user's serial number.
     */
    public static Set<String> getHideApps() {
        return DefaultPrefManager.sInstance.getStringSet(KEY_HIDE_APPS, Collections.<String>emptySet());
    }

    public static Set<ComponentKey> getHideAppsComponentKey() {
        Set<ComponentKey> keys = new HashSet<>();
        for (String raw : getHideApps()) {
            keys.add(new ComponentKey(MainApplication.getInstance(), raw));
        }
        return keys;
    }

    public static void setToHideApps(ArrayList<ComponentKey> keys) {
        UserManager userManager = (UserManager) MainApplication.getInstance().getSystemService(Context.USER_SERVICE);
        Set<String> raw = new HashSet<>();
        for (ComponentKey key : keys) {
            raw.add(key.componentName.flattenToString() + "#" + userManager.getSerialNumberForUser(key.user));
        }
        DefaultPrefManager.sInstance.putStringSetWithCommit(KEY_HIDE_APPS, raw);
    }

    /**
     * The apps of the list that are hidden, each marked as such.
     */
    public static List<AppInfo> findHideApps(List<AppInfo> apps) {
        Set<ComponentKey> hidden = getHideAppsComponentKey();
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo app : apps) {
            boolean hide = hidden.contains(app.toComponentKey());
            app.setIsHideApp(hide);
            if (hide) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Takes the hidden apps out of the list, in place.
     */
    public static void filterHideApps(List<AppInfo> apps) {
        Set<ComponentKey> hidden = getHideAppsComponentKey();
        for (Iterator<AppInfo> it = apps.iterator(); it.hasNext(); ) {
            AppInfo app = it.next();
            if (hidden.contains(app.toComponentKey())) {
                app.setIsHideApp(true);
                it.remove();
            }
        }
    }

    /**
     * A short sideways shake that tells a wrong pattern or finger.
     */
    public static void shakeViolent(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 10 * view.getResources().getDisplayMetrics().density, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(400);
        view.startAnimation(shake);
    }

    public static void setVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
