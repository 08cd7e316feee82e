/*
 * Runs a background loader that reads every profile's launchable apps, the screen list and the
 * favorites rows, deletes rows of apps that are gone, gives new apps and off-grid items free
 * cells, and posts the results to the registered Callbacks on the main thread. startLoader and
 * forceReload queue loadAndBind on the shared worker thread, and every package event from
 * LauncherApps calls forceReload. mStopped is shared between threads and is checked before the
 * results are published and again before binding. The static helpers write single items and
 * folders through the content provider, or other grid databases through SQLite directly.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.gadget.GadgetFactory;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;

import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.Slogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the installed apps and the home screen's items from the launcher database, places apps
 * that have no place yet, and binds them to the Launcher on the main thread.
 */
public class LauncherModel {
    private static final String TAG = "Launcher.Model";

    /**
     * Implemented by whatever is passed to initialize; the four methods are called on the main
     * thread in the order screens, items, all apps, finish.
     */
    public interface Callbacks {
        void bindScreens(ArrayList<ScreenUtils.ScreenInfo> screens);

        void bindItems(ArrayList<ItemInfo> items);

        void bindAllApps(ArrayList<AppInfo> apps);

        void finishBindingItems();
    }

    /**
     * One worker thread shared by every model, started in the static block before sWorker takes
     * its looper; it runs posts one at a time, so loads queued by repeated forceReload calls run
     * one after another.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherAppState mApp;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak so the model does not keep the Launcher alive; binding is skipped once it has been
     * collected.
     */
    private WeakReference<Callbacks> mCallbacks;
    /**
     * The last published app list, guarded by its own monitor because the worker writes it while
     * other threads read it through getAllApps.
     */
    private final ArrayList<AppInfo> mAllApps = new ArrayList<>();
    /**
     * Registered with the main handler, so these run on the main thread; every kind of package
     * event reloads the whole model instead of patching it.
     */
    private final LauncherApps.Callback mPackageCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            // An update arrives as a change, so this package is gone for good.
            AppDataStorage.INSTANCE.onAppsChanged(new ArrayList<>(Collections.singletonList(new AllAppsList.RemoveInfo(packageName, false, user))));
            forceReload();
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            forceReload();
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            forceReload();
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            forceReload();
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            forceReload();
        }
    };
    /**
     * Volatile because stopLoader and startLoader set it on one thread while the worker and the
     * main-thread bind read it.
     */
    private volatile boolean mStopped;

    /**
     * Registers for package events as soon as it is built, which needs the app's context to be set
     * already.
     */
    LauncherModel(LauncherAppState app) {
        mApp = app;
        ((LauncherApps) app.getContext().getSystemService(Context.LAUNCHER_APPS_SERVICE)).registerCallback(mPackageCallback, mMainHandler);
    }

    void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    public void startLoader() {
        // Clears an earlier stop so the new load can bind; the load itself runs later on the
        // worker thread.
        mStopped = false;
        sWorker.post(this::loadAndBind);
    }

    void stopLoader() {
        // Only raises the flag: a load already running still finishes reading and writing the
        // database, but skips publishing and binding.
        mStopped = true;
    }

    /**
     * Drops cached icons and loads everything again, e.g. after a package or icon pack change.
     */
    public void forceReload() {
        mApp.getIconLoader().clear();
        startLoader();
    }

    public ArrayList<AppInfo> getAllApps() {
        synchronized (mAllApps) {
            // Returns a copy taken under the lock, so callers can iterate it while a later load
            // replaces the contents.
            return new ArrayList<>(mAllApps);
        }
    }

    /**
     * Apps are loaded first because loadWorkspace matches rows against them, and screens before
     * addMissingApps because it may append new screens to that list; the same lists are then
     * handed to the main thread.
     */
    private void loadAndBind() {
        Context context = mApp.getContext();
        ArrayList<AppInfo> apps = loadAllApps(context);
        ArrayList<ScreenUtils.ScreenInfo> screens = loadScreens(context);
        ArrayList<ItemInfo> items = loadWorkspace(context, apps);
        addMissingApps(context, apps, items, screens);
        // A stop during loading skips publishing; rows that addMissingApps already wrote stay in
        // the database.
        if (mStopped) {
            return;
        }
        synchronized (mAllApps) {
            mAllApps.clear();
            mAllApps.addAll(apps);
        }
        mMainHandler.post(() -> {
            // Callbacks are looked up at bind time on the main thread, so a Launcher set after the
            // load started still receives the result.
            Callbacks callbacks = mCallbacks == null ? null : mCallbacks.get();
            // Checked again here because stopLoader may run between the post and this task.
            if (callbacks == null || mStopped) {
                return;
            }
            callbacks.bindScreens(screens);
            callbacks.bindItems(items);
            callbacks.bindAllApps(apps);
            callbacks.finishBindingItems();
        });
    }

    private ArrayList<AppInfo> loadAllApps(Context context) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        ArrayList<AppInfo> apps = new ArrayList<>();
        AppFilter appFilter = new AppFilter(context);
        // Every user profile is walked, so each AppInfo is built with the user whose activity list
        // it came from.
        for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            // A null package name lists all launchable activities of that user.
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                if (appFilter.shouldShowApp(info.getComponentName())) {
                    apps.add(new AppInfo(context, info, user));
                }
            }
        }
        Slogger.d(TAG, "loaded " + apps.size() + " apps");
        return apps;
    }

    private ArrayList<ScreenUtils.ScreenInfo> loadScreens(Context context) {
        // Screens come sorted by their order column; a null result is treated as no screens, so
        // the first placement creates a screen with order 0 through addScreen.
        ArrayList<ScreenUtils.ScreenInfo> screens = LauncherDbUtils.getScreenIdsFromCursor(context.getContentResolver().query(
                LauncherSettings.Screens.CONTENT_URI, null, null, null, LauncherSettings.Screens.ORDER));
        return screens != null ? screens : new ArrayList<>();
    }

    /**
     * Desktop apps, shortcuts and folders (with the items in them) whose app is still installed; rows
     * of removed apps are deleted.
     */
    private ArrayList<ItemInfo> loadWorkspace(Context context, ArrayList<AppInfo> apps) {
        ContentResolver cr = context.getContentResolver();
        // Keyed by short component strings, the same form the placed set in addMissingApps uses.
        HashMap<String, AppInfo> appsByComponent = new HashMap<>();
        for (AppInfo app : apps) {
            appsByComponent.put(app.getComponentName().flattenToShortString(), app);
        }
        ArrayList<ItemInfo> items = new ArrayList<>();
        HashMap<Long, FolderInfo> folders = new HashMap<>();
        ArrayList<ShortcutInfo> folderItems = new ArrayList<>();
        // Reads desktop rows plus rows whose container is zero or more, which are folder ids; rows
        // in any other container are not read.
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, LauncherSettings.Favorites.CONTAINER + "=? OR "
                + LauncherSettings.Favorites.CONTAINER + ">=?", new String[]{String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP), "0"}, null);
        // No cursor gives an empty workspace, which addMissingApps then fills with every app whose
        // package is not yet known.
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ITEM_TYPE));
                long id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
                // Gadgets and widgets are read whatever their container and are always put on the
                // desktop.
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET || itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                    addGadgetOrWidget(c, itemType, items);
                    continue;
                }
                if (itemType == LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER) {
                    // Folders are kept by id so their contents, which may come before or after
                    // them in the cursor, can be attached after the loop.
                    FolderInfo folder = new FolderInfo();
                    folder.id = id;
                    folder.title = c.getString(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE));
                    folder.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    readPlace(c, folder);
                    folders.put(id, folder);
                    items.add(folder);
                    continue;
                }
                // Rows of any other item type are skipped but not deleted.
                if (itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION
                        && itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT
                        && itemType != LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                    continue;
                }
                Intent intent;
                try {
                    intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.INTENT)), 0);
                } catch (URISyntaxException | NullPointerException e) {
                    // A missing or unparsable intent string cannot become an intent, so its row is
                    // deleted.
                    cr.delete(LauncherSettings.Favorites.getContentUri(id), null, null);
                    continue;
                }
                AppInfo app = intent.getComponent() == null ? null : appsByComponent.get(intent.getComponent().flattenToShortString());
                // An app row whose app is not listed is left out of this load; its row is deleted
                // only when the package manager no longer knows the package, so an app the filter
                // hides keeps its row.
                if (itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION && app == null) {
                    if (!isPackageOnDevice(context, intent.getComponent())) {
                        cr.delete(LauncherSettings.Favorites.getContentUri(id), null, null);
                    }
                    continue;
                }
                // Rows of listed apps start from the app's own shortcut; other rows get an empty
                // ShortcutInfo filled from the row.
                ShortcutInfo info = app != null ? app.makeShortcut() : new ShortcutInfo();
                info.id = id;
                info.itemType = itemType;
                info.intent = intent;
                // Only app rows matched to an app skip the stored title; shortcut rows keep the
                // title saved with them.
                if (app == null || itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                    info.setTitle(c.getString(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.TITLE)));
                }
                info.mIconType = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.BaseLauncherColumns.ICON_TYPE));
                if (info.mIconType == LauncherSettings.BaseLauncherColumns.ICON_TYPE_TOGGLE) {
                    info.loadToggleInfo(context);
                }
                info.container = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER));
                readPlace(c, info);
                // Anything not on the desktop passed the container filter as a folder child.
                if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    items.add(info);
                } else {
                    folderItems.add(info);
                }
            }
        } finally {
            c.close();
        }
        // in a folder, cellX holds the item's rank
        folderItems.sort((a, b) -> Integer.compare(a.cellX, b.cellX));
        // Sorting first makes each folder's contents follow rank order; children whose folder was
        // not read are left out.
        for (ShortcutInfo info : folderItems) {
            if (folders.containsKey(info.container)) {
                folders.get(info.container).contents.add(info);
            }
        }
        return items;
    }

    /**
     * Apps of newly installed packages, and items whose cell is outside the grid (after a column
     * change), go to the first free cells, screen by screen; new screens are added at the end when
     * the others are full.
     */
    private void addMissingApps(Context context, ArrayList<AppInfo> apps, ArrayList<ItemInfo> items, ArrayList<ScreenUtils.ScreenInfo> screens) {
        // Short component strings of apps already on the desktop or in a folder; shortcut rows do
        // not count, so an app that only has a shortcut still gets an app icon.
        HashSet<String> placed = new HashSet<>();
        // Per screen id, a countX by countY grid of taken cells, created when the screen's first
        // item is marked.
        HashMap<Long, boolean[][]> occupied = new HashMap<>();
        ArrayList<ItemInfo> toPlace = new ArrayList<>();
        int countX = DeviceConfig.getCellCountX();
        int countY = DeviceConfig.getCellCountY();
        for (ItemInfo item : items) {
            if (item.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                placed.add(((ShortcutInfo) item).getComponentName().flattenToShortString());
            }
            if (item instanceof FolderInfo) {
                for (ShortcutInfo info : ((FolderInfo) item).contents) {
                    if (info.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                        placed.add(info.getComponentName().flattenToShortString());
                    }
                }
            }
            // Example with a 4x6 grid: an item at cellX 4, or at cellX 3 with spanX 2 (3 + 2 > 4),
            // fails the bound and is moved; only items that fit mark their cells, so moved items
            // free their old ones.
            if (item.cellX < 0 || item.cellY < 0 || item.cellX + item.spanX > countX || item.cellY + item.spanY > countY) {
                toPlace.add(item);
            } else {
                markCells(occupied, item, countX, countY);
            }
        }
        // When HideAppsLockUtils.isHideAppsOpen() is false the set is empty and no app is skipped.
        Set<ComponentKey> hiddenApps = HideAppsLockUtils.isHideAppsOpen() ? HideAppsLockUtils.getHideAppsComponentKey() : new HashSet<>();
        // packages placed before: an icon the user removed since stays removed
        HashSet<String> known = new HashSet<>();
        HashSet<String> shown = new HashSet<>();
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(LauncherSettings.Packages.CONTENT_URI, new String[]{LauncherSettings.Packages.NAME}, null, null, null);
        while (c != null && c.moveToNext()) {
            known.add(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        for (AppInfo app : apps) {
            // A hidden app gets no icon and never enters shown, so its package row is deleted
            // below and it is placed again once it is no longer hidden.
            if (hiddenApps.contains(app.toComponentKey())) {
                continue;
            }
            String packageName = app.getComponentName().getPackageName();
            // A new package with three activities: none is placed and known was read before this
            // loop, so all three get icons in this load, although the package row is inserted at
            // the first.
            if (!placed.contains(app.getComponentName().flattenToShortString()) && !known.contains(packageName)) {
                ShortcutInfo info = app.makeShortcut();
                info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                toPlace.add(info);
                items.add(info);
            }
            // shown.add is false for a package's second activity, so each package is inserted at
            // most once per load.
            if (shown.add(packageName) && !known.contains(packageName)) {
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.Packages.NAME, packageName);
                cr.insert(LauncherSettings.Packages.CONTENT_URI, values);
            }
        }
        // uninstalled or hidden: placed again when installed or shown again
        for (String packageName : known) {
            if (!shown.contains(packageName)) {
                cr.delete(LauncherSettings.Packages.CONTENT_URI, LauncherSettings.Packages.NAME + "=?", new String[]{packageName});
            }
        }
        // Only moves forward: each item goes to the current screen or a later one, so a small item
        // after a large one does not go back to fill a gap on an earlier screen.
        int screenIndex = 0;
        for (ItemInfo info : toPlace) {
            int[] cell = null;
            // Spans are clamped so every item fits an empty screen; an item wider than the grid
            // would otherwise never find a cell and screens would be added without end.
            info.spanX = Math.min(info.spanX, countX);
            info.spanY = Math.min(info.spanY, countY);
            while (cell == null) {
                if (screenIndex >= screens.size()) {
                    // The new screen takes the next order and has no entry in occupied, so
                    // findEmptyCell sees it as empty.
                    screens.add(addScreen(context, screens.size()));
                }
                cell = findEmptyCell(occupied, screens.get(screenIndex).screenId, info.spanX, info.spanY, countX, countY);
                if (cell == null) {
                    screenIndex++;
                }
            }
            info.screenId = screens.get(screenIndex).screenId;
            info.cellX = cell[0];
            info.cellY = cell[1];
            // New app icons have no id yet and are inserted, taking an id from the provider; moved
            // items keep their row and are updated.
            if (info.id == ItemInfo.NO_ID) {
                addItemToDatabase(context, info);
            } else {
                updateItemInDatabase(context, info);
            }
            // Marked at once so the next item in toPlace cannot take the same cells.
            markCells(occupied, info, countX, countY);
        }
    }

    /**
     * Creates the screen's grid on first use; the loops stop at the grid edge and skip negative
     * cells, so a span reaching past the grid marks only the part inside it.
     */
    private static void markCells(HashMap<Long, boolean[][]> occupied, ItemInfo item, int countX, int countY) {
        boolean[][] cells = occupied.get(item.screenId);
        if (cells == null) {
            cells = new boolean[countX][countY];
            occupied.put(item.screenId, cells);
        }
        for (int x = item.cellX; x < item.cellX + item.spanX && x < countX; x++) {
            for (int y = item.cellY; y < item.cellY + item.spanY && y < countY; y++) {
                if (x >= 0 && y >= 0) {
                    cells[x][y] = true;
                }
            }
        }
    }

    /**
     * Scans rows top to bottom and, in each, columns left to right, returning the first top-left
     * corner where the whole span is free. Example: 4x6 grid, row 0 full, the rest empty, a 2x1
     * item: every x fails at y 0, and y 1 gives {0, 1}. A screen with no grid yet gives {0, 0};
     * null means no fit.
     */
    private static int[] findEmptyCell(HashMap<Long, boolean[][]> occupied, long screenId, int spanX, int spanY, int countX, int countY) {
        boolean[][] cells = occupied.get(screenId);
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                boolean free = true;
                for (int i = x; i < x + spanX && free; i++) {
                    for (int j = y; j < y + spanY && free; j++) {
                        free = cells == null || !cells[i][j];
                    }
                }
                if (free) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept, so their
     * rows survive; a null component counts as not on the device.
     */
    private static boolean isPackageOnDevice(Context context, ComponentName component) {
        if (component == null) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(component.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The new screen's id is read from the last path segment of the inserted row's uri.
     */
    private static ScreenUtils.ScreenInfo addScreen(Context context, int order) {
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.Screens.ORDER, order);
        values.put(LauncherSettings.Screens.TYPE, LauncherSettings.Screens.SCREEN_TYPE_MIX);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, values);
        return new ScreenUtils.ScreenInfo(Long.parseLong(uri.getLastPathSegment()), order, LauncherSettings.Screens.SCREEN_TYPE_MIX);
    }

    /**
     * The item writes its own columns through onAddToDatabase; its id is set only when the insert
     * returns a uri.
     */
    static void addItemToDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri uri = context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        if (uri != null) {
            item.id = Long.parseLong(uri.getLastPathSegment());
        }
    }

    /**
     * Overwrites the row named by item.id with all of the item's columns.
     */
    static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id), values, null, null);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(LauncherSettings.Favorites.getContentUri(item.id), null, null);
    }

    /**
     * Deletes the folder's own row and then every row whose container is the folder's id, which
     * are its contents.
     */
    public static void deleteUserFolderContentsFromDatabase(Context context, FolderInfo info) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(LauncherSettings.Favorites.getContentUri(info.id), null, null);
        cr.delete(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.CONTAINER + "=?", new String[]{String.valueOf(info.id)});
    }

    /**
     * Deletes the apps' home-screen rows from the launcher databases of the other grid sizes; the
     * current database's rows go through deleteItemFromDatabase.
     */
    public static void removeHideAppInfoFromDatabaseExcludeCurrentDatabase(Context context, List<AppInfo> apps) {
        // Lists the directory that holds the current database; a null list, as File.listFiles
        // returns when the directory cannot be read, ends the call.
        File[] databases = context.getDatabasePath(DeviceConfig.getDatabaseName()).getParentFile().listFiles();
        if (databases == null) {
            return;
        }
        for (File file : databases) {
            String name = file.getName();
            // Only files named launcher*.db other than the current database are opened.
            if (!name.startsWith("launcher") || !name.endsWith(".db") || name.equals(DeviceConfig.getDatabaseName())) {
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                for (AppInfo app : apps) {
                    // The LIKE pattern matches intent strings holding component=<short name>; in
                    // the form Intent.toUri writes, for example %component=pkg/.Main;%.
                    LauncherDbUtils.safelyDeleteFromDB(db, LauncherSettings.TABLE_FAVORITES,
                            LauncherSettings.BaseLauncherColumns.INTENT + " LIKE ?", new String[]{"%component=" + app.getComponentName().flattenToShortString() + ";%"});
                }
            } finally {
                db.close();
            }
        }
    }

    // edit mode: gadgets and app widgets on the home screen
    /**
     * Both keep their id in the appWidgetId column: the gadget's kind or the bound widget's id; a
     * theme clock its file in the uri column.
     */
    private static void addGadgetOrWidget(Cursor c, int itemType, ArrayList<ItemInfo> items) {
        int appWidgetId = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID));
        // Gadget rows pass their id and uri to GadgetFactory; when it returns null the row is
        // skipped without being deleted.
        ItemInfo info = itemType == LauncherSettings.Favorites.ITEM_TYPE_GADGET
                ? GadgetFactory.getGadgetInfo(appWidgetId, c.getString(c.getColumnIndexOrThrow(LauncherSettings.Favorites.URI))) : new LauncherAppWidgetInfo(appWidgetId);
        if (info == null) {
            return;
        }
        info.id = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites._ID));
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        readPlace(c, info);
        items.add(info);
    }

    /**
     * The item's screen, cell and span, as its favorites row stores them.
     */
    private static void readPlace(Cursor c, ItemInfo info) {
        // Each column is looked up by name, so a missing column throws IllegalArgumentException
        // from getColumnIndexOrThrow.
        info.screenId = c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN_ID));
        info.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX));
        info.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY));
        info.spanX = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX));
        info.spanY = c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY));
    }
}
