/*
 * Checks where the launcher model places home-screen items when it loads, starting either from
 * rows written straight into the Favorites and Screens tables or from the first-run default
 * layout. insertOnOwnScreen replaces all home content with one screen holding one item, so a test
 * starts from a layout of the user's own. The tests then build the Launcher activity, call
 * StartApp.settle, and read positions back from the provider or from the workspace's CellLayouts.
 * LauncherAppState's static instance is cleared both before and after each test.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.home.R;
import com.miui.home.launcher.preinstall.AutoInstallsLayout;
import com.miui.home.launcher.preinstall.PocoLayoutParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherModelTest {
    private Application mApp;

    @Before
    public void setUp() {
        resetAppState();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetAppState() {
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
    }

    @Test
    public void placedAppKeepsItsCellAndNewAppTakesTheNextFreeOne() throws Exception {
        // installApp returns the app's component, which builds the launch intent stored in Mail's
        // row.
        Intent mail = new Intent(Intent.ACTION_MAIN).setComponent(StartApp.installApp(mApp, "com.example.mail", "Mail"));
        StartApp.installApp(mApp, "com.example.notes", "Notes");
        // A home screen of the user's own instead of the first-run layout.
        insertOnOwnScreen(LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION, mail.toUri(0), 0, 1, 1);

        Robolectric.buildActivity(Launcher.class).setup();
        StartApp.settle();

        // Rows are ordered by cellX: Mail keeps its cell (0, 0), and Notes takes the next free
        // cell, (1, 0).
        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"title", "cellX", "cellY"}, null, null, "cellX")) {
            assertEquals(2, c.getCount());
            c.moveToNext();
            assertEquals(0, c.getInt(1));
            c.moveToNext();
            assertEquals("Notes", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void unavailableAppKeepsItsHomeScreenRow() throws Exception {
        // On the device, but its launcher activity is gone for now (e.g. storage unmounted).
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.mail";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageInfo.packageName;
        // The package is installed with no activities, so the stored MainActivity has nothing to
        // resolve to.
        shadowOf(mApp.getPackageManager()).installPackage(packageInfo);
        Intent mail = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.mail", "com.example.mail.MainActivity"));
        long id = insertOnOwnScreen(LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION, mail.toUri(0), 2, 1, 1);

        Robolectric.buildActivity(Launcher.class).setup();
        StartApp.settle();

        // Looked up by row id: the load must keep this exact row.
        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void widgetMovedBackIntoTheGridKeepsItsSpan() throws Exception {
        // A 2 × 2 widget row with no intent, starting at cellX 3 so it covers columns 3 and 4. The
        // load is expected to move it to cellX 0 with its span unchanged.
        long id = insertOnOwnScreen(LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET, null, 3, 2, 2);

        Robolectric.buildActivity(Launcher.class).setup();
        StartApp.settle();

        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id),
                new String[]{"cellX", "spanX", "spanY"}, null, null, null)) {
            c.moveToNext();
            assertEquals(0, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertEquals(2, c.getInt(2));
        }
    }

    /**
     * Empties both tables, inserts a screen with order 0, then inserts one desktop item on that
     * screen at (cellX, 0) with the given span. It returns the item's row id, parsed from the last
     * path segment of the insert URI, and the screen id is read the same way.
     */
    private long insertOnOwnScreen(int itemType, String intent, int cellX, int spanX, int spanY) {
        // Deleting every row first means the stored layout holds only this one item.
        mApp.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
        mApp.getContentResolver().delete(LauncherSettings.Screens.CONTENT_URI, null, null);
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.Screens.ORDER, 0);
        Uri screenUri = mApp.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        ContentValues item = new ContentValues();
        item.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        item.put(LauncherSettings.BaseLauncherColumns.INTENT, intent);
        item.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        item.put(LauncherSettings.Favorites.SCREEN_ID, Long.parseLong(screenUri.getLastPathSegment()));
        item.put(LauncherSettings.Favorites.CELLX, cellX);
        item.put(LauncherSettings.Favorites.CELLY, 0);
        item.put(LauncherSettings.Favorites.SPANX, spanX);
        item.put(LauncherSettings.Favorites.SPANY, spanY);
        return Long.parseLong(mApp.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, item).getLastPathSegment());
    }

    @Test
    public void fullScreenOverflowsToANewScreen() throws Exception {
        // Twenty cells per screen. The loop runs i = 0 … 20 and installs 21 apps, one more than a
        // screen holds.
        int cells = 4 * 5;
        for (int i = 0; i <= cells; i++) {
            StartApp.installApp(mApp, "com.example.app" + i, "App " + i);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        assertEquals(2, launcher.getWorkspace().getScreenCount());
        assertEquals(cells, launcher.getWorkspace().getCellLayout(0).getChildCount());
        // The overflow goes onto a second screen instead of being dropped.
        assertEquals(2, launcher.getWorkspace().getCellLayout(1).getChildCount());
    }

    @Test
    public void fewerColumnsMoveItemsBackIntoTheGrid() throws Exception {
        for (int i = 0; i < 4; i++) {
            StartApp.installApp(mApp, "com.example.app" + i, "App " + i);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        // Changes the icon layout while the launcher is running. The query below treats cellX 3
        // and beyond as off the grid, so no stored row may remain there.
        DeviceConfig.setCustomizeIconLayout(1.0f, 3);
        StartApp.settle();

        assertEquals(5, launcher.getWorkspace().getCellLayout(0).getChildCount());
        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"cellX", "cellY"}, "cellX >= 3", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void defaultLayoutsRecommendFolderShowsWithItsApp() throws Exception {
        // DeviceConfig is initialised before the apps are installed and the launcher is built.
        DeviceConfig.init(mApp);
        ComponentName shop = StartApp.installApp(mApp, "com.example.shop", "Shop");
        IntentFilter recommend = new IntentFilter(Intent.ACTION_MAIN);
        recommend.addCategory(Intent.CATEGORY_LAUNCHER);
        recommend.addCategory("miui.intent.category.SYSAPP_RECOMMEND");
        // Adds the SYSAPP_RECOMMEND category to Shop's launcher filter. The assertions below
        // expect Shop in the default layout's recommend folder.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(shop, recommend);
        ComponentName phone = StartApp.installApp(mApp, new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), "Phone");

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        CellLayout screen = launcher.getWorkspace().getCellLayout(0);
        assertEquals(2, screen.getChildCount());
        // The default layout's dock app is stored once and shows on home.
        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, "intent LIKE ?", new String[]{"%" + phone.getPackageName() + "%"}, null)) {
            assertEquals(1, c.getCount());
        }
        // The cell at column 0, row 4 of the first screen holds Phone.
        assertEquals(phone, ((ShortcutInfo) screen.getChildAt(0, 4).getTag()).getComponentName());
        // First run: the default layout's recommend folder holds the recommended app.
        FolderInfo folder = (FolderInfo) screen.getChildAt(0).getTag();
        assertEquals(mApp.getString(R.string.recommend_folder), folder.getTitle(mApp).toString());
        assertEquals(1, folder.count());
        assertEquals(shop, folder.contents.get(0).getComponentName());
        // getFolderInfoById must return this same object, not an equal copy.
        assertTrue(launcher.getFolderInfoById(folder.id) == folder);
    }

    @Test
    public void installedAppAppearsOnTheHomeScreen() throws Exception {
        StartApp.installApp(mApp, "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        StartApp.installApp(mApp, "com.example.notes", "Notes");
        // Notes is installed after the launcher is running. notifyPackageAdded on the LauncherApps
        // shadow reports the new package to the launcher.
        shadowOf((LauncherApps) mApp.getSystemService(Context.LAUNCHER_APPS_SERVICE)).notifyPackageAdded("com.example.notes");
        StartApp.settle();

        assertEquals(3, launcher.getWorkspace().getCellLayout(0).getChildCount());
        // Both installed apps appear in getAllApps.
        assertEquals(2, launcher.getAllApps().size());
    }
}
