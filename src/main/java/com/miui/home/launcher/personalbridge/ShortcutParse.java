/*
 * Builds a snapshot of the app shortcuts of shown activities and publishes it as a new
 * PAShortcutData bridge. AppFilter first filters the activity list. For each kept activity, the
 * popup provider supplies shortcut ids, and DeepShortcutManager returns their details. The results
 * are grouped by package name into ShortcutsMode entries. The map is handed to
 * AssistHolderController only after it is complete.
 */
package com.miui.home.launcher.personalbridge;

import com.DrataLin.moe.commonlib.interfaces.ShortcutsMode;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.miui.home.launcher.AppFilter;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.graphics.LauncherIcons;
import com.miui.home.launcher.popup.PopupDataProvider;
import com.miui.home.launcher.shortcuts.DeepShortcutManager;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.PortableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A single-constant enum serves as a singleton. It keeps no fields, so each call builds its data
 * from scratch.
 */
public enum  ShortcutParse {
    sInstance;
    /**
     * Icons are rendered for every shortcut during this call, so its cost grows with the total
     * number of shortcuts.
     */
    public void getAllShortcutsMode(Launcher launcher) {
        PopupDataProvider popupDataProvider = launcher.getPopupDataProvider();
        HashSet<PortableUtils.ComponentAndUser> shownActivities = new HashSet<>();
        List<PortableUtils.ComponentAndUser> activityList = PortableUtils.launcherApps_getActivityList(launcher, null, null);
        AppFilter appFilter = new AppFilter(launcher);
        for (PortableUtils.ComponentAndUser componentAndUser : activityList) {
            // Only activities that AppFilter allows are queried; the rest contribute no shortcuts.
            if (appFilter.shouldShowApp(componentAndUser.componentName)) {
                shownActivities.add(componentAndUser);
            }
        }
        HashMap<String, ShortcutsMode> shortcutsByPackage = new HashMap<>();

        for (PortableUtils.ComponentAndUser componentAndUser : shownActivities) {
            List<String> shortcutIds = popupDataProvider.getShortcutIds(componentAndUser.componentName, componentAndUser.user);
            List<ShortcutInfoCompat> queryForShortcutsContainer = DeepShortcutManager.getInstance(launcher).queryForShortcutsContainer(componentAndUser.componentName, shortcutIds, componentAndUser.user);
            // An activity with no shortcuts adds no key, so a package appears in the map only if
            // at least one of its activities returned a shortcut.
            if (queryForShortcutsContainer != null && !queryForShortcutsContainer.isEmpty()) {
                String packageName = componentAndUser.componentName.getPackageName();
                ShortcutsMode shortcutsMode = null;
                // The key is the package alone. Two activities of one app, or the same app under
                // users 0 and 10, append to one shared list, and their entries are told apart by
                // their userHandle field.
                if (!shortcutsByPackage.containsKey(packageName)) {
                    shortcutsMode = new ShortcutsMode();
                    shortcutsMode.pkg = packageName;
                    shortcutsMode.shortcutInfos = new ArrayList<>();
                    shortcutsByPackage.put(packageName, shortcutsMode);
                } else {
                    shortcutsMode = shortcutsByPackage.get(packageName);
                }
                if (shortcutsMode != null) {
                    for (ShortcutInfoCompat shortcutInfoCompat : queryForShortcutsContainer) {
                        ShortcutsMode.AppShortcutInfo appShortcutInfo = new ShortcutsMode.AppShortcutInfo();
                        appShortcutInfo.sId = shortcutInfoCompat.getId();
                        appShortcutInfo.sLaber = shortcutInfoCompat.getShortLabel().toString();
                        // The intent is kept so PAShortcutData can pass its source bounds when it
                        // launches the shortcut.
                        appShortcutInfo.sIntent = shortcutInfoCompat.makeIntent();
                        appShortcutInfo.userHandle = componentAndUser.user;
                        appShortcutInfo.componentName = componentAndUser.componentName;
                        // The icon is rendered now and kept as a bitmap, so later lookups return
                        // it without using the launcher.
                        appShortcutInfo.sIcon = LauncherIcons.createShortcutIcon(shortcutInfoCompat, launcher, true);
                        shortcutsMode.shortcutInfos.add(appShortcutInfo);
                    }
                }
            }
        }
        // Each call wraps its finished map in a new PAShortcutData and passes that object to
        // AssistHolderController.
        PAShortcutData shortcutData = new PAShortcutData();
        shortcutData.setShortcutsMode(shortcutsByPackage);
        AssistHolderController.getInstance().setPersonalBridge(shortcutData);
    }
}
