/*
 * Robolectric tests drive the news feed screens end to end against a local StubServer: the feed
 * and its paging, the error view, the language picker, the article page, the pinned and picker
 * shortcuts, the news card's switch and header layout, and the search bar's analytics event. setUp
 * first rebuilds the news environment through initNewsEnv and then starts the server. tearDown
 * stops the server and puts Remote Config back. Tests make the server fail by setting the static
 * StubServer.sDown flag, which every test shares. waitFor lets background loads finish by polling
 * while it advances the paused main looper.
 */
package com.mi.android.newsflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.android.newsflow.activity.NewsCardShortcutActivity;
import com.mi.android.newsflow.activity.NewsDetailActivity;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.activity.NewsFlowShortcutReceiver;
import com.mi.android.newsflow.adapter.NewsFlowAdapter;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.newsflow.view.SearchView;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.mi.launcher.analytics.AnalyticEvent;
import com.mi.launcher.analytics.AnalyticsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NewsFlowTest {
    /**
     * Title of the first item on the stub server's first English page. The feed and card tests
     * both assert that it lands in row 0.
     */
    private static final String FIRST = "City council approves new cycle lanes for the old town";
    private StubServer mServer;
    private Context mContext;

    /** Sets the news host up as LauncherApplication does, for this test's application. */
    static Context initNewsEnv() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The static instance is cleared by reflection so that the getInstance call below builds a
        // NewsApplication for this test's factory and does not reuse one left in the sandbox by an
        // earlier test.
        Field instance = NewsApplication.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The factory hands out this test's application as the context and always reports a dark
        // wallpaper.
        NewsApplication.getInstance().setNewsEnvFactory(new NewsEnvFactory() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public boolean isLightWallPaper() {
                return false;
            }
        });
        // Remote Config is enabled, initialised and fetched here. resetNewsEnv undoes this by
        // nulling the Firebase handle and setting disabled back to true.
        RemoteConfig.mInstance.enable();
        RemoteConfig.mInstance.init().fetchRemoteConfig();
        return context;
    }

    /** Leaves Remote Config uninitialised again for the tests that follow in this sandbox. */
    static void resetNewsEnv() throws Exception {
        // Both fields are written by reflection. The ternary gives disabled the value true and
        // gives mFirebaseRemoteConfig null.
        for (String name : new String[]{"mFirebaseRemoteConfig", "disabled"}) {
            Field field = RemoteConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(RemoteConfig.mInstance, name.equals("disabled") ? true : null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The environment must be set up before the server starts, and setUp runs in that order.
        mContext = initNewsEnv();
        mServer = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // sDown is static and survives the test, so it is cleared on every teardown; otherwise a
        // test that ends with the server down would break the next test's first load.
        StubServer.sDown = false;
        mServer.stop();
        resetNewsEnv();
    }

    /**
     * Runs at most 500 rounds, each sleeping 10 ms of real time so worker threads can run and then
     * advancing the paused main looper by 20 ms so posted and delayed callbacks fire. That caps
     * the wait at about 5 s of real time. The final assert turns a timeout into a test failure
     * instead of a silent pass.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Casts straight to TextView, so a missing id or a non-text view throws instead of returning
     * text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A view holder exists only for a bound position, so callers wait until
     * findViewHolderForAdapterPosition is non-null before calling this; otherwise it throws a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts the adapter's news data, not getItemCount. After the first page of 8, getItemCount is
     * one larger because the load-more row sits at position 8.
     */
    private static int size(RecyclerView list) {
        return ((NewsFlowAdapter) list.getAdapter()).getData().size();
    }

    /** Starts the feed and waits for its first page. */
    private RecyclerView openFeed(Intent intent) throws InterruptedException {
        // A null intent builds the activity with its default launch intent.
        Activity activity = Robolectric.buildActivity(NewsFlowActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_list);
        // The first page has 8 items. The test also waits for row 0 to be bound, so callers can
        // read its views at once.
        waitFor(() -> size(list) == 8 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static void clickPopItem(int index) {
        // Takes the popup most recently shown in the application and clicks its child at the given
        // index. The index follows the popup's layout order.
        ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.getChildAt(index).performClick();
    }

    @Test
    public void feedLoadsFromServer() throws Exception {
        RecyclerView list = openFeed(null);
        assertEquals(FIRST, text(row(list, 0), R.id.tv_title));
        assertEquals("Daily Courier", text(row(list, 0), R.id.tv_source));
    }

    @Test
    public void loadMoreRetriesAfterFailureAndEnds() throws Exception {
        RecyclerView list = openFeed(null);
        // The server is taken down before scrolling, so the next-page request fails.
        StubServer.sDown = true;
        // Scrolling to the last adapter position, which is the footer row at 8, triggers load
        // more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(8) != null
                && row(list, 8).findViewById(R.id.load_more_load_fail_view).isShown());
        // A failed page load also shows the refresh-error toast.
        assertEquals(mContext.getString(R.string.nf_refresh_error), ShadowToast.getTextOfLatestToast());

        StubServer.sDown = false;
        // Clicking the fail view retries the page. With the server back, the data grows from 8 to
        // 16.
        row(list, 8).findViewById(R.id.load_more_load_fail_view).performClick();
        waitFor(() -> size(list) == 16);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The next page adds only 4 items (16 to 20), after which the footer switches to its end
        // state at position 20.
        waitFor(() -> size(list) == 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.findViewHolderForAdapterPosition(20) != null
                && row(list, 20).findViewById(R.id.load_more_load_end_view).isShown());
        assertEquals("No more news", text(row(list, 20), R.id.tv_load_more_end_tip));
        assertEquals("Chess prodigy, 12, wins national title", text(row(list, 18), R.id.tv_title));

        // scroll to top refreshes the first page
        list.getRootView().findViewById(R.id.btn_scroll_top).performClick();
        // Scroll-to-top reloads the first page and replaces the list, so the size falls back from
        // 20 to 8.
        waitFor(() -> size(list) == 8);
    }

    @Test
    public void errorViewRetriesWhenServerIsBack() throws Exception {
        // The server is down before the activity exists, so the very first load fails and the
        // full-screen error view shows instead of the list.
        StubServer.sDown = true;
        Activity activity = Robolectric.buildActivity(NewsFlowActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_view);
        waitFor(() -> error.findViewById(R.id.container).isShown());
        assertEquals(mContext.getString(R.string.nf_news_flow_detail_server_error), text(error, R.id.txt_message));

        StubServer.sDown = false;
        error.findViewById(R.id.btn_retry).performClick();
        RecyclerView list = activity.findViewById(R.id.id_list);
        waitFor(() -> size(list) == 8);
        // A successful retry hides the error view again.
        assertFalse(error.isShown());
    }

    @Test
    public void chosenLanguageRefreshesTheFeed() throws Exception {
        RecyclerView list = openFeed(null);
        list.getRootView().findViewById(R.id.btn_lan).performClick();
        // Popup item 2 selects Hindi, which is saved as "hi" before the reload finishes.
        clickPopItem(2);
        assertEquals("hi", NewsPreference.getNewsLanguage());
        // The Hindi first page has 3 items. Its first title starts with the expected Hindi prefix.
        waitFor(() -> size(list) == 3 && list.findViewHolderForAdapterPosition(0) != null
                && text(row(list, 0), R.id.tv_title).startsWith("नई मेट्रो"));
    }

    @Test
    public void itemOpensArticleWithRetry() throws Exception {
        RecyclerView list = openFeed(null);
        row(list, 0).performClick();
        // Clicking a row starts the detail activity with the article URL in the key_news_url
        // extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = "http://api.launcher.example/news/article/en-0.html";
        assertEquals(url, intent.getStringExtra("key_news_url"));

        Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.nf_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebViewClient callbacks are called by hand because Robolectric's WebView only
        // records loadUrl calls and loads no page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertTrue(detail.findViewById(R.id.progress_bar).isShown());
        // The error arrives between start and finish, so onPageFinished shows the error view with
        // the server-error message instead of the page.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(web, url);
        assertTrue(detail.findViewById(R.id.news_flow_detail_error).isShown());
        assertEquals(mContext.getString(R.string.nf_news_flow_detail_server_error), text(detail.getWindow().getDecorView(), R.id.txt_message));

        // Loading a blank page first changes the last loaded URL, so the next assert proves that
        // retry reloads the article URL itself.
        web.loadUrl("about:blank");
        detail.findViewById(R.id.btn_retry).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, url, null);
        // A start followed by a finish with no error shows the WebView and hides the error view.
        client.onPageFinished(web, url);
        assertTrue(web.isShown());
        assertFalse(detail.findViewById(R.id.news_flow_detail_error).isShown());

        // the bar's search box and its clear button can be shown
        ActionBar bar = detail.findViewById(R.id.action_bar);
        bar.showEditText(true);
        bar.showClearTextBtn(true);
        assertTrue(bar.getEditText().isShown());
    }

    @Test
    public void addWidgetPinsShortcutAndReceiverConfirms() throws Exception {
        Activity activity = Robolectric.buildActivity(NewsFlowActivity.class).setup().get();
        // The add-widget button opens a confirm dialog. Its OK button pins the shortcut through
        // ShortcutManager, whose pinned list the shadow records.
        activity.findViewById(R.id.btn_add_widget).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShortcutInfo info = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("nf_shortcut", info.getId());
        // The pinned intent is marked as coming from the widget through the KEY_FROM extra.
        assertEquals(NewsFlowActivity.FROM_WIDGET, info.getIntent().getIntExtra(NewsFlowActivity.KEY_FROM, 0));

        // the launcher's callback once pinned
        mContext.sendBroadcast(new Intent(mContext, NewsFlowShortcutReceiver.class));
        // The explicit broadcast is delivered on the main looper, and the receiver then shows the
        // success toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.nf_news_widget_add_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutPickerEntryReturnsFeedShortcut() throws Exception {
        // Limiting the request to this package checks that NewsCardShortcutActivity is the
        // package's only or first answer to ACTION_CREATE_SHORTCUT.
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(mContext.getPackageName());
        assertEquals(NewsCardShortcutActivity.class.getName(),
                mContext.getPackageManager().queryIntentActivities(request, 0).get(0).activityInfo.name);
        Activity picker = Robolectric.buildActivity(NewsCardShortcutActivity.class,
                request.setClass(mContext, NewsCardShortcutActivity.class)).setup().get();
        // The picker sets its result and finishes during setup, with no user step.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("News", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // the shortcut opens the feed without its back button
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        RecyclerView list = openFeed(shortcut);
        // An intent from this shortcut opens the feed with the back button hidden.
        assertFalse(list.getRootView().findViewById(R.id.back).isShown());
    }

    @Test
    public void cardSwitchTurnsNewsOffAndOn() throws Exception {
        // The ms_nf_switch_show default controls whether the card's option button shows. The
        // finally block puts it back to false for the tests that follow.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ms_nf_switch_show", true));
        try {
            // A bare activity hosts the card, so only NewsCardView's own logic is under test.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            NewsCardView card = new NewsCardView(host);
            host.setContentView(card);
            // onShow starts the card's load, and its content shows once the first item arrives.
            card.onShow();
            waitFor(() -> card.findViewById(R.id.news_content).isShown());
            assertEquals(FIRST, text(card, R.id.tv_title));
            View option = card.findViewById(R.id.btn_option);
            assertTrue(option.isShown());

            option.performClick();
            // Popup item 1 turns the news flow off. This is saved as NEWS_FLOW_CLOSED, and the
            // language button hides.
            clickPopItem(1);
            assertEquals(NewsPreference.NEWS_FLOW_CLOSED, NewsPreference.getNewsFlowSwitch());
            assertFalse(card.findViewById(R.id.btn_lan).isShown());

            option.performClick();
            // Popup item 0 turns it back on. This is saved as NEWS_FLOW_OPENED, and the refresh
            // button shows again.
            clickPopItem(0);
            assertEquals(NewsPreference.NEWS_FLOW_OPENED, NewsPreference.getNewsFlowSwitch());
            assertTrue(card.findViewById(R.id.btn_refresh).isShown());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ms_nf_switch_show", false));
        }
    }

    @Test
    public void headerButtonsSitSideBySide() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsCardView card = new NewsCardView(host);
        host.setContentView(card);
        // The header is the first child of news_action_bar. It holds the title and the three
        // buttons that are checked below.
        ViewGroup header = (ViewGroup) ((ViewGroup) card.findViewById(R.id.news_action_bar)).getChildAt(0);
        try {
            // The layout is checked once with the option button hidden and once with it shown.
            for (boolean option : new boolean[]{false, true}) {
                FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ms_nf_switch_show", option));
                card.onShow();
                // Idling the looper lets the layout pass run, so the left and right edges are
                // current.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(option, card.findViewById(R.id.btn_option).isShown());
                // title, Language, Refresh, option: each starts where the one before it ends
                int end = 0;
                // The child indices run in on-screen order from left to right. Hidden children are
                // skipped, so a gone button leaves no gap requirement.
                for (int index : new int[]{0, 3, 2, 1}) {
                    View child = header.getChildAt(index);
                    if (child.isShown()) {
                        assertTrue(child.getLeft() >= end);
                        end = child.getRight();
                    }
                }
                // The last shown child must end inside the header, so nothing is pushed past its
                // right edge.
                assertTrue(end <= header.getWidth());
            }
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ms_nf_switch_show", false));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchBarTopsTheFeedAndOpensSearch() throws Exception {
        Activity activity = Robolectric.buildActivity(NewsFlowActivity.class).setup().get();
        // The search bar is the second child of the feed view's parent, placed above the feed.
        SearchView bar = (SearchView) ((ViewGroup) activity.findViewById(R.id.news_flow_view).getParent()).getChildAt(1);
        assertTrue(bar.isShown());
        Field queue = AnalyticsUtil.class.getDeclaredField("eventList");
        queue.setAccessible(true);
        // AnalyticsUtil keeps its queued events in a static SparseArray. Clearing it here makes
        // valueAt(0) the event that the click below records.
        SparseArray<AnalyticEvent> events = (SparseArray<AnalyticEvent>) queue.get(null);
        events.clear();
        bar.performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("SearchView", events.valueAt(0).getEventName());
        // A click from this bar logs SearchView with source 3.
        assertEquals(3, events.valueAt(0).getBundle().getInt("source"));
    }
}
