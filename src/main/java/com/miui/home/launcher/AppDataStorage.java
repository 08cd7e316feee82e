/*
 * Keeps one AppData record per app component and user in memory, and saves the records as JSON in
 * a shared-preferences file. The constructor loads that file once, so the map is filled before any
 * read. Calls to put and updateValue change the map at once, but they write to disk only through
 * commitToDisk, and only when three hours have passed since the last write. Keys are written as
 * "package/class/userSerial" and parsed back on load. When a package is removed and not replaced,
 * its records are dropped from memory and disk, the hidden-app list is pruned and listeners are
 * told.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.GsonUtil;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.storage.SharePrefencesStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum AppDataStorage {
    INSTANCE;

    /**
     * The preferences file name is the app's own package name followed by this suffix.
     */
    private static final String SP_NAME_SUFFIX = "_application_preferences";
    /**
     * Minimum gap, in elapsed-realtime milliseconds, between two unforced writes to disk.
     */
    private static final long UPDATE_TO_DISK_INTERVAL = 3 * DateUtils.HOUR_IN_MILLIS;

    /**
     * The serialized key has to split into exactly three parts on this symbol, or loading skips
     * it.
     */
    private static final String SPLIT_SYMBOL = "/";

    /**
     * A concurrent map lets onAppsChanged remove entries while it iterates over keySet without a
     * ConcurrentModificationException.
     */
    private Map<ComponentKey, AppData> mLocalMap = new ConcurrentHashMap<>();

    private SharePrefencesStorage mSharePrefencesStorage;

    /**
     * This starts at 0, so the first unforced commit writes only once uptime has reached three
     * hours.
     */
    private long mLastApplyTime;

    /**
     * The list is created on the first add, so null means no listeners.
     */
    private List<IAppDataChanged> mAppDataChangeds;

    AppDataStorage() {
        String name = String.format("%s%s", MainApplication.getInstance().getPackageName(), SP_NAME_SUFFIX);
        mSharePrefencesStorage = new SharePrefencesStorage(MainApplication.getInstance(), name);
        mSharePrefencesStorage.setStorageMode(SharePrefencesStorage.StoageMode.APPLY);
        // Loads here so that get and getValue see saved data straight after the singleton is
        // created.
        loadData();
    }

    private String appDataToJson(AppData appData) {
        // A null record is stored as an empty string, and jsonToAppData turns that back into null,
        // so loadData skips it.
        return appData != null? GsonUtil.GsonString(appData) : "";
    }

    private void callAppDataChanged() {
        if (mAppDataChangeds != null) {
            for (IAppDataChanged appDataChanged : mAppDataChangeds) {
                appDataChanged.onAppDataChanged();
            }
        }
    }

    /**
     * The user is stored by its UserManager serial number, for example
     * "com.example/com.example.Main/0" for user serial 0. stringToComponentKey reverses this.
     */
    private String componentKeyToString(ComponentKey ck) {
        UserManager userManager = ((UserManager) MainApplication.getInstance().getSystemService(Context.USER_SERVICE));
        long serialNumberForUser = userManager.getSerialNumberForUser(ck.user);
        return String.format("%s" + SPLIT_SYMBOL + "%s" + SPLIT_SYMBOL + "%s", ck.componentName.getPackageName(), ck.componentName.getClassName(), serialNumberForUser);
    }

    private AppData jsonToAppData(String json) {
        AppData appData = null;
        if (TextUtils.isEmpty(json)) {
            return appData;
        }
        try {
            appData = GsonUtil.GsonToBean(json, AppData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appData;
    }

    private void loadData() {
        for (Map.Entry<String, String> entry : mSharePrefencesStorage.getAll().entrySet()) {
            ComponentKey ck = stringToComponentKey(entry.getKey());
            AppData appData = jsonToAppData(entry.getValue());
            if (ck == null || appData == null) {
                continue;
            }
            mLocalMap.put(ck, appData);
        }
    }

    private ComponentKey stringToComponentKey(String key) {
        String[] parts = key.split(SPLIT_SYMBOL);
        if (parts == null || parts.length != 3) {
            return null;
        }
        UserManager userManager = ((UserManager) MainApplication.getInstance().getSystemService(Context.USER_SERVICE));
        // A third part that is not numeric throws NumberFormatException, which neither this method
        // nor loadData catches.
        UserHandle user = userManager.getUserForSerialNumber(Long.valueOf(parts[2]));
        ComponentName componentName = new ComponentName(parts[0], parts[1]);
        return new ComponentKey(componentName, user);
    }

    public void addAppDataChangedListener(IAppDataChanged appDataChanged) {
        if (mAppDataChangeds == null) {
            mAppDataChangeds = new ArrayList<>();
        }
        mAppDataChangeds.add(appDataChanged);
    }

    /**
     * Writes every entry in the map, not only the changed ones; force skips the interval check.
     * Example: last write at 1h uptime, a call at 3.5h writes nothing (2.5h < 3h), and a call at
     * 4h writes.
     */
    public void commitToDisk(boolean force) {
        if (force || SystemClock.elapsedRealtime() - mLastApplyTime >= UPDATE_TO_DISK_INTERVAL) {
            for (Map.Entry<ComponentKey, AppData> entry : mLocalMap.entrySet()) {
                String key = componentKeyToString(entry.getKey());
                String value = appDataToJson(entry.getValue());
                mSharePrefencesStorage.put(key, value);
            }
            // The timestamp is taken after the loop, so the next interval counts from the end of
            // this write.
            mLastApplyTime = SystemClock.elapsedRealtime();
        }
    }

    public AppData get(ComponentKey ck) {
        return mLocalMap.get(ck);
    }

    /**
     * Returns a new map, so adding or removing keys does not touch storage, but the AppData values
     * are the same objects.
     */
    public HashMap<ComponentKey, AppData> getAllData() {
        return new HashMap<>(mLocalMap);
    }

    /**
     * Returns null when there is no record or the key is unknown. The caller's T must match the
     * field type (Boolean, Long or the icon color type), or the caller's assignment throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(ComponentKey ck, String key) {
        AppData appData = mLocalMap.get(ck);
        if (appData == null) {
            return null;
        }
        T value = null;
        switch (key) {
            case Storagekey.APP_NEW_INSTALLATION:
                value = (T) Boolean.valueOf(appData.isNewInstalled());
                break;
            case Storagekey.CLICK_COUNT_FROM_DRAWER:
                value = (T) Long.valueOf(appData.getClickCountFromDrawer());
                break;
            case Storagekey.ICON_COLOR_TYPE:
                value = (T) appData.getIconColorType();
                break;
            default:
                break;
        }
        return value;
    }

    public void onAppsChanged(ArrayList<AllAppsList.RemoveInfo> appsRemoved) {
        if (appsRemoved != null) {
            for (AllAppsList.RemoveInfo removeInfo : appsRemoved) {
                // A replacing removal, such as an update, keeps the app's data.
                if (removeInfo.replacing) {
                    continue;
                }

                // The hidden-app set is pruned only when the feature is on and has an unlock
                // password.
                if (HideAppsLockUtils.isHideAppsOpen() && HideAppsLockUtils.hasHideAppsUnlockPassWord()) {
                    Set<String> hideAppSet = new HashSet<>(HideAppsLockUtils.getHideApps());
                    int previousSetSize = hideAppSet.size();
                    for (Iterator<String> iterator = hideAppSet.iterator(); iterator.hasNext(); ) {
                        String componentRawName = iterator.next();
                        // Each stored hidden-app string is parsed back into a key, and the match
                        // is by package only, so entries of every user are dropped.
                        ComponentKey ck = new ComponentKey(MainApplication.getInstance(), componentRawName);
                        if (ck.componentName.getPackageName().equals(removeInfo.packageName)) {
                            iterator.remove();
                        }
                    }
                    // The set is written back only if at least one entry was removed.
                    if (previousSetSize != hideAppSet.size()) {
                        DefaultPrefManager.sInstance.putStringSetWithCommit("hide_apps", hideAppSet);
                    }
                }
                // Matches both user and package, so every component of the package for that user
                // goes, and its preference entry is removed at once rather than at the next
                // commit.
                for (ComponentKey ck : mLocalMap.keySet()) {
                    if (ck.user.equals(removeInfo.user) && ck.componentName.getPackageName().equals(removeInfo.packageName)) {
                        mLocalMap.remove(ck);
                        Log.d("PredictiveAppProvider", "mLocalMap.remove ck = " + ck);
                        mSharePrefencesStorage.remove(componentKeyToString(ck));
                    }
                }
            }
        }
        // Listeners are told even when the list is null or nothing matched.
        callAppDataChanged();
    }

    /**
     * Replaces the whole record; it reaches disk only if the interval has passed.
     */
    public void put(ComponentKey ck, AppData appData) {
        mLocalMap.put(ck, appData);
        commitToDisk(false);
    }

    public void removeAppDataChangedListener(IAppDataChanged appDataChanged) {
        if (mAppDataChangeds != null) {
            mAppDataChangeds.remove(appDataChanged);
        }
    }

    /**
     * Creates an empty record when none exists, even for an unknown key. The value must be
     * Boolean, Long or Integer to match the key, or the cast throws ClassCastException.
     */
    public <T> void updateValue(ComponentKey ck, String key, T value) {
        AppData appData = mLocalMap.get(ck);
        if (appData == null) {
            appData = new AppData(ck);
            mLocalMap.put(ck, appData);
        }
        switch (key) {
            case Storagekey.APP_NEW_INSTALLATION:
                appData.setNewInstalled((Boolean)value);
                break;
            case Storagekey.CLICK_COUNT_FROM_DRAWER:
                appData.setClickCountFromDrawer((Long)value);
                break;
            case Storagekey.ICON_COLOR_TYPE:
                appData.setIconColorType((Integer)value);
                break;
            default:
                break;
        }
        commitToDisk(false);
    }

    /**
     * The only keys that getValue and updateValue act on; any other key is ignored.
     */
    public static class Storagekey {

        public static final String APP_NEW_INSTALLATION = "app_new_installation";
        public static final String ICON_COLOR_TYPE = "icon_color_type";
        public static final String CLICK_COUNT_FROM_DRAWER = "click_count_from_drawer";
    }

    public interface IAppDataChanged {
        void onAppDataChanged();
    }
}
