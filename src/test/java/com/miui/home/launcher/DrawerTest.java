/*
 * Robolectric tests of the app drawer: alphabetical order, search ranking, the colour filter,
 * background modes, icon glyphs, opening and closing by fling, home and back, and usage records
 * dropped on uninstall. setUp clears process-wide singletons because they outlive each test's
 * application. start installs apps, builds a visible Launcher and opens the drawer, with settle
 * draining the main looper after each step. Assertions read AlphabeticalAppsList adapter items,
 * filtered by view type through titles, and find icons with iconOf. settle and resetSingletons are
 * package-visible so DrawerCategoryTest reuses them.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.storage.SharePrefencesStorage;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerColorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    private Application mApp;

    @Before
    public void setUp() {
        resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * The process-wide singletons outlive a test's application: each test starts them afresh.
     */
    /**
     * Runs the main looper through posted, delayed and frame work, 2 s of the looper's clock.
     */
    static void settle() {
        // The clock moves in 50 ms steps, so work posted by one task with a short delay still runs
        // in a later step.
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    static void resetSingletons() {
        // Nulling the static instances drops their hold on the previous test's application.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PredictiveAppProvider.class, "instance", null);
        // DefaultPrefManager itself is kept, so listeners registered by an earlier Launcher are
        // removed; otherwise this test's pref changes would reach them.
        ReflectionHelpers.setField(DefaultPrefManager.sInstance, "mPrefListener", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(DefaultPrefManager.sInstance, "mListeners")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(AppDataStorage.INSTANCE, "mLocalMap")).clear();
        IconPalette.resetColorFilter();
    }

    private Launcher start(String... labels) throws Exception {
        for (String label : labels) {
            // The package is "com.example." plus the label lower-cased without spaces, so "Media
            // Player" becomes com.example.mediaplayer, and its activity is that package plus
            // ".MainActivity".
            StartApp.installApp(mApp, "com.example." + label.toLowerCase().replace(" ", ""), label);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        settle();
        launcher.showAppsView(false, true);
        settle();
        return launcher;
    }

    /**
     * Keeps the titles of items of one view type in list order, so one list can be checked for
     * icons, predictions or search hits.
     */
    private static List<String> titles(List<AlphabeticalAppsList.AdapterItem> items, int viewType) {
        List<String> titles = new ArrayList<>();
        for (AlphabeticalAppsList.AdapterItem item : items) {
            if (item.viewType == viewType) {
                titles.add(item.appInfo.getTitleStr(null));
            }
        }
        return titles;
    }

    private static ShortcutIcon iconOf(AllAppsContainerView appsView, String title) {
        // Only children already laid out can be found; getChildAt returns null past the last
        // child, which fails the instanceof test, and the loop throws if no title matches.
        for (int i = 0; i < appsView.getAlphabeticalAppsList().getAdapterItems().size(); i++) {
            android.view.View v = ((android.view.ViewGroup) appsView.findViewById(R.id.apps_list_view)).getChildAt(i);
            if (v instanceof ShortcutIcon && title.contentEquals(((ShortcutIcon) v).getTitle().getText())) {
                return (ShortcutIcon) v;
            }
        }
        throw new AssertionError("no icon " + title);
    }

    @Test
    public void drawerShowsAppsAToZAndTapLaunchesAndTeachesPredictions() throws Exception {
        // With predictions off, the list holds only the four app icons.
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
        Launcher launcher = start("Zebra", "apple", "Mango", "2048");
        AllAppsContainerView appsView = launcher.getAppsView();
        assertTrue(launcher.isAppsViewVisible());
        List<AlphabeticalAppsList.AdapterItem> items = appsView.getAlphabeticalAppsList().getAdapterItems();
        assertEquals(4, items.size());
        // Letter titles sort A to Z regardless of case, and the digit-led title comes after them.
        assertEquals("[apple, Mango, Zebra, 2048]", titles(items, AllAppsGridAdapter.VIEW_TYPE_ICON).toString());
        // Item 1 is Mango, so its section is "M".
        assertEquals("M", items.get(1).sectionName);

        iconOf(appsView, "Mango").performClick();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mango", "com.example.mango.MainActivity"), started.getComponent());

        // Turning predictions on after the Mango launch puts Mango alone in the prediction row,
        // followed by a divider at index 1.
        DefaultPrefManager.sInstance.setPredictAppSwitch(true);
        settle();
        items = appsView.getAlphabeticalAppsList().getAdapterItems();
        assertEquals("[Mango]", titles(items, AllAppsGridAdapter.VIEW_TYPE_PREDICTION_ICON).toString());
        assertEquals(AllAppsGridAdapter.VIEW_TYPE_PREDICTION_DIVIDER, items.get(1).viewType);

        launcher.onBackPressed();
        settle();
        assertTrue(!launcher.isAppsViewVisible());
    }

    @Test
    public void accentedTitleSortsWithItsLetter() throws Exception {
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
        Launcher launcher = start("Zebra", "\u00c9clair", "apple");
        // The accented É sorts as E, between apple and Zebra.
        assertEquals("[apple, \u00c9clair, Zebra]", titles(launcher.getAppsView().getAlphabeticalAppsList().getAdapterItems(), AllAppsGridAdapter.VIEW_TYPE_ICON).toString());
    }

    @Test
    public void searchRanksTitleStartThenWordStartThenInitials() throws Exception {
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
        Launcher launcher = start("Google Maps", "Maps", "Media Player", "Camera");
        AllAppsContainerView appsView = launcher.getAppsView();
        appsView.startAppsSearch();
        EditText input = appsView.findViewById(R.id.search_box_input);

        // "ma" starts Maps and starts a word in Google Maps, which ranks it second; Camera holds
        // "ma" only inside a word and is not listed.
        input.setText("ma");
        settle();
        List<AlphabeticalAppsList.AdapterItem> items = appsView.getAlphabeticalAppsList().getSearchAdapterItems();
        // Item 1 is the market entry, which carries the query text.
        assertEquals(AllAppsGridAdapter.VIEW_TYPE_SEARCH_MARKET, items.get(1).viewType);
        assertEquals("ma", items.get(1).searchStr);
        assertEquals("[Maps, Google Maps]", titles(items, AllAppsGridAdapter.VIEW_TYPE_ICON).toString());
        assertEquals(AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_CATEGORY, items.get(items.size() - 1).viewType);

        // "mp" matches only the initials of Media Player.
        input.setText("mp");
        settle();
        items = appsView.getAlphabeticalAppsList().getSearchAdapterItems();
        assertEquals("[Media Player]", titles(items, AllAppsGridAdapter.VIEW_TYPE_ICON).toString());

        // With no match, the list has three items and the third says there is no result.
        input.setText("xyz");
        settle();
        items = appsView.getAlphabeticalAppsList().getSearchAdapterItems();
        assertEquals(3, items.size());
        assertEquals(AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_NONE, items.get(2).viewType);

        // Back closes the search page and empties the search items.
        launcher.onBackPressed();
        settle();
        assertTrue(!appsView.isSearchResultPageViewShown());
        assertEquals(0, appsView.getAlphabeticalAppsList().getSearchAdapterItems().size());
    }

    @Test
    public void searchReopenedWhileItsPageFadesStaysShown() throws Exception {
        Launcher launcher = start("Notes");
        AllAppsContainerView appsView = launcher.getAppsView();
        // Back starts the search page's fade, and search is started again before settle lets that
        // fade finish.
        appsView.startAppsSearch();
        launcher.onBackPressed();
        appsView.startAppsSearch();
        settle();
        assertTrue(appsView.isSearchResultPageViewShown());
    }

    @Test
    public void colourFilterShowsOnlyAppsOfTheColour() throws Exception {
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
        // Icons are registered before start so the launcher loads them; Cherry's colour is
        // expected to fall in the red group with Tomato.
        shadowOf(mApp.getPackageManager()).addActivityIcon(new ComponentName("com.example.tomato", "com.example.tomato.MainActivity"), new ColorDrawable(Color.RED));
        shadowOf(mApp.getPackageManager()).addActivityIcon(new ComponentName("com.example.sky", "com.example.sky.MainActivity"), new ColorDrawable(Color.BLUE));
        shadowOf(mApp.getPackageManager()).addActivityIcon(new ComponentName("com.example.cherry", "com.example.cherry.MainActivity"), new ColorDrawable(0xFFD01010));
        Launcher launcher = start("Tomato", "Sky", "Cherry");
        AllAppsContainerView appsView = launcher.getAppsView();

        DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(true);
        settle();
        // The filter offers a colour only when some icon has it, here red and blue.
        assertTrue(IconPalette.getColorFilters().contains(IconPalette.COLOR_TYPE_RED));
        assertTrue(IconPalette.getColorFilters().contains(IconPalette.COLOR_TYPE_BLUE));

        // Each filter button's view id is its colour type.
        appsView.findViewById(IconPalette.COLOR_TYPE_RED).performClick();
        settle();
        List<AlphabeticalAppsList.AdapterItem> items = appsView.getAlphabeticalAppsList().getAdapterItems();
        assertEquals("[Cherry, Tomato]", titles(items, AllAppsGridAdapter.VIEW_TYPE_ICON).toString());

        // Back clears the filter, and all three apps return.
        launcher.onBackPressed();
        settle();
        assertEquals(3, appsView.getAlphabeticalAppsList().getAdapterItems().size());
    }

    @Test
    public void drawerBackgroundFollowsTheModeSettingAndTheGearOpensSettings() throws Exception {
        Launcher launcher = start("Notes");
        AllAppsContainerView appsView = launcher.getAppsView();
        // The reveal view's background is cast to a ColorDrawable, so it must be one for these
        // reads to work.
        int light = ((ColorDrawable) appsView.getRevealView().getBackground()).getColor();
        // Mode 3 is expected to be a dark mode whose colour comes from DrawerColorProvider.
        DefaultPrefManager.sInstance.setDrawerBackgroundMode(3);
        settle();
        int dark = ((ColorDrawable) appsView.getRevealView().getBackground()).getColor();
        assertEquals(DrawerColorProvider.sInstance.getDrawerBackgroundColor(), dark);
        assertTrue(appsView.isDrawerInDarkMode());
        assertTrue(light != dark);

        // the gear opens the launcher settings
        appsView.findViewById(R.id.all_apps_setting_btn).performClick();
        assertEquals("com.miui.home.settings.HomeSettingsActivity", shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iconGlyphsAreOnesTheShippedFontHolds() throws Exception {
        // The icon font is parsed with AWT so its glyph table can be queried with canDisplay.
        java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, mApp.getAssets().open("fonts/mihome_icons.ttf"));
        Launcher launcher = start("Notes");
        DropTargetBar bar = launcher.getDropTargetBar();
        for (TypefaceIconView icon : new TypefaceIconView[]{launcher.getAppsView().findViewById(R.id.all_apps_setting_btn),
                launcher.getAppsView().findViewById(R.id.search_icon), launcher.getAppsView().findViewById(R.id.delete_typeface_icon),
                bar.getDeleteDropTarget().getIcon(), bar.getGroupDropTarget().getIcon(), bar.getUninstallDropTarget().getIcon()}) {
            // A pattern above the space character rules out blank and control codes, and the hex
            // code is the failure message.
            assertTrue(Integer.toHexString(icon.getPattern()), icon.getPattern() > ' ' && font.canDisplay(icon.getPattern()));
            // Each icon's text is the single character its pattern names.
            assertEquals(String.valueOf((char) icon.getPattern()), icon.getText().toString());
        }
    }

    @Test
    public void upwardFlingOnTheHomeScreenOpensTheDrawer() throws Exception {
        StartApp.installApp(mApp, "com.example.notes", "Notes");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        settle();
        assertTrue(!launcher.isAppsViewVisible());
        flingUp(launcher);
        assertTrue(launcher.isAppsViewVisible());
    }

    private static void flingUp(Launcher launcher) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y 1500 and moves up 150 px every 10 ms for five moves, then
        // lifts at y 600 at 60 ms: 900 px upward in 60 ms.
        launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 1500, 0));
        for (int i = 1; i <= 5; i++) {
            launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 300, 1500 - i * 150, 0));
        }
        launcher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 300, 600, 0));
        settle();
    }

    @Test
    public void homeClosesTheDrawer() throws Exception {
        Launcher launcher = start("Notes");
        // A HOME intent delivered through onNewIntent acts like pressing home while the launcher
        // is on top.
        launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        assertTrue(!launcher.isAppsViewVisible());
    }

    @Test
    public void drawerOpenedWhileItsCloseAnimatesStaysOpen() throws Exception {
        Launcher launcher = start("Notes");
        // Back starts the close animation, and the drawer is opened again before settle lets it
        // finish.
        launcher.onBackPressed();
        launcher.showAppsView(true, false);
        settle();
        assertTrue(launcher.isAppsViewVisible());
    }

    @Test
    public void homeIconsAreNotDrawnUnderTheTransparentDrawer() throws Exception {
        // The transparent mode is set before start so the first drawer opening uses it.
        DefaultPrefManager.sInstance.setDrawerBackgroundMode(DrawerColorProvider.DRAWER_BACKGROUND_MODE_TRANSPARENT);
        Launcher launcher = start("Notes");
        // While the transparent drawer is open the workspace is hidden, and it shows again once
        // the drawer closes.
        assertTrue(!launcher.getWorkspace().isShown());
        launcher.onBackPressed();
        settle();
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void upwardFlingOpensTheDrawerAfterTheHomeMenusHideAppsGuide() throws Exception {
        StartApp.installApp(mApp, "com.example.notes", "Notes");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        settle();
        // The menu is shown in the normal editing state, and its hide-apps item opens the drawer
        // with the hide-apps guide pending.
        launcher.setEditingState(Launcher.EDITING_STATE_NORMAL);
        launcher.showMenu(true);
        launcher.findViewById(R.id.menu_hide_apps).performClick();
        settle();
        assertTrue(launcher.isAppsViewVisible() && com.miui.home.launcher.util.HideAppsLockUtils.isNeedToShowGuideView());
        launcher.onBackPressed();
        settle();
        assertTrue(!launcher.isAppsViewVisible());
        flingUp(launcher);
        assertTrue(launcher.isAppsViewVisible());
    }

    @Test
    public void uninstalledAppLosesItsUsageRecordAndPrediction() throws Exception {
        DefaultPrefManager.sInstance.setPredictAppSwitch(true);
        Launcher launcher = start("Mango", "Kiwi");
        iconOf(launcher.getAppsView(), "Mango").performClick();
        iconOf(launcher.getAppsView(), "Kiwi").performClick();
        // Committing to disk writes the usage records to SharedPreferences, so their removal can
        // also be checked there.
        AppDataStorage.INSTANCE.commitToDisk(true);
        settle();
        ComponentKey mango = new ComponentKey(new ComponentName("com.example.mango", "com.example.mango.MainActivity"), android.os.Process.myUserHandle());
        assertTrue(AppDataStorage.INSTANCE.get(mango) != null);

        // Reporting the package removal through LauncherApps is expected to delete Mango's record
        // from memory and storage.
        shadowOf((android.content.pm.LauncherApps) mApp.getSystemService(android.content.Context.LAUNCHER_APPS_SERVICE)).notifyPackageRemoved("com.example.mango");
        settle();
        assertTrue(AppDataStorage.INSTANCE.get(mango) == null);
        SharePrefencesStorage stored = ReflectionHelpers.getField(AppDataStorage.INSTANCE, "mSharePrefencesStorage");
        // Of the test packages, only Kiwi's key is left in storage.
        assertEquals(1, stored.getAll().keySet().stream().filter(key -> key.startsWith("com.example.")).count());
        // The prediction row keeps Kiwi and drops the removed Mango.
        assertEquals("[Kiwi]", titles(launcher.getAppsView().getAlphabeticalAppsList().getAdapterItems(), AllAppsGridAdapter.VIEW_TYPE_PREDICTION_ICON).toString());
    }
}
