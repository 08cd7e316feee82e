/*
 * Finds installed icon packs, turns a pack's appfilter.xml asset into a map from component strings
 * to drawable names, and resolves icons for settings previews from that map. getInstance creates
 * one shared instance, with a subclass chosen by Utilities.isMiuiSystem, and that subclass
 * supplies the preview component arrays through the two abstract methods. parseAllIconInPack emits
 * the map that getDrawableFromIconPack and the preview update methods take as iconMap. Where a
 * pack has no usable entry, those methods fall back to the launcher's own icon. Which pack is
 * applied is stored in DefaultPrefManager under apply_icon_pack and icon_pack_packagename.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.Constants;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class IconPackDataCompat {

    private String TAG = IconPackDataCompat.class.getSimpleName();

    /**
     * Filled from getFirstPreviewAppsComponent on the first updateFirstLinePreviewIcon call and
     * reused after that; null entries in the array are skipped.
     */
    protected ComponentName[] firstPreviewApps;

    /**
     * Filled from getHotseatPreviewAppsComponent on the first updateHotseatPreviewIcon call and
     * reused after that; null entries are skipped.
     */
    protected ComponentName[] hotseatPreviewApps;

    /**
     * Shared instance, set once by getInstance and read directly by the preview update methods.
     */
    private static IconPackDataCompat sIconPackData;

    //poco launcher
    private static ComponentName pocoComponentName = new ComponentName("com.DrataLin.moe",
            "com.miui.home.launcher.Launcher");


    /**
     * Component treated as a dynamic icon: getDrawableFromIconPack tries a drawable with a
     * day-of-month suffix for it first.
     */
    private static ComponentName calendarComponentName = new ComponentName("com.android.calendar",
            "com.android.calendar.homepage.AllInOneActivity");

    /**
     * False when the key has never been written.
     */
    public static boolean applyIconPack() {
        return DefaultPrefManager.sInstance
                .getBoolean("apply_icon_pack", false);
    }

    /**
     * Defaults to the package of Constants.SYSTEM_COMPONENT_NAME when nothing is stored, and the
     * rest of this class compares against that package to recognise the built-in icon set.
     */
    public static String getCurrentIconPackPackageName() {
        return DefaultPrefManager.sInstance.
                getString("icon_pack_packagename", Constants.SYSTEM_COMPONENT_NAME.getPackageName());
    }

    /**
     * Double-checked locking: the subclass is chosen on the first call only, and every later call
     * returns that same object.
     */
    public static IconPackDataCompat getInstance() {
        if (sIconPackData == null) {
            synchronized (IconPackDataCompat.class) {
                if (sIconPackData == null) {
                    if (Utilities.isMiuiSystem()) {
                        sIconPackData = new MiuiIconPackData();
                    } else {
                        sIconPackData = new NormalIconPackData();
                    }
                }
            }
        }
        return sIconPackData;
    }

    protected abstract ComponentName[] getFirstPreviewAppsComponent();

    protected abstract ComponentName[] getHotseatPreviewAppsComponent();


    /**
     * Entry added last to the pack list. Its component name is a marker that does not point to an
     * installed app, and its state is always false.
     */
    private IconPackItem getMoreIconPack() {
        ComponentName componentName = new ComponentName("com.more.icon.pack", "com.more.icon.pack.class");
        String title = MainApplication.getLauncherApplication().getResources().getString(R.string.icon_pack_more);
        Drawable drawable = MainApplication.getLauncherApplication().getResources().getDrawable(R.drawable.icon_pack_more);
        return new IconPackItem(componentName, drawable, title, false);
    }

    /**
     * Entry placed first in the pack list. It is marked selected when the stored pack package
     * equals the system package, and its drawable depends on Utilities.isMiuiDefaultLauncher.
     */
    private IconPackItem getSystemIconPack() {
        ComponentName componentName = pocoComponentName;
        String title = MainApplication.getLauncherApplication().getResources().getString(R.string.system_text);
        Drawable drawable = MainApplication.getLauncherApplication().getResources().getDrawable(Utilities.isMiuiDefaultLauncher() ? R.drawable.launcher_logo : R.drawable.system_icon_pack);
        boolean state = getCurrentIconPackPackageName().equals(Constants.SYSTEM_COMPONENT_NAME.getPackageName());
        return new IconPackItem(componentName, drawable, title, state);
    }

    /**
     * Scans the launcher's loaded apps for this component and asks the icon loader for its icon.
     * Returns null when there is no Launcher or the component is not in getAllApps.
     */
    public Drawable getSystemIcon(ComponentName componentName) {
        Drawable icon = null;
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            PackageManager packageManager = launcher.getPackageManager();
            List<AppInfo> allApps = launcher.getAllApps();
            for (AppInfo info : allApps) {
                if (componentName.equals(info.getComponentName())) {
                    ResolveInfo resolveInfo = packageManager.resolveActivity(info.intent, 0);
                    icon = launcher.getIconLoader().getIcon(componentName, resolveInfo);
                    break;
                }
            }
        }
        return icon;
    }

    /**
     * A package counts as an icon pack only if its assets contain appfilter.xml. The stream is
     * opened just for this test and closed straight away.
     */
    public boolean isIconPack(String packageName) {

        final InputStream inputStream = obtainIconPackResource(packageName);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the package has a launcher activity whose component equals this one exactly.
     */
    public boolean isValidApp(@NonNull ComponentName componentName) {
        List<LauncherActivityInfo> infoList = Utilities.getAppLauncherActivityInfo(componentName.getPackageName());
        if (!infoList.isEmpty()) {
            for (LauncherActivityInfo info : infoList) {
                if (componentName.equals(info.getComponentName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an open stream that the caller must close, or null when the package is not installed
     * or has no appfilter.xml asset. CONTEXT_IGNORE_SECURITY lets the launcher load another
     * package's resources.
     */
    public InputStream obtainIconPackResource(String packageName) {
        InputStream inputStream = null;
        try {
            inputStream = MainApplication.getLauncherApplication()
                    .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getResources().getAssets().open("appfilter.xml");
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Slogger.d(TAG, "assetManager don't have appfilter.xml");
        }
        return inputStream;
    }

    /**
     * Nothing runs until subscription, and each subscriber opens and parses the file again. It
     * fails on an empty name, a missing file, a parse or IO error, or a file with no usable item.
     */
    public Observable<HashMap<String, String>> parseAllIconInPack(String packageName) {

        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(packageName)) {
                emitter.onError(new Throwable("package name is null"));
            } else{
                final InputStream inputStream = obtainIconPackResource(packageName);
                if (inputStream != null) {
                    try {
                        HashMap<String, String> iconMap = new HashMap<>();
                        XmlPullParser xmlPullParser = Xml.newPullParser();
                        xmlPullParser.setInput(inputStream, "utf-8");
                        int eventType = xmlPullParser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // The name is checked on every event. End tags also report item, but
                            // getAttributeCount returns -1 for them, so the count check skips
                            // them.
                            if ("item".equals(xmlPullParser.getName())) {
                                if (xmlPullParser.getAttributeCount() >= 2) {
                                    String attributeName1 = xmlPullParser.getAttributeName(0);
                                    String attributeName2 = xmlPullParser.getAttributeName(1);
                                    // Order matters: component must be the first attribute and
                                    // drawable the second, so an item that lists drawable first is
                                    // dropped. A repeated component keeps the later drawable.
                                    // Example: component="ComponentInfo{a.b/a.b.Main}"
                                    // drawable="ic_b" maps that string to ic_b.
                                    if ("component".equals(attributeName1) && "drawable".equals(attributeName2)) {
                                        iconMap.put(xmlPullParser.getAttributeValue(0), xmlPullParser.getAttributeValue(1));
                                    }
                                }
                            }
                            eventType = xmlPullParser.next();
                        }
                        // An empty map is sent as an error, so onNext only fires when the map has
                        // at least one entry.
                        if (!iconMap.isEmpty()) {
                            emitter.onNext(iconMap);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("package name " + packageName + "icon map is empty"));
                        }
                    } catch (XmlPullParserException | IOException e) {
                        emitter.onError(new Throwable("package name " + packageName + " XmlPullParserException"));
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    emitter.onError(new Throwable("package name " + packageName + " appfilter.xml not found"));
                }
            }
        });


    }

    /**
     * The lookup key is ComponentName.toString(), in the form ComponentInfo{package/class}, so the
     * pack's component strings must match that text exactly. Returns null when there is no entry,
     * the pack is not installed, or the drawable cannot be found.
     */
    public Drawable getDrawableFromIconPack(ComponentName componentName, String packageName, HashMap<String, String> iconMap) {
        Drawable drawable = null;
        String iconName = iconMap.get(componentName.toString());

        if (iconName == null) {
            return null;
        }

        try {
            Context packageContext = MainApplication.getLauncherApplication().createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = packageContext.getResources();
            int resourceID = 0;
            //dynamic calendar icon
            if (calendarComponentName.equals(componentName)) {
                // Example: on the 7th, with icon name ic_cal, ic_cal_7 is tried first. If the pack
                // lacks it, getIdentifier returns 0 and plain ic_cal is tried next.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                resourceID = resources.getIdentifier(iconName + "_" + day, "drawable", packageName);
            }
            if (resourceID == 0) {
                resourceID = resources.getIdentifier(iconName, "drawable", packageName);
            }
            if (resourceID != 0) {
                drawable = resources.getDrawable(resourceID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }


    /**
     * The commit variants write synchronously, so all three values are saved before this returns.
     */
    public void restoreSystemIconConfig() {
        DefaultPrefManager.sInstance.putBooleanWithCommit("apply_icon_pack", false);
        DefaultPrefManager.sInstance.putStringWithCommit("miui_icon_pack", "System");
        DefaultPrefManager.sInstance
                .putStringWithCommit("icon_pack_packagename", pocoComponentName.getPackageName());
    }

    /**
     * Keeps only apps whose package passes isIconPack, then puts the system entry at index 0 and
     * the more entry at the end. Example: two packs found gives [system, packA, packB, more]. A
     * package with several launcher activities gives one item per activity.
     */
    private List<IconPackItem> updateIconPackItemList(List<LauncherActivityInfo> appInfoList) {
        final int size = appInfoList.size();
        List<IconPackItem> iconPackItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LauncherActivityInfo info = appInfoList.get(i);
            String packageName = info.getComponentName().getPackageName();
            if (isIconPack(packageName)) {
                ComponentName componentName = appInfoList.get(i).getComponentName();
                Drawable icon = info.getIcon(0);
                String title = info.getLabel().toString();
                boolean state = getCurrentIconPackPackageName().equals(componentName.getPackageName());
                iconPackItems.add(new IconPackItem(componentName, icon, title, state));
            }
        }

        IconPackItem systemIconPack = getSystemIconPack();
        iconPackItems.add(0, systemIconPack);

        IconPackItem moreIcon = getMoreIconPack();
        iconPackItems.add(iconPackItems.size(), moreIcon);
        return iconPackItems;
    }

    /**
     * Builds one item per launcher activity of the package for the current user. Each item's state
     * is true when this package is the stored current pack, and the list is empty when the package
     * has no launcher activity.
     */
    public List<IconPackItem> transformIconPackItem(String packageName) {

        List<IconPackItem> iconPackItems = new ArrayList<>();
        List<LauncherActivityInfo> packageItemInfos = LauncherAppsCompat.getInstance(MainApplication.getLauncherApplication())
                .getActivityList(packageName, android.os.Process.myUserHandle());

        if (!packageItemInfos.isEmpty()) {
            for (LauncherActivityInfo info : packageItemInfos) {
                ComponentName componentName = info.getComponentName();
                Drawable icon = info.getIcon(0);
                String title = info.getLabel().toString();
                boolean state = getCurrentIconPackPackageName().equals(packageName);
                iconPackItems.add(new IconPackItem(componentName, icon, title, state));
            }
        }

        return iconPackItems;
    }

    /**
     * The full app scan and the asset lookups run at subscription time, on whichever scheduler the
     * subscriber picks.
     */
    public Observable<List<IconPackItem>> updateAllThirdPartyIconPack() {
        return Observable.create(emitter->{
            List<IconPackItem> thirdPartyIconPack = updateIconPackItemList(Utilities.getAllApps());
            emitter.onNext(thirdPartyIconPack);
            emitter.onComplete();
        });
    }

    /**
     * Row of the pack list; state marks the pack that is currently applied.
     */
    class IconPackItem {
        public ComponentName componentName;
        public Drawable icon;
        public String title;
        public boolean state;

        public IconPackItem(@NonNull ComponentName componentName, @NonNull Drawable icon, String title, boolean state) {
            this.componentName = componentName;
            this.icon = icon;
            this.title = title;
            this.state = state;
        }

        /**
         * Equality and hash use only componentName, so two items with the same component but a
         * different title or state count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof IconPackItem) {
                IconPackItem item = (IconPackItem) obj;
                return componentName.equals(item.componentName);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return componentName.hashCode();
        }
    }

    /**
     * Tries the pack's drawable first and falls back to the launcher's loaded icon, which can
     * itself be null.
     */
    private Drawable updateDrawable(String packageName, ComponentName componentName, HashMap<String, String> iconMap) {
        Drawable drawable = getInstance().getDrawableFromIconPack(componentName, packageName, iconMap);
        if (drawable == null) {
            drawable = getInstance().getSystemIcon(componentName);
        }
        return drawable;
    }

    /**
     * Clears the caller's list and refills it in place, then returns that same list. For the
     * system package, icons come from IconPackUtil.getAppIcon and iconMap is not read; for any
     * other pack, each icon goes through updateDrawable.
     */
    public List<PreviewIconItem> updateFirstLinePreviewIcon(List<PreviewIconItem> previewIconList, String packageName, HashMap<String, String> iconMap) {
        previewIconList.clear();
        if (firstPreviewApps == null) {
            // Reads through sIconPackData, so getInstance must already have run.
            firstPreviewApps = sIconPackData.getFirstPreviewAppsComponent();
        }
        final int length = firstPreviewApps.length;
        final boolean isSystemPack = packageName.equals(Constants.SYSTEM_COMPONENT_NAME.getPackageName());
        for (int i = 0; i < length; i++) {
            if (firstPreviewApps[i] != null) {
                PreviewIconItem previewItem = new PreviewIconItem();

                if (isSystemPack) {
                    previewItem.drawable = IconPackUtil.getAppIcon(firstPreviewApps[i].getPackageName());
                } else {
                    previewItem.drawable = updateDrawable(packageName, firstPreviewApps[i], iconMap);
                }

                previewItem.title = IconPackUtil.getAppNameFromPOCO(firstPreviewApps[i], android.os.Process.myUserHandle());
                previewIconList.add(previewItem);
            }
        }

        return previewIconList;
    }

    /**
     * Same flow as updateFirstLinePreviewIcon, except that titles are left null and the list is
     * not returned.
     */
    public void updateHotseatPreviewIcon(List<PreviewIconItem> previewIconList, String packageName, HashMap<String, String> iconMap) {
        previewIconList.clear();
        if (hotseatPreviewApps == null) {
            hotseatPreviewApps = sIconPackData.getHotseatPreviewAppsComponent();
        }

        final int length = hotseatPreviewApps.length;
        final boolean isSystemPack = packageName.equals(Constants.SYSTEM_COMPONENT_NAME.getPackageName());
        for (int i = 0; i < length; i++) {
            if (hotseatPreviewApps[i] != null) {
                PreviewIconItem previewItem = new PreviewIconItem();
                if (isSystemPack) {
                    previewItem.drawable = IconPackUtil.getAppIcon(hotseatPreviewApps[i].getPackageName());
                } else {
                    previewItem.drawable = updateDrawable(packageName, hotseatPreviewApps[i], iconMap);
                }

                previewItem.title = null;
                previewIconList.add(previewItem);
            }
        }
    }

    /**
     * Holds one preview cell; title stays null for hotseat entries.
     */
    class PreviewIconItem {
        public Drawable drawable;
        public String title;
    }
}
