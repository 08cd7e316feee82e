/*
 * Tests the prompts the launcher raises by itself: the first-launch privacy and permission guide,
 * the rate-us dialog after a remotely configured number of clear-button taps, and the daily prompt
 * to become the default home app. Each test starts a launcher, settles the main looper and takes
 * the newest dialog from Robolectric's list of shown dialogs. It then taps views by id and checks
 * the preference values the flow stores. The guide manager and the remote config are process-wide
 * singletons whose fields are reset before and after each test.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.PermissionGuideDialogManager;
import com.miui.home.launcher.settingdefault.SettingDefaultContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * One day in milliseconds, 86,400,000; as a long it adds and subtracts with currentTimeMillis
     * without narrowing.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    @After
    public void resetSingletons() {
        // The guide is a process-wide singleton: no dialog of one test may reach the next.
        ReflectionHelpers.setField(PermissionGuideDialogManager.sInstance, "mRequestPermissionDialog", null);
        // Dropping the remote-config handle means each test's init() starts from no handle.
        ReflectionHelpers.setField(RemoteConfig.mInstance, "mFirebaseRemoteConfig", null);
    }

    /**
     * The most recently shown dialog, or null when the list is empty.
     */
    static Dialog latestDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /**
     * A stock device whose default home app is still its own launcher.
     */
    static void installStockHome(Application app) {
        ComponentName home = StartApp.installApp(app, "com.android.launcher3", "Stock home");
        // Resolving the HOME intent to this activity makes the device report another app as its
        // home app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = home.getPackageName();
        info.activityInfo.name = home.getClassName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Shared start: create, start, resume and make visible a launcher, then settle so dialogs
     * posted during start are shown.
     */
    private Launcher startLauncher() throws InterruptedException {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();
        return launcher;
    }

    @Test
    public void firstLaunchGuideShowsPrivacyThenPermissionsOnlyOnce() throws Exception {
        // No first-launch flag is set here, so the guide is the newest dialog after start.
        startLauncher();
        Dialog guide = latestDialog();
        assertTrue(guide.isShowing());
        ((CheckBox) guide.findViewById(R.id.checkbox_privacy)).setChecked(true);
        // With consent ticked, tapping start moves the same dialog on rather than opening a new
        // one.
        guide.findViewById(R.id.text_guide_start).performClick();
        // Same dialog, now asking for storage and notification access (neither granted here).
        assertTrue(guide.findViewById(R.id.storage_permission_title).isShown());
        assertTrue(guide.findViewById(R.id.notification_permission_title).isShown());
        // Skipping the permission page closes the guide and stores that it has been shown.
        guide.findViewById(R.id.text_skip).performClick();
        StartApp.settle();
        assertFalse(guide.isShowing());
        assertTrue(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());

        // Any dialog shown by the second start lies past this index, and none of those may hold
        // the privacy view.
        int shown = ShadowDialog.getShownDialogs().size();
        startLauncher();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertNull(d.findViewById(R.id.text_guide_privacy));
        }
    }

    @Test
    public void storageDeniedForGoodIsRememberedAndTheGuideGoesOn() throws Exception {
        Launcher launcher = startLauncher();
        Dialog guide = latestDialog();
        ((CheckBox) guide.findViewById(R.id.checkbox_privacy)).setChecked(true);
        guide.findViewById(R.id.text_guide_start).performClick();
        // The result callback is called directly, as after a denied request; request_permission is
        // then stored as false, the default of true being used only when nothing is stored.
        launcher.onRequestPermissionsResult(PermissionGuideDialogManager.READ_EXTERNAL_STORAGE_REQUEST_CODE,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(DefaultPrefManager.sInstance.getBoolean("request_permission", true));

        // The guide goes on to notification access.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Without ticking the consent box, tapping start opens a second dialog (the one holding
     * txt_title) and the guide is not marked shown.
     */
    @Test
    public void privacyStartWithoutConsentAsksAgain() throws Exception {
        startLauncher();
        Dialog guide = latestDialog();
        guide.findViewById(R.id.text_guide_start).performClick();
        assertNotNull(latestDialog().findViewById(R.id.txt_title));
        assertFalse(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
    }

    @Test
    public void privacyConsentInTheBottomDialogIsRemembered() throws Exception {
        startLauncher();
        Dialog guide = latestDialog();
        // Tapping OK in that second dialog counts as consent, so the guide moves to its permission
        // page and is marked shown.
        guide.findViewById(R.id.text_guide_start).performClick();
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(guide.findViewById(R.id.storage_permission_title).isShown());
        assertTrue(DefaultPrefManager.sInstance.isFirstLaunchGuideShown());
    }

    @Test
    public void rateUsShowsAfterRemoteConfiguredNumberOfClears() throws Exception {
        // The guide is marked shown first so that no guide dialog is shown on start.
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        // The app start stores the first launch time once; here it was 5 days ago.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 5 * DAY).commit();
        // init() runs before the launcher starts, so the launcher reads the configured values.
        RemoteConfig.mInstance.init();
        Launcher launcher = startLauncher();
        // Taps one and two show no score dialog and raise the stored count to 2; the third tap
        // shows the dialog, resets the count to 0 and records one score dialog shown.
        for (int i = 0; i < 2; i++) {
            launcher.onClearButtonClick();
            StartApp.settle();
            assertTrue(latestDialog() == null || latestDialog().findViewById(R.id.score1) == null);
        }
        assertEquals(2, DefaultPrefManager.sInstance.getClearButtonClickCount());
        launcher.onClearButtonClick();
        Dialog score = latestDialog();
        assertTrue(score.isShowing());
        assertNotNull(score.findViewById(R.id.score1));
        assertEquals(0, DefaultPrefManager.sInstance.getClearButtonClickCount());
        assertEquals(1, DefaultPrefManager.sInstance.getScoreDialogShownCount());
    }

    @Test
    public void clearsOnTheFirstLaunchDayDoNotCount() throws Exception {
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        // A first launch time of now puts every tap on the first launch day, so the stored count
        // stays at 0 after three taps.
        DefaultPrefManager.sInstance.setFirstLaunchTime(System.currentTimeMillis());
        RemoteConfig.mInstance.init();
        Launcher launcher = startLauncher();
        for (int i = 0; i < 3; i++) {
            launcher.onClearButtonClick();
        }
        // The after-clean prompt's background check ends here, not in the next test.
        StartApp.settle();
        assertEquals(0, DefaultPrefManager.sInstance.getClearButtonClickCount());
    }

    @Test
    public void setDefaultPromptShowsOnceADayAndOpensHomeSettings() throws Exception {
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        Application app = RuntimeEnvironment.getApplication();
        // The stock home is installed so that this launcher is not the device's default home.
        installStockHome(app);
        Launcher launcher = startLauncher();
        // The first resume only records the day.
        long first = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
        // The first resume stores a positive time without showing the prompt.
        assertTrue(first > 0);
        int shown = ShadowDialog.getShownDialogs().size();

        // Moving the stored time back by one day makes the next resume fall on a new day.
        DefaultPrefManager.sInstance.setDailySettingDefaultTime(first - DAY);
        launcher.onPostResume();
        StartApp.settle();
        Dialog prompt = latestDialog();
        // Exactly one new dialog, the default-home prompt.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Its OK button starts the system home settings screen, with FROM_DAILY_FIRST_RESUME as
        // the source extra.
        prompt.findViewById(R.id.btn_ok).performClick();
        StartApp.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.HOME_SETTINGS", started.getAction());
        assertEquals(SettingDefaultContract.Source.FROM_DAILY_FIRST_RESUME,
                started.getIntExtra(SettingDefaultContract.KEY_INTENT_SOURCE, -1));

        // Same day again: no second prompt.
        launcher.onPostResume();
        // The settle lets any prompt posted by the resume show before the check.
        StartApp.settle();
        // Still the same newest dialog, so the resume on the same day showed nothing.
        assertSame(prompt, latestDialog());
    }
}
