/*
 * Tests the drawer's category grouping against a local StubServer: tabs built from the server's
 * answers, the update job that stores newer categories, and a search made while the server is
 * down. Each test clears process-wide singletons with DrawerTest.resetSingletons and starts a
 * fresh stub, and tearDown stops it. Stored results are read back through AppCategoryDao.
 * StubServer.sDown is a static switch, so it is turned back off in a finally block for the calls
 * and tests that follow.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.db.AppCategoryDao;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.settings.background.DrawerColorProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerCategoryTest {
    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the application is fetched, so nothing held over from an
        // earlier test's application is used here.
        DrawerTest.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        // The stub is started before any test code asks for categories.
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        // Stopping the stub frees it for the next test's start.
        mServer.stop();
    }

    /**
     * Depth-first walk that adds every TextView in child order, so tab titles come out in the
     * order they are laid out.
     */
    private static void collectTitles(android.view.View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTitles(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void groupedDrawerShowsCategoryTabsFromTheServer() throws Exception {
        StartApp.installApp(mApp, "com.whatsapp", "WhatsApp");
        StartApp.installApp(mApp, "com.android.calculator2", "Calculator");
        StartApp.installApp(mApp, "com.example.unknown", "Unknown");
        // The grouping switch is set before the Launcher is built, so the drawer is created
        // grouped.
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        launcher.showAppsView(false, false);
        // Each round drains the main looper and then sleeps 200 ms of real time, letting server
        // calls on other threads finish and post their results back.
        for (int i = 0; i < 8; i++) {
            DrawerTest.settle();
            Thread.sleep(200);
        }

        List<TextView> tabs = new ArrayList<>();
        collectTitles(launcher.getAppsView().findViewById(R.id.magic_indicator), tabs);
        // Only the first three titles are compared: the app whose category is 0 adds no tab of its
        // own, leaving All plus the categories 1 and 4.
        assertEquals("[All, Communication, Tools]", Arrays.asList(tabs.get(0).getText(), tabs.get(1).getText(), tabs.get(2).getText()).toString());
        ViewPager pager = launcher.getAppsView().findViewById(R.id.all_apps_viewpager);
        // The pager has one page per tab, including All.
        assertEquals(3, pager.getAdapter().getCount());

        // the selected title in the selected colour, the others in the normal one, from the first
        // show and after a tap that jumps over a title
        int selected = DrawerColorProvider.sInstance.getNavigatorSelectedColor();
        int normal = DrawerColorProvider.sInstance.getNavigatorNormalColor();
        assertTrue(selected != normal);
        assertEquals(Arrays.asList(selected, normal, normal), Arrays.asList(tabs.get(0).getCurrentTextColor(), tabs.get(1).getCurrentTextColor(), tabs.get(2).getCurrentTextColor()));
        // Tapping the third title jumps from page 0 to page 2, past the middle title.
        tabs.get(2).performClick();
        // Robolectric draws no frames, so each frame's computeScroll runs the pager past title 1 here
        for (int i = 0; i < 40; i++) {
            // Each step advances the looper clock by 16 ms, about one frame, 40 steps or 640 ms in
            // all, before scrolling the pager.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(normal, normal, selected), Arrays.asList(tabs.get(0).getCurrentTextColor(), tabs.get(1).getCurrentTextColor(), tabs.get(2).getCurrentTextColor()));

        // the answers were kept in apps_data.db
        AppCategoryDao dao = new AppCategoryDao(mApp);
        // 1 and 4 are the stub's answers for these packages, and 0 is stored for a package the
        // stub does not know.
        assertEquals(1, dao.queryCategory("com.whatsapp"));
        assertEquals(4, dao.queryCategory("com.android.calculator2"));
        assertEquals(0, dao.queryCategory("com.example.unknown"));
    }

    @Test
    public void updateJobStoresNewerCategoriesAndTheirVersions() {
        // blockingFirst waits for the first emission, the count of apps whose category was
        // updated.
        int updated = AppCategoryManager.sInstance.updateAppsCategory().blockingFirst();
        assertEquals(10, updated);
        assertEquals(2, DefaultPrefManager.sInstance.getAppCateVersion(10));
        // queryAppsCategory returns a map from package name to stored category.
        Map<String, Integer> stored = new AppCategoryDao(mApp).queryAppsCategory(Arrays.asList("com.ubercab", "com.instagram.android"));
        assertEquals(Integer.valueOf(10), stored.get("com.ubercab"));
        assertEquals(Integer.valueOf(2), stored.get("com.instagram.android"));

        // nothing is newer than what is stored now
        assertEquals(0, (int) AppCategoryManager.sInstance.updateAppsCategory().blockingFirst());
    }

    @Test
    public void searchFailsWhileTheServerIsDownAndStoresNothing() {
        StubServer.sDown = true;
        try {
            // blockingFirst rethrows the stream's error as a RuntimeException; if it returned
            // instead, the AssertionError is not a RuntimeException and escapes the catch.
            AppCategoryManager.sInstance.searchAppsCategory(Arrays.asList("com.whatsapp")).blockingFirst();
            throw new AssertionError("expected an error");
        } catch (RuntimeException expected) {
            // The failed search must leave no row, so the package still reads as 0.
            assertEquals(0, new AppCategoryDao(mApp).queryCategory("com.whatsapp"));
        } finally {
            StubServer.sDown = false;
        }
        // A package the server does not know is reported as 0 rather than left out of the map.
        Map<String, Integer> found = AppCategoryManager.sInstance.searchAppsCategory(Arrays.asList("com.whatsapp", "com.example.none")).blockingFirst();
        assertEquals(Integer.valueOf(1), found.get("com.whatsapp"));
        assertEquals(Integer.valueOf(0), found.get("com.example.none"));
    }
}
