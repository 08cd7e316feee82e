/*
 * Answers shortcut queries for the PersonalAssistantBridge interface from a map, keyed by package
 * name, of ShortcutsMode entries that setShortcutsMode installs. Each query method first resolves
 * one AppShortcutInfo through getAppShortcutInfo by matching package, shortcut id and user. It
 * then returns that entry's icon or label, reports whether it exists, or launches it. Until a map
 * is set, every query finds nothing.
 */
package com.miui.home.launcher.personalbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.DrataLin.moe.commonlib.interfaces.PersonalAssistantBridge;
import com.DrataLin.moe.commonlib.interfaces.ShortcutsMode;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.miui.home.launcher.util.PinShortcutUtils;

import java.util.HashMap;
import java.util.Iterator;

public class PAShortcutData implements PersonalAssistantBridge {
    private static final String TAG = "PAShortcutData";
    /**
     * Keyed by package name alone, so one value can hold shortcuts for several users. It stays
     * null until setShortcutsMode runs.
     */
    HashMap<String, ShortcutsMode> shortcutsModes = null;

    @Override
    public HashMap<String, ShortcutsMode> getAllShortcutsMode() {
        return shortcutsModes;
    }

    /**
     * Returns null when any argument is empty or null, when no map is set, or when the package has
     * no entry. Otherwise it scans that package's list in order and returns the first entry whose
     * id and user both match.
     */
    public ShortcutsMode.AppShortcutInfo getAppShortcutInfo(String packageName, String appShortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appShortcutId) && userHandle != null) {
            HashMap<String, ShortcutsMode> allShortcutsMode = getAllShortcutsMode();
            if (allShortcutsMode != null && !allShortcutsMode.isEmpty()) {
                ShortcutsMode shortcutsMode = allShortcutsMode.get(packageName);
                if (!(shortcutsMode == null || shortcutsMode.shortcutInfos == null)) {
                    Iterator<ShortcutsMode.AppShortcutInfo> it = shortcutsMode.shortcutInfos.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ShortcutsMode.AppShortcutInfo info = it.next();
                        // The user must match as well as the id, because ShortcutParse keeps the
                        // shortcuts of every user of a package in one list, so the same id can
                        // appear once per user.
                        if (TextUtils.equals(info.sId, appShortcutId) && info.userHandle.equals(userHandle)) {
                            return info;
                        }
                    }
                }
            }
            appShortcutInfo = null;
        } else {
            appShortcutInfo = null;
        }
        return appShortcutInfo;
    }

    @Override
    public Bitmap getShortcutBitmap(String packageName, String appShortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, appShortcutId, userHandle);
        if (appShortcutInfo != null) {
            return appShortcutInfo.sIcon;
        }
        return null;
    }

    @Override
    public String getShortcutTitle(String packageName, String appShortcutId, UserHandle userHandle) {
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, appShortcutId, userHandle);
        if (appShortcutInfo != null) {
            return appShortcutInfo.sLaber;
        }
        return null;
    }

    @Override
    public boolean hasShorcutItem(String packageName, String appShortcutId, UserHandle userHandle) {
        return getAppShortcutInfo(packageName, appShortcutId, userHandle) != null;
    }

    /**
     * Stores the caller's map reference by assignment, so later changes the caller makes to that
     * map show through in lookups.
     */
    public void setShortcutsMode(HashMap<String, ShortcutsMode> mode) {
        shortcutsModes = mode;
    }

    @Override
    public void startShortcut(Context context, String packageName, String appShortcutId, UserHandle userHandle) {
        // A failed lookup gives null, which skips the try body, so nothing is launched or logged.
        ShortcutsMode.AppShortcutInfo appShortcutInfo = getAppShortcutInfo(packageName, appShortcutId, userHandle);
        try {
            if (appShortcutInfo != null) {
                if (appShortcutInfo.sIntent != null) {
                    // The source bounds come from the stored intent when one exists; otherwise
                    // null is passed.
                    PinShortcutUtils.startShortcut(context, packageName, appShortcutId, appShortcutInfo.sIntent.getSourceBounds(),
                            null, appShortcutInfo.userHandle);
                } else {
                    PinShortcutUtils.startShortcut(context, packageName, appShortcutId, null,
                            null, appShortcutInfo.userHandle);
                }
                // The click is recorded only after the launch call returns without throwing. Its
                // label is the component's short string, a dash, and the shortcut id.
                if (appShortcutInfo.componentName != null) {
                    MSAnalytic.clickShorcut(2,  appShortcutInfo.componentName.toShortString() + "-" + appShortcutInfo.sId);
                }
            }
        } catch (Exception e) {
            // Any exception from launching or recording is logged with the package and id and is
            // not rethrown, so callers get no failure signal.
            Log.e(TAG, "startShortcut failed for " + packageName + "/" + appShortcutId, e);
        }
    }
}
