/*
 * Opens `HomeSettingsActivity` the way the app does, through `JumpRouter`. It then taps through
 * its preference fragments and checks what each choice stores or starts. Fragments are reached
 * through `current`, which runs pending transactions first. Rows are clicked through `tap` or by
 * laying out a `RecyclerView` and clicking its view holders. Results are read back from
 * `DefaultPrefManager`, `DeviceConfig`, shared preferences, started intents, toasts and dialogs.
 * `settle` and the `sWorker` idling in `tearDown` run the posted and background work that some
 * screens need.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherPreferenceActivity;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clears the Firebase instance held by `RemoteConfig`, so a test that sets remote defaults
     * leaves nothing for the next one.
     */
    @After
    public void tearDown() {
        ReflectionHelpers.setField(com.DrataLin.moe.commonlib.config.RemoteConfig.mInstance, "mFirebaseRemoteConfig", null);
        // A column or icon pack change reloads the model: that load ends within its own test.
        shadowOf(ReflectionHelpers.<Handler>getStaticField(LauncherModel.class, "sWorker").getLooper()).idle();
    }

    /**
     * Alternates 40 main-looper idles with 25 ms real sleeps, about one second, so that work on
     * other threads can post its results back and have them run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Asserts that the router started `HomeSettingsActivity`, then builds the activity from that
     * same intent, so any extras the router adds are used.
     */
    private static HomeSettingsActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The drawer gear, the home menu's "more" and the settings shortcut all go through this.
        JumpRouter.goToLauncherSettings(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeSettingsActivity.class, intent).setup().get();
    }

    /**
     * Pending fragment transactions run first, so the fragment a tap just opened is the one found
     * in the content container.
     */
    private static Fragment current(HomeSettingsActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.activity_content);
    }

    /**
     * Taps the row of this preference in the fragment's list, as a user would.
     */
    private static void tap(HomeSettingsActivity activity, PreferenceFragment fragment, String key) {
        // Rows are matched by identity with the `Preference` object, because the list adapter
        // returns the preferences themselves as items.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // A row click goes through the list's item-click path, the same path a user's tap
                // takes.
                list.performItemClick(list, i, list.getAdapter().getItemId(i));
                // Called for its side effect: it runs the fragment transaction the click may have
                // queued.
                current(activity);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void rootScreenOpensWithItsEntries() {
        // Started by itself: the Launcher has not laid out home in this process.
        ReflectionHelpers.setStaticField(DeviceConfig.class, "sCellCountX", 0);
        // With the cached count cleared, the layout summary comes from the stored value: 5 columns
        // reads as "5*5".
        DefaultPrefManager.sInstance.setCellCountX(5);
        HomeSettingsActivity activity = open();
        SettingsFragment root = (SettingsFragment) current(activity);
        for (String key : new String[]{"setting_default", "system_settings", "icon_pack_pref", "icon_customize_layout",
                "drawer_background", "drawer_settings", "home_screen_settings", "notification_badges", "hide_icon", "about"}) {
            assertNotNull(key, root.findPreference(key));
        }
        assertEquals("5*5", root.findPreference("icon_customize_layout").getSummary());
    }

    @Test
    public void drawerSwitchesWriteOnlyTheStoredKeys() {
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "drawer_settings");
        AppDrawerSettings drawer = (AppDrawerSettings) current(activity);
        // The starting values are read first, so each check is that the tap flipped the value,
        // whatever it was before.
        boolean predict = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
        boolean group = DefaultPrefManager.sInstance.isAllAppsModeCategory();

        tap(activity, drawer, "predict_app_pref");
        tap(activity, drawer, "all_apps_group_pref");

        assertEquals(!predict, DefaultPrefManager.sInstance.isPredictAppSwitchOn());
        assertEquals(!group, DefaultPrefManager.sInstance.isAllAppsModeCategory());
        // The category management row is enabled only while grouping is on, so it follows the new
        // grouping value.
        assertEquals(!group, drawer.findPreference("manager_group_settings").isEnabled());
        // The switches save through `DefaultPrefManager`, so their preference keys never appear in
        // the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("predict_app_pref"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("all_apps_group_pref"));
    }

    @Test
    public void drawerBackgroundOkStoresTheChosenMode() {
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "drawer_background");
        Fragment picker = current(activity);
        RecyclerView colors = picker.getView().findViewById(R.id.color_recycler_view);
        // Measuring and laying out by hand creates the view holders that
        // `findViewHolderForAdapterPosition` needs.
        colors.measure(0, 0);
        colors.layout(0, 0, 1080, 400);
        // Light, transparent, dark.
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.getView().findViewById(R.id.btn_ok).performClick();
        // Picking position 2, the third swatch, stores mode 3, and OK closes the activity.
        assertEquals(3, DefaultPrefManager.sInstance.getDrawerBackgroundMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iconLayoutOkAppliesTheColumns() throws Exception {
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "icon_customize_layout");
        Fragment customize = current(activity);
        // Settling lets the customize screen finish its setup before the selector is laid out and
        // touched.
        settle();
        // A tap at the right end of the columns bar: 5 per row.
        View selector = customize.getView().findViewById(R.id.icon_row_count_selector);
        // The selector gets an exact 1080 × 200 size, so the tap at x 1070 lands at its right end.
        selector.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 1080, 200);
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1070, 100, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1070, 100, 0));
        customize.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(5, DeviceConfig.getCellCountX());
    }

    @Test
    public void badgeStyleIsStoredWithNotificationAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Listing the app's notification listener as enabled gives it notification access, so the
        // badge row opens the style dialog.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.miui.home.launcher.notification.NotificationListener");
        HomeSettingsActivity activity = open();
        SettingsFragment root = (SettingsFragment) current(activity);
        tap(activity, root, "notification_badges");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest shown dialog is the style dialog that this tap opened.
        ListView rows = dialogs.get(dialogs.size() - 1).findViewById(R.id.list);
        // Clicking the view for row 1 stores badge mode 1, and the root row's summary changes to
        // the number badge text.
        rows.getAdapter().getView(1, null, rows).performClick();
        assertEquals(1, DefaultPrefManager.sInstance.getNotificationBadgeMode());
        assertEquals(app.getString(R.string.number_badge), root.findPreference("notification_badges").getSummary());
    }

    @Test
    public void defaultLauncherOnAStockDeviceOpensTheSystemChooser() throws Exception {
        // Marks the first-launch guide as shown, so launching the `Launcher` below does not open
        // it.
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        Application app = RuntimeEnvironment.getApplication();
        // A stock device whose default home app is still its own launcher.
        ResolveInfo stockHome = new ResolveInfo();
        stockHome.activityInfo = new ActivityInfo();
        stockHome.activityInfo.packageName = "com.android.launcher3";
        stockHome.activityInfo.name = "com.android.launcher3.Launcher";
        // The home intent now resolves to another package, so this launcher is not the default.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stockHome);
        // The `Launcher` is launched once before the settings open, to set up the state the
        // default-launcher row relies on.
        Robolectric.buildActivity(Launcher.class).setup();
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "setting_default");
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.HOME_SETTINGS", started.getAction());
        // The settings row adds a `source_from` extra of 9 to the home settings intent.
        assertEquals(9, started.getIntExtra("source_from", -1));
    }

    @Test
    public void aboutChecksForUpdatesAgainstRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialising `RemoteConfig` first means the defaults set below are the values the update
        // row reads.
        com.DrataLin.moe.commonlib.config.RemoteConfig.mInstance.init();
        HashMap<String, Object> remote = new HashMap<>();
        // A remote version one above the installed version code counts as newer, so the update row
        // opens the store page for this package.
        remote.put("poco_launcher_new_version", String.valueOf(Utilities.getVersionCode(app, app.getPackageName()) + 1));
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "about");
        RecyclerView rows = current(activity).getView().findViewById(R.id.about_settings_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        // Rate, feedback, privacy, agreement, update.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString().contains(app.getPackageName()));

        // With a remote version of "0" no update is offered, and only the up-to-date toast
        // appears.
        remote.put("poco_launcher_new_version", "0");
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(app.getString(R.string.current_version_is_up_to_date), ShadowToast.getTextOfLatestToast());

        // Before the remote config is fetched the new version reads as "": the store opens too.
        remote.put("poco_launcher_new_version", "");
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString().contains(app.getPackageName()));
    }

    @Test
    public void iconPackApplySavesThePackAndMoreOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "icon_pack_pref");
        Fragment packs = current(activity);
        settle();
        android.widget.GridView grid = packs.getView().findViewById(R.id.third_party_gridview);
        // System first, "more" last.
        int more = grid.getAdapter().getCount() - 1;
        // The adapter builds a fresh view for the item-click call; only the position and id select
        // the entry.
        grid.performItemClick(grid.getAdapter().getView(more, null, grid), more, more);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://search?q=icon pack", market.getDataString());

        // Applying with no pack chosen saves the system choice, which is stored as this app's own
        // package name; the activity then finishes with the success toast.
        packs.getView().findViewById(R.id.apply).performClick();
        assertEquals(app.getPackageName(), DefaultPrefManager.sInstance.getString("icon_pack_packagename", null));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.icon_pack_apply_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void manageGroupsOpensTheCategoryListAndTheHandleReordersIt() throws Exception {
        // Grouping is switched on and two categories are saved in the order 1, 4, so the manage
        // row is enabled and lists these two.
        DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(true);
        AllAppUtils.saveAllAppsCategoryItemData(Arrays.asList(1, 4), new ArrayList<>());
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "drawer_settings");
        tap(activity, (AppDrawerSettings) current(activity), "manager_group_settings");
        Fragment groups = current(activity);
        assertTrue(groups instanceof ManageGroupSettingsFragment);
        RecyclerView list = groups.getView().findViewById(R.id.all_apps_category_listview);
        settle();

        // Tools, dragged up by its handle, goes above Communication
        View tools = list.getChildAt(2);
        View handle = tools.findViewById(R.id.drag);
        assertTrue(handle.getWidth() > 0);
        // The list-relative point is the row's position plus the handle's centre inside that row.
        float x = tools.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = tools.getTop() + tools.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a third of a row each, with a settle after every move so the reorder can
        // follow the drag.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * tools.getHeight() / 3f, 0));
            settle();
        }
        // The up lands four thirds of a row above the start, past the row above, which leaves the
        // stored order as 4, 1.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - tools.getHeight() * 4 / 3f, 0));
        settle();
        assertEquals(Arrays.asList(4, 1), AllAppUtils.getCategoryOrder());
    }

    @Test
    public void aboutOpensThePolicyPageAndTheRateDialog() {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "about");
        RecyclerView rows = current(activity).getView().findViewById(R.id.about_settings_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals("2.6.4.0", ((android.widget.TextView) current(activity).getView().findViewById(R.id.poco_version)).getText().toString());
        // Position 2 is the privacy row; it opens `WebViewActivity` with the policy title and a
        // URL extra.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.privacy_policy), page.getStringExtra(WebViewActivity.EXTRA_TITLE));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Built from the same intent, the web view loads exactly the URL passed as `EXTRA_URL`.
        assertEquals(page.getStringExtra(WebViewActivity.EXTRA_URL),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Position 0, the rate row, shows a dialog that contains the score views.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertNotNull(dialogs.get(dialogs.size() - 1).findViewById(R.id.score1));
    }

    @Test
    public void homeScreenSettingsOpenWallpaperScrollingWhichStoresTheChoice() {
        HomeSettingsActivity activity = open();
        tap(activity, (SettingsFragment) current(activity), "home_screen_settings");
        tap(activity, (HomeScreenSettings) current(activity), "wallpaper_scroll_pref");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        LauncherPreferenceActivity scrolling = Robolectric.buildActivity(LauncherPreferenceActivity.class, intent).setup().get();
        ListView rows = scrolling.getListView();
        // Row 0 of the scrolling screen opens the list of scroll types as an alert dialog.
        rows.performItemClick(rows, 0, 0);
        // Follow theme, left, centre, right, none.
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's list is given a looper idle before and after the click, so its adapter and
        // the saved choice are both in place.
        shadowOf(Looper.getMainLooper()).idle();
        choices.performItemClick(choices, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_RIGHT, PreferenceManager.getDefaultSharedPreferences(scrolling)
                .getString(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE, null));
    }

    @Test
    public void settingsShortcutFromTheWidgetPickerOpensSettings() {
        // A create-shortcut launch only builds the shortcut: the activity finishes and puts it in
        // the result intent.
        HomeSettingsActivity maker = Robolectric.buildActivity(HomeSettingsActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertTrue(maker.isFinishing());
        Intent shortcut = shadowOf(maker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Opening the shortcut's own intent shows the root settings screen.
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class, shortcut).setup().get();
        assertTrue(current(settings) instanceof SettingsFragment);
    }
}
