/*
 * Keeps predicted apps computed from drawer click counts held in AppDataStorage.
 * updateTopPredictedApps builds up to cellCountX entries from the highest-counted valid apps, pads
 * them with fixed default components and inserts one newly installed app. It then merges the
 * result into the published list so entries present in both keep their positions. The rebuild runs
 * on construction, on each storage change and click, and on request, and does nothing while the
 * predict switch is off. The published list is guarded by lockObj and read through copies.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.AppData;
import com.miui.home.launcher.AppDataStorage;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PredictiveAppProvider {
    private static final String TAG = "PredictiveAppProvider";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * release sets it back to null.
     */
    private static volatile PredictiveAppProvider instance = null;
    /**
     * Built once by getDefaultPredictionComponent; a default not valid at that moment stays out
     * until a new instance is created.
     */
    private List<ComponentKey> mDefaultPredictionComponent;
    /**
     * Guards mTopPredictedComponentKeys between readers and the merge in updateTopPredictedApps.
     */
    private final Object lockObj = new Object();
    private AppDataStorage mAppDataStorage;
    /**
     * On each storage change while the switch is on, recomputes predictions, then asks the
     * launcher, if one exists, to refresh the shown ones.
     */
    private AppDataStorage.IAppDataChanged mIAppDataChanged = new AppDataStorage.IAppDataChanged() {
        @Override
        public void onAppDataChanged() {
            if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
                PredictiveAppProvider.this.updateTopPredictedApps();
                Launcher launcher = MainApplication.getLauncher();
                if (launcher != null) {
                    launcher.tryAndUpdatePredictedApps();
                }
            }
        }
    };
    /**
     * The published prediction list; changed only under lockObj and handed out as copies.
     */
    private List<ComponentKey> mTopPredictedComponentKeys;

    /**
     * Registers for storage changes, seeds default counts, then runs a first rebuild so the list
     * is filled once the instance exists.
     */
    private PredictiveAppProvider() {
        this.mAppDataStorage = AppDataStorage.INSTANCE;
        this.mAppDataStorage.addAppDataChangedListener(this.mIAppDataChanged);
        this.mTopPredictedComponentKeys = new ArrayList();
        initDefaultPredictedApps();
        updateTopPredictedApps();
    }

    // Seeds a starting click count for these apps so they rank among the predictions
    private void initDefaultPredictedApps() {
        UserHandle user = Process.myUserHandle();
        ComponentKey dropKey = new ComponentKey(new ComponentName("com.xiaomi.midrop", "com.xiaomi.midrop.HomeActivity"), user);
        Long dropClick = (Long) this.mAppDataStorage.getValue(dropKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER);
        // A missing or zero count becomes 10; a non-zero count is kept, so this never lowers a
        // real count.
        if (dropClick == null || dropClick.longValue() == 0) {
            this.mAppDataStorage.updateValue(dropKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER, 10L);
        }
        ComponentKey fileKey = new ComponentKey(new ComponentName("com.mi.android.globalFileexplorer",
                "com.android.fileexplorer.FileExplorerTabActivity"), user);
        Long fileClick = (Long) this.mAppDataStorage.getValue(fileKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER);
        if (fileClick == null || fileClick.longValue() == 0) {
            this.mAppDataStorage.updateValue(fileKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER, 10L);
        }
    }

    public static PredictiveAppProvider getInstance() {
        if (instance == null) {
            synchronized (PredictiveAppProvider.class) {
                if (instance == null) {
                    instance = new PredictiveAppProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters the listener and clears the singleton; a later getInstance builds a fresh
     * instance that registers again and recomputes.
     */
    public void release() {
        this.mAppDataStorage.removeAppDataChangedListener(this.mIAppDataChanged);
        instance = null;
    }

    public void updateTopPredictedApps() {
        // With the switch off nothing is recomputed and the published list keeps its last value.
        if (DefaultPrefManager.sInstance.isPredictAppSwitchOn()) {
            int cellCountX = DeviceConfig.getCellCountX();
            List<ComponentKey> topPredictedApp = new ArrayList<>();
            HashMap<ComponentKey, AppData> hashMapApps = this.mAppDataStorage.getAllData();
            // Keys absent from the launcher's alphabetical app list are removed from the map
            // before ranking, so they never rank.
            List<ComponentKey> componentKeyToDelete = new ArrayList<>();
            for (ComponentKey key : hashMapApps.keySet()) {
                if (!isValidApp(key)) {
                    componentKeyToDelete.add(key);
                }
            }
            for (int i = 0; i < componentKeyToDelete.size(); i++) {
                hashMapApps.remove(componentKeyToDelete.get(i));
            }
            AppData[] appData = hashMapApps.values().toArray(new AppData[0]);
            // Sorts by drawer click count, highest first.
            Arrays.sort(appData, new Comparator<AppData>() {
                @Override
                public int compare(AppData lhs, AppData rhs) {
                    return rhs.getClickCountFromDrawer().compareTo(lhs.getClickCountFromDrawer());
                }
            });
            int rank = 0;
            // rank counts entries examined, not entries added, so only the top cellCountX sorted
            // entries are considered and skipped ones leave free slots. Example: with cellCountX 5
            // and counts 12, 10, 0, 0, 0, two apps are taken and three slots remain.
            while (rank < cellCountX && rank < appData.length) {
                if (isPkgInstalled(appData[rank].getComponentKey().componentName.getPackageName()) && appData[rank].getClickCountFromDrawer().longValue() != 0 && !topPredictedApp.contains(appData[rank].getComponentKey())) {
                    topPredictedApp.add(appData[rank].getComponentKey());
                }
                rank++;
            }
            int cellNumLeft = cellCountX - topPredictedApp.size();
            if (cellNumLeft > 0) {
                // Fills free slots from the defaults in order, skipping any already present, until
                // the slots or the defaults run out.
                List<ComponentKey> defaultComponentKeys = getDefaultPredictionComponent();
                int defaultIndex = 0;
                while (true) {
                    if (defaultIndex >= defaultComponentKeys.size()) {
                        break;
                    }
                    ComponentKey componentKey = defaultComponentKeys.get(defaultIndex);
                    if (!topPredictedApp.contains(componentKey)) {
                        topPredictedApp.add(componentKey);
                        cellNumLeft--;
                        if (cellNumLeft == 0) {
                            break;
                        }
                    }
                    defaultIndex++;
                }
            }
            Launcher launcher = MainApplication.getLauncher();
            if (launcher != null) {
                // Walks a copy of the launcher's new-install list from its end and takes only the
                // first app not yet predicted and still valid.
                List<AppInfo> newInstalledApps = new ArrayList(launcher.getNewInstalledApps());
                if (newInstalledApps.size() > 0) {
                    int appIndex = newInstalledApps.size() - 1;
                    while (true) {
                        if (appIndex < 0) {
                            break;
                        }
                        AppInfo newApp = newInstalledApps.get(appIndex);
                        if (!containInPredicted(topPredictedApp, newApp) && isValidApp(newApp.toComponentKey())) {
                            ComponentKey newCompKey = buildComponentKey(newApp.getComponentName(), newApp.getUser());
                            Log.d(TAG, "topNewInstalled=  " + newCompKey);
                            // Its drawer count is reset to 0; the ranking above skips zero counts,
                            // so it is not picked up there.
                            this.mAppDataStorage.updateValue(newCompKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER, 0L);
                            int originSize = topPredictedApp.size();
                            // Appended when a slot is free, otherwise it replaces the last entry.
                            if (originSize < cellCountX) {
                                topPredictedApp.add(newCompKey);
                            } else {
                                topPredictedApp.set(originSize - 1, newCompKey);
                            }
                            break;
                        } else {
                            appIndex--;
                        }
                    }
                }
            }
            // getPredictedApps returns a copy, so the edits below stay off the published list
            // until it is replaced under lockObj.
            List<ComponentKey> originalPrediction = getPredictedApps();
            if (!AllAppUtils.comparePredictiveApps(originalPrediction, topPredictedApp)) {
                Slogger.d(TAG, "apps predicted will change");
                // delNodeList holds old entries missing from the new result and repalceNodeList
                // new entries missing from the old; pairing them by index puts each new entry in a
                // dropped one's place.
                List<ComponentKey> delNodeList = spacialElementInList(originalPrediction, topPredictedApp);
                List<ComponentKey> repalceNodeList = spacialElementInList(topPredictedApp, originalPrediction);
                int delNum = delNodeList.size();
                int replaceNum = repalceNodeList.size();
                synchronized (this.lockObj) {
                    // More removals than additions: surplus old entries are deleted. Example: old
                    // [A, B, C] and new [C] give delNodeList [A, B] and no replacements, leaving
                    // [C].
                    if (delNum >= replaceNum) {
                        for (int i = 0; i < delNum; i++) {
                            int index = originalPrediction.indexOf(delNodeList.get(i));
                            if (i < replaceNum) {
                                originalPrediction.set(index, repalceNodeList.get(i));
                            } else {
                                originalPrediction.remove(index);
                            }
                        }
                    } else {
                        // More additions: surplus new entries go on the end. Example: old [A, B,
                        // C] and new [A, D, C, E] give delNodeList [B] and repalceNodeList [D, E],
                        // so B becomes D and E is appended: [A, D, C, E].
                        for (int i = 0; i < replaceNum; i++) {
                            if (i < delNum) {
                                originalPrediction.set(originalPrediction.indexOf(delNodeList.get(i)), repalceNodeList.get(i));
                            } else {
                                originalPrediction.add(repalceNodeList.get(i));
                            }
                        }
                    }
                    this.mTopPredictedComponentKeys.clear();
                    this.mTopPredictedComponentKeys.addAll(originalPrediction);
                    topPredictedApp.clear();
                }
            }
        }
    }

    /**
     * Returns the entries of originalList absent from copiedList, in originalList order; each
     * duplicate in originalList appears again.
     */
    private List<ComponentKey> spacialElementInList(List<ComponentKey> originalList, List<ComponentKey> copiedList) {
        List<ComponentKey> spacialElements = new ArrayList<>();
        for (ComponentKey key : originalList) {
            if (!copiedList.contains(key)) {
                spacialElements.add(key);
            }
        }
        return spacialElements;
    }

    /**
     * Only a component in the launcher's app list is added; a missing or zero count is written as
     * 0, giving it a stored entry without gaining rank.
     */
    private void addAppToDefaultPredictedApps(String packageName, String className, UserHandle user) {
        ComponentKey key = new ComponentKey(new ComponentName(packageName, className), user);
        if (isValidApp(key)) {
            Long click = (Long) this.mAppDataStorage.getValue(key, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER);
            if (click == null || click.longValue() == 0) {
                this.mAppDataStorage.updateValue(key, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER, 0L);
            }
            this.mDefaultPredictionComponent.add(key);
        }
    }

    private List<ComponentKey> getDefaultPredictionComponent() {
        if (this.mDefaultPredictionComponent == null) {
            UserHandle user = Process.myUserHandle();
            this.mDefaultPredictionComponent = new ArrayList();
            addAppToDefaultPredictedApps("com.google.android.apps.maps", "com.google.android.maps.MapsActivity", user);
            addAppToDefaultPredictedApps("com.android.deskclock", "com.android.deskclock.DeskClockTabActivity", user);
            addAppToDefaultPredictedApps("com.android.settings", "com.android.settings.MainSettings", user);
        }
        return this.mDefaultPredictionComponent;
    }

    /**
     * False when no launcher exists, so every key counts as invalid then; otherwise a linear scan
     * matching both user and component name.
     */
    private boolean isValidApp(ComponentKey componentKey) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher == null) {
            return false;
        }
        List<AppInfo> apps = launcher.getAppsView().getAlphabeticalAppsList().getApps();
        for (int i = 0; i < apps.size(); i++) {
            if (componentKey.user.equals(apps.get(i).getUser()) && componentKey.componentName.equals(apps.get(i).getComponentName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package; the trace is printed and
     * false returned.
     */
    private boolean isPkgInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * A missing count counts as 0, so the first click stores 1; predictions are recomputed right
     * away.
     */
    public void addClickCount(ComponentKey componentKey) {
        Long count = (Long) this.mAppDataStorage.getValue(componentKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER);
        if (count == null) {
            count = 0L;
        }
        this.mAppDataStorage.updateValue(componentKey, AppDataStorage.Storagekey.CLICK_COUNT_FROM_DRAWER, 1 + count);
        updateTopPredictedApps();
    }

    /**
     * Copies under lockObj, so callers can change or iterate the result without touching the
     * published list.
     */
    public List<ComponentKey> getPredictedApps() {
        ArrayList predictedApps;
        synchronized (this.lockObj) {
            predictedApps = new ArrayList(this.mTopPredictedComponentKeys);
        }
        return predictedApps;
    }

    /**
     * With the published list empty, a later merge has nothing to replace and appends every
     * computed entry in order.
     */
    public void clearPerdictedApps() {
        synchronized (this.lockObj) {
            this.mTopPredictedComponentKeys.clear();
        }
    }

    public void reCalculatePredictedApps() {
        updateTopPredictedApps();
    }

    /**
     * Null or empty lists hold nothing; otherwise a key built from the app's component and user is
     * compared with each entry.
     */
    private boolean containInPredicted(List<ComponentKey> predictedApps, AppInfo targetApp) {
        if (predictedApps == null || predictedApps.size() == 0) {
            return false;
        }
        for (int i = 0; i < predictedApps.size(); i++) {
            if (new ComponentKey(targetApp.getComponentName(), targetApp.getUser()).equals(predictedApps.get(i))) {
                return true;
            }
        }
        return false;
    }

    private ComponentKey buildComponentKey(ComponentName targetKey, UserHandle userHandle) {
        return new ComponentKey(targetKey, userHandle);
    }
}
