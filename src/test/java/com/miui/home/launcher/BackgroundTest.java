package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.miui.home.launcher.preinstall.AutoInstallsLayout;
import com.miui.home.launcher.preinstall.DefaultLayoutParser;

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
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // The system's share sheet.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooserFilter);

        // From About or the rate-us dialog, both in an activity.
        FeedbackManager.invokeFeekback(Robolectric.buildActivity(Activity.class).setup().get());
        StartApp.settle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, send.getComponent());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    @Test
    public void wallpaperScrollScreenStartsOnFollowTheme() {
        LauncherPreferenceActivity activity = Robolectric.buildActivity(LauncherPreferenceActivity.class).setup().get();
        ListPreference list = (ListPreference) activity.findPreference(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE);
        assertEquals(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_BY_THEME,
                PreferenceManager.getDefaultSharedPreferences(activity).getString(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE, null));
        assertEquals(activity.getResources().getStringArray(R.array.wallpaper_scroll_entries)[0], list.getSummary());
        list.getOnPreferenceChangeListener().onPreferenceChange(list, LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_LEFT);
        assertEquals("Left", list.getSummary().toString());
    }

    @Test
    public void defaultLayoutPlacesInstalledFavoritesAndTheRecommendFolder() {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installApp(app, "com.android.settings", "Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "com.android.settings.Settings"));
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER,"
                + " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, iconPackage TEXT)");
        final long[] nextId = {1};
        AutoInstallsLayout.LayoutParserCallback callback = new AutoInstallsLayout.LayoutParserCallback() {
            public long generateNewItemId() {
                return nextId[0]++;
            }

            public long insertAndCheck(SQLiteDatabase d, ContentValues values) {
                return d.insert("favorites", null, values);
            }
        };
        ArrayList<Long> screenIds = new ArrayList<>();
        int count = new DefaultLayoutParser(app, null, callback, app.getResources(), R.xml.default_workspace).loadLayout(db, screenIds);

        // The recommend folder and Settings; the hotseat apps are not installed here.
        assertEquals(2, count);
        assertEquals(1, screenIds.size());
        Cursor c = db.query("favorites", new String[]{"title", "itemType"}, null, null, null, null, "_id");
        assertTrue(c.moveToNext());
        assertEquals(app.getString(R.string.recommend_folder), c.getString(0));
        assertEquals(2, c.getInt(1));
        assertTrue(c.moveToNext());
        assertEquals("Settings", c.getString(0));
        c.close();
        db.close();
    }
}
