/*
 * Robolectric tests for shared helpers: the order in which search is launched, analytics batching,
 * network checks, size formatting, adapter stable ids and home-key detection. Each test drives the
 * real helpers against the shadowed package manager, connectivity service, log and broadcasts of
 * the test application mApp.
 */
package com.DrataLin.moe.commonlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.SparseArray;

import com.DrataLin.moe.commonlib.broadcast.HomeKeyWatcher;
import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.launcher.analytics.AnalyticEvent;
import com.mi.launcher.analytics.AnalyticsUtil;
import com.widget.StableArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

  private final Application mApp = RuntimeEnvironment.getApplication();

  /**
   * Registers an activity with the shadow package manager. With a filter, it also resolves for
   * matching implicit intents; without one, it exists only by its component name.
   */
  private void installActivity(String pkg, String cls, IntentFilter filter) throws Exception {
    ComponentName name = new ComponentName(pkg, cls);
    shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(name);
    if (filter != null) {
      shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(name, filter);
    }
  }

  @Test
  public void searchPrefersRemoteConfigThenGoogleThenBrowser() throws Exception {
    IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
    web.addCategory(Intent.CATEGORY_DEFAULT);
    web.addDataScheme("https");
    // Only an https VIEW handler is installed, so the browser path is the only one available.
    installActivity("org.browser", "org.browser.Main", web);
    assertEquals(3, GlobalSearchManager.startSearchActivity(mApp));
    assertEquals("org.browser", shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());

    // Installed with no filter, so only the package's presence changes the outcome.
    installActivity("com.google.android.googlequicksearchbox",
            "com.google.android.googlequicksearchbox.SearchActivity", null);
    assertEquals(1, GlobalSearchManager.startSearchActivity(mApp));
    assertEquals("com.google.android.googlequicksearchbox.SearchActivity",
            shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

    RemoteConfig.mInstance.init();
    // The config JSON supplies the URL, package and code. The started intent must carry that URL
    // as its data.
    FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("common_search_config",
            "{\"url\":\"https://search.example/?q=\",\"pkg\":\"org.browser\",\"key\":7}"));
    assertEquals(7, GlobalSearchManager.startSearchActivity(mApp));
    Intent started = shadowOf(mApp).getNextStartedActivity();
    assertEquals(Uri.parse("https://search.example/?q="), started.getData());
    // Empties the config again so later tests in this process do not take the remote path.
    FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("common_search_config", ""));
  }

  @Test
  public void analyticsFlushOnTheHundredAndFirstEvent() throws Exception {
    // The static queue is cleared so events left by earlier tests do not count toward the flush
    // threshold.
    Field queue = AnalyticsUtil.class.getDeclaredField("eventList");
    queue.setAccessible(true);
    ((SparseArray<?>) queue.get(null)).clear();
    AnalyticsUtil.init(mApp, "IN", true, true);
    AnalyticsUtil.enable();
    ShadowLog.clear();
    // Events E0 to E99 stay queued: 300 ms later the analytics log tag is still empty.
    for (int i = 0; i < 100; i++) {
      AnalyticEvent.create("E" + i).addIntProperty("n", i).report();
    }
    Thread.sleep(300);
    assertTrue(ShadowLog.getLogsForTag("SensorsDataAPI").isEmpty());
    // The 101st event flushes all 101 in order, so the first log line is E0 with its property n=0.
    AnalyticEvent.create("E100").report();
    // Polls for up to 50 × 100 ms = 5 s, because the flush is logged asynchronously.
    for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SensorsDataAPI").size() < 101; i++) {
      Thread.sleep(100);
    }
    assertEquals(101, ShadowLog.getLogsForTag("SensorsDataAPI").size());
    assertTrue(ShadowLog.getLogsForTag("SensorsDataAPI").get(0).msg.startsWith("track E0 {\"n\":0}"));
  }

  @Test
  public void networkStateAndSizeFormat() {
    ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
    // A connected Wi-Fi network: connected and on Wi-Fi are true, and mobile is false.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(NetworkUtils.isNetWorkConnected(mApp));
    assertTrue(NetworkUtils.isWifiConnected(mApp));
    assertFalse(NetworkUtils.isMobileConnected(mApp));
    // A null active network means not connected.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(NetworkUtils.isNetWorkConnected(mApp));

    // 512 stays in bytes. 1536 / 1024 = 1.5 KB is shown with a decimal because the flag is true.
    // 1024 × 1024 with the flag false gives "1 MB".
    assertEquals("512 B", SizeFormatUtils.formatFileSize(mApp, 512, false));
    assertEquals("1.5 KB", SizeFormatUtils.formatFileSize(mApp, 1536, true));
    assertEquals("1 MB", SizeFormatUtils.formatFileSize(mApp, 1024 * 1024, false));
  }

  @Test
  public void stableIdsOnlyWhileEachRowHasItsOwn() {
    assertTrue(new StableArrayAdapter(mApp, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")).hasStableIds());
    // A second "a" gives two rows the same value, so the ids are no longer stable.
    assertFalse(new StableArrayAdapter(mApp, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "a")).hasStableIds());
  }

  @Test
  public void homeKeyWatcherHearsOnlyTheHomeKey() {
    int[] presses = new int[1];
    HomeKeyWatcher watcher = new HomeKeyWatcher(() -> presses[0]++);
    watcher.register(mApp);
    // The "recentapps" reason goes first and must be ignored; only "homekey" counts, so exactly
    // one press is recorded.
    mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
    mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
    // The broadcasts are delivered on the main looper; idle runs them before the count is checked.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(1, presses[0]);
    watcher.unRegister(mApp);
  }
}
