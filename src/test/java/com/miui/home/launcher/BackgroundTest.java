/*
 * Robolectric tests for launcher features outside the app drawer: the feedback mail chooser, the
 * wallpaper-scroll preference summary, parsing the default workspace layout into a favorites
 * table, the periodic analytics job, and notification counts shown as icon badges. Each test first
 * registers apps and intent filters with the package manager shadow through StartApp.installApp,
 * then calls into launcher code. It drains posted work with StartApp.settle before reading
 * results. Nothing is reset between tests here, and the analytics test schedules nothing itself:
 * it reads the pending job that application start left behind.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.service.notification.StatusBarNotification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.miui.home.R;
import com.miui.home.launcher.feedback.FeedbackManager;
import com.miui.home.launcher.notification.NotificationListener;
import com.miui.home.launcher.preinstall.AutoInstallsLayout;
import com.miui.home.launcher.preinstall.PocoLayoutParser;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void feedbackOnAStockDeviceOffersTheMailApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // installApp returns the component of the app's launcher activity, which here acts as the
        // mail handler.
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        // Implicit activity resolution only matches filters that carry CATEGORY_DEFAULT, so a
        // mailto SENDTO query finds this app only with all three parts set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // The system's share sheet.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // The chooser activity must be registered and resolvable for ACTION_CHOOSER, or the
        // feedback call would have no target to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooserFilter);

        // From About or the rate-us dialog, both in an activity.
        FeedbackManager.invokeFeekback(Robolectric.buildActivity(Activity.class).setup().get());
        StartApp.settle();

        // getNextStartedActivity pops the oldest recorded start, so the chooser must be the first
        // activity the feedback call starts.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the test expects that intent
        // to name the mail component explicitly.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, send.getComponent());
        // The body is expected to hold the package name and the version label followed by the
        // version string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.info_app_version) + "2.6.4.0"));
    }

    @Test
    public void wallpaperScrollScreenStartsOnFollowTheme() {
        LauncherPreferenceActivity activity = Robolectric.buildActivity(LauncherPreferenceActivity.class).setup().get();
        ListPreference list = (ListPreference) activity.findPreference(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE);
        // The follow-theme value is stored before the user picks anything, so it is the
        // preference's default.
        assertEquals(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_BY_THEME,
                PreferenceManager.getDefaultSharedPreferences(activity).getString(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE, null));
        // The initial summary is the first entry of wallpaper_scroll_entries, which the test pairs
        // with the follow-theme value.
        assertEquals(activity.getResources().getStringArray(R.array.wallpaper_scroll_entries)[0], list.getSummary());
        // Calling the change listener directly stands in for a user pick, and the summary is
        // updated by that listener.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_LEFT);
        assertEquals("Left", list.getSummary().toString());
    }

    @Test
    public void defaultLayoutFillsTheRecommendFolder() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceConfig.init(app);
        // The Settings activity is added explicitly so the layout's settings entry can resolve to
        // a real component.
        StartApp.installApp(app, "com.android.settings", "Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "com.android.settings.Settings"));
        // A system app that asks to be recommended, and one of the apps placed after the layout.
        ComponentName shop = StartApp.installApp(app, "com.example.shop", "Shop");
        IntentFilter recommend = new IntentFilter(Intent.ACTION_MAIN);
        recommend.addCategory(Intent.CATEGORY_LAUNCHER);
        // This extra category on a MAIN/LAUNCHER filter marks the shop app as one the layout's
        // recommend folder should take in.
        recommend.addCategory("miui.intent.category.SYSAPP_RECOMMEND");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, recommend);
        // This app has no place of its own in the layout and is expected to be placed after it.
        StartApp.installApp(app, "com.opera.browser", "Opera");

        // A null path gives an in-memory database that is discarded on close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The schema must hold every column the parser puts into ContentValues; an insert with an
        // unknown column fails and returns -1.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER,"
                + " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, iconPackage TEXT)");
        // A one-element array lets the anonymous callback increment the counter; ids are handed
        // out from 1 upward.
        final long[] nextId = {1};
        AutoInstallsLayout.LayoutParserCallback callback = new AutoInstallsLayout.LayoutParserCallback() {
            public long generateNewItemId() {
                return nextId[0]++;
            }

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            public long insertAndCheck(SQLiteDatabase d, ContentValues values) {
                return d.insert("favorites", null, values);
            }
        };
        ArrayList<Long> screenIds = new ArrayList<>();
        // loadLayout returns how many items it inserted and fills screenIds with the screens it
        // used.
        int count = new PocoLayoutParser(app, null, callback, app.getResources(), R.xml.default_workspace).loadLayout(db, screenIds);

        // Folder, Settings, Shop in the folder, Opera after the last used cell.
        assertEquals(4, count);
        // The self-join pairs each item with the row whose _id equals its container, so only items
        // inside a folder appear, with the folder's title.
        Cursor c = db.rawQuery("SELECT f.iconPackage, f.cellX, d.title FROM favorites f JOIN favorites d ON f.container = d._id", null);
        assertTrue(c.moveToNext());
        assertEquals("com.example.shop", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertEquals(app.getString(R.string.recommend_folder), c.getString(2));
        c.close();
        // The placed app is found by its package, and its cell is compared with the layout's last
        // used cell.
        c = db.rawQuery("SELECT screen, cellX, cellY FROM favorites WHERE iconPackage = 'com.opera.browser'", null);
        assertTrue(c.moveToNext());
        // The layout's last desktop cell is (1,0), so the next one is (2,0).
        assertEquals(2, c.getInt(1));
        assertEquals(0, c.getInt(2));
        c.close();
        db.close();
    }

    @Test
    public void dailyAnalyticsJobIsScheduledAtStartAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getPendingJob returns null when no job has that id, so the next line throws if start-up
        // did not schedule it.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(AnalyticalDataJobService.JOB_SCHEDULER_ANALYSIS_ID);
        assertEquals(AnalyticalDataJobService.class.getName(), job.getService().getClassName());
        // A periodic job reports its period through getIntervalMillis.
        assertEquals(AnalyticalDataJobService.JOB_SCHEDULER_ANALYSIS_INTERVAL, job.getIntervalMillis());

        AnalyticalDataJobService service = Robolectric.buildService(AnalyticalDataJobService.class).create().get();
        // A true return means the work goes on off the calling thread, so the test polls until the
        // service reports completion.
        assertTrue(service.onStartJob(null));
        // Up to 100 waits of 20 ms of real time give the job about two seconds to call
        // jobFinished, ending early once it has.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void notificationsBecomeBadgesOnTheDrawerIcons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first-launch guide flag is set before the Launcher activity is built, so start-up
        // sees it already set.
        com.miui.home.launcher.data.pref.DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // Two active notifications with ids 1 and 2 from one package give that app a count of 2.
        for (int id = 1; id <= 2; id++) {
            shadowOf(listener).addActiveNotification(new StatusBarNotification(mail.getPackageName(), mail.getPackageName(), id,
                    null, 0, 0, new Notification(), android.os.Process.myUserHandle(), null, 0));
        }
        // onListenerConnected is where the listener reads the notifications already active, so it
        // runs only after both are added.
        listener.onListenerConnected();
        StartApp.settle();

        AppInfo mailInfo = null;
        // There is no break, so the last matching entry wins; with no match mailInfo stays null
        // and the next assertion throws.
        for (AppInfo info : launcher.getAllApps()) {
            if (mail.equals(info.getComponentName())) {
                mailInfo = info;
            }
        }
        assertEquals("2", mailInfo.getMessageText());

        // The badge style chosen in settings: a plain dot, or the count.
        ShortcutIcon icon = (ShortcutIcon) LayoutInflater.from(launcher).inflate(R.layout.shortcut_icon, null);
        icon.setTag(mailInfo);
        // In mode 0 the badge is visible with empty text, a plain dot.
        DefaultPrefManager.sInstance.setNotificationBadgeMode(0);
        icon.updateIconBadge();
        TextView badge = icon.findViewById(R.id.icon_msg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());
        // In mode 1 the same badge shows the count as its text.
        DefaultPrefManager.sInstance.setNotificationBadgeMode(1);
        icon.updateIconBadge();
        assertEquals("2", badge.getText().toString());
    }
}
