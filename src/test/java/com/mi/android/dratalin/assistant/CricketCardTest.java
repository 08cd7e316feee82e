/*
 * Robolectric tests of the cricket card as it runs inside CardScreenHost: the card asks
 * CricketRequestManager for data, which starts CricketIntentService, and the service's replies
 * fill the card and are cached in Preference under "cricket_match_list" and "key_fav_series".
 * Robolectric only records started services, so runServices takes each recorded intent and runs
 * the service by hand, and the waits call it repeatedly until the expected state appears. setUp
 * clears the two data-manager singletons and both last-fetch times, turns off six other cards and
 * starts StubServer; tearDown reverses each of these and ends any activity a test entered. Tests
 * that poll or refetch set the last fetch time themselves so the manager's threshold check lets a
 * request through.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.cards.cricket.adapter.CricketMatchAdapter;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketIntentService;
import com.mi.android.dratalin.assistant.cards.cricket.manager.TournamentDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.CricketResponseReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.IMatchListReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.request.CricketRequestManager;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.dratalin.assistant.cards.cricket.ui.NewCricketCardView;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The cricket card against the sports server's stand-in, on an Indian-region device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h2400dp")
public class CricketCardTest {
    private Context mContext;
    private StubServer mServer;
    /**
     * Set only by enterCardScreen; stays null in tests that never open the card screen, which
     * tearDown checks for.
     */
    private ActivityController<CardScreenHost> mController;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        CardScreenHost.resetRemoteConfig();
        resetSingletons();
        // Zeroing both fetch times means an earlier test's recent fetch cannot hold back this
        // test's first request through the threshold check.
        CricketRequestManager.getInstance().setLastMatchFetchTimeInMillis(0);
        CricketRequestManager.getInstance().setLastTournamentFetchTimeInMillis(0);
        // These six cards are turned off, so the card list holds fewer other cards around the
        // cricket card.
        for (String key : new String[]{"key_shortcuts", "key_note", "key_ola_trip", "key_utilities", "key_stock", "key_newsflow"}) {
            CardStatusUtils.setCardStatus(mContext, key, false);
        }
        mServer = StubServer.start();
    }

    /** Process-wide singletons outlive the test's application: each test starts and ends afresh. */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{CricketDataManager.class, TournamentDataManager.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // Sends true, mirroring the false sent by enterCardScreen, before taking the activity
            // through pause, stop and destroy.
            mController.get().sendScreenBroadcast(true);
            mController.pause().stop().destroy();
        }
        // sDown is static, so a test that sets it would otherwise leave the server failing for
        // later tests.
        StubServer.sDown = false;
        mServer.stop();
        CardScreenHost.leaveRemoteConfig();
        resetSingletons();
    }

    /** Runs the services the app started, as Android would. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals("com.mi.android.dratalin.assistant.cricket.repo.INTENTSERVICE", intent.getAction());
            Robolectric.buildIntentService(CricketIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Builds and sets up the host, sends the false screen broadcast, then waits until a
     * NewCricketCardView is attached to card_list before returning it.
     */
    private NewCricketCardView enterCardScreen() {
        mController = Robolectric.buildActivity(CardScreenHost.class).setup();
        CardScreenHost host = mController.get();
        host.sendScreenBroadcast(false);
        RecyclerView list = host.mHolder.findViewById(R.id.card_list);
        CardScreenHost.await(() -> find(list) != null);
        return find(list);
    }

    /**
     * Returns the first attached child that is a cricket card, or null when it is not attached,
     * for example after it has been scrolled off.
     */
    private static NewCricketCardView find(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof NewCricketCardView) {
                return (NewCricketCardView) list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each polling round runs pending services and then checks three things: the list has
     * children, a team-name view is bound, and the data manager reports match data.
     */
    private RecyclerView showMatches(NewCricketCardView card) {
        RecyclerView matches = card.findViewById(R.id.cricket_match_list);
        CardScreenHost.await(() -> {
            runServices();
            return matches.getChildCount() > 0 && matches.findViewById(R.id.tv_t1_name) != null
                    && CricketDataManager.getInstance(mContext).matchListHaveData();
        });
        return matches;
    }

    @Test
    public void cardShowsUpToEightFeaturedMatchesWithLiveLabelScoresAndFlags() throws Exception {
        RecyclerView matches = showMatches(enterCardScreen());
        // The adapter shows eight matches while the cache holds ten, so the card lists only part
        // of what it stored.
        assertEquals(8, matches.getAdapter().getItemCount());
        View first = matches.getChildAt(0);
        assertEquals("IND", text(first, R.id.tv_t1_name));
        assertEquals("AUS", text(first, R.id.tv_t2_name));
        assertEquals("287/4 (42.1)", text(first, R.id.tv_t1_score));
        assertEquals(" Live", text(first, R.id.tv_status));
        assertEquals("1st Semi-final | World Cup", text(first, R.id.tv_event));
        assertEquals("featured", Preference.getString(mContext, "key_fav_series", ""));
        List<Match> cached = CricketUtils.parseAndGetMatchList(Preference.getString(mContext, "cricket_match_list", ""));
        assertEquals(10, cached.size());
        assertEquals("flag_IND.png", cached.get(0).getT1_flag());
        // The flag address is IMG_BASE_URL with the cached flag name appended, and it must return
        // 200 with image/png.
        java.net.HttpURLConnection flag = (java.net.HttpURLConnection) new java.net.URL(
                CricketMatchAdapter.IMG_BASE_URL + cached.get(0).getT1_flag()).openConnection();
        assertEquals(200, flag.getResponseCode());
        assertEquals("image/png", flag.getContentType());
    }

    @Test
    public void liveMatchesArePolledEvery30Seconds() {
        showMatches(enterCardScreen());
        runServices();
        // After the first fetch is done and every service is drained, nothing else may be pending
        // before the clock moves on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // As if the last fetch were 30 s ago on the wall clock too.
        CricketRequestManager.getInstance().setLastMatchFetchTimeInMillis(System.currentTimeMillis() - 31000);
        // Advancing the main looper 30 s runs the posted poll, which must start a service for the
        // "featured" tournament.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(poll);
        assertEquals("featured", poll.getStringExtra("tournament"));
    }

    @Test
    @Config(qualifiers = "+h200dp")
    public void cardScrolledAwayBeforeTheReplyAndBackShowsTheMatchesAndPollingGoesOn() {
        // Cricket first, then note and utilities, gives the list enough content below the card to
        // scroll it away.
        CardStatusUtils.setCardStatus(mContext, "key_note", true);
        CardStatusUtils.setCardStatus(mContext, "key_utilities", true);
        SettingsData.getInstance().saveCardOrder(mContext,
                "[{\"prefKey\":\"key_cricket_match\"},{\"prefKey\":\"key_note\"},{\"prefKey\":\"key_utilities\"}]");
        NewCricketCardView card = enterCardScreen();
        RecyclerView list = (RecyclerView) card.getParent();
        // Scrolled off-screen before its request is answered, then back.
        list.scrollBy(0, 10000);
        // A null parent confirms the card is detached; the services then answer while it is
        // off-screen.
        assertNull(card.getParent());
        runServices();
        list.scrollBy(0, -10000);
        // Scrolling back must reattach the same view instance, which then has to show the matches
        // and keep polling.
        assertEquals(list, card.getParent());
        showMatches(card);
        runServices();
        CricketRequestManager.getInstance().setLastMatchFetchTimeInMillis(System.currentTimeMillis() - 31000);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("featured", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("tournament"));
    }

    @Test
    public void fetchWaitsForTheThresholdUnlessForced() {
        long[] gap = {-1};
        // The receiver only records the gap passed to thresholdNotCrossed; the other callbacks do
        // nothing.
        CricketResponseReceiver receiver = new CricketResponseReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new IMatchListReceiver() {
            public void onMatchListFetched(List<Match> list, String series, boolean live) { }
            public void thresholdNotCrossed(long pollingGapMillis) { gap[0] = pollingGapMillis; }
            public void onError() { }
            public void updateFetchTime() { }
        });
        CricketRequestManager manager = CricketRequestManager.getInstance();
        manager.setLastMatchFetchTimeInMillis(System.currentTimeMillis() - 12000);
        // With the last fetch 12 s ago and a 30000 ms threshold, 30000 − 12000 = 18000 ms remain,
        // less the time the test itself takes, so a gap in (17000, 18000] is expected and no
        // service starts.
        manager.makeIntentCallForMatchList(mContext, false, "featured", false, 30000, receiver);
        CardScreenHost.idle();
        assertTrue("gap " + gap[0], gap[0] > 17000 && gap[0] <= 18000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The second argument set to true forces a start even though the 600000 ms threshold has
        // not passed.
        manager.makeIntentCallForMatchList(mContext, true, "featured", false, 600000, receiver);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A last fetch 600001 ms ago is 1 ms past the 600000 ms threshold, so an unforced call
        // also starts the service.
        manager.setLastMatchFetchTimeInMillis(System.currentTimeMillis() - 600001);
        manager.makeIntentCallForMatchList(mContext, false, "featured", false, 600000, receiver);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow ConnectivityManager reports having no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineShowsTheCachedList() {
        goOffline();
        // A cached "ipl" list is stored before the screen opens so that the offline card has
        // something to show.
        Preference.putString(mContext, "cricket_match_list", server.CricketRoutes.matchList("ipl"));
        RecyclerView matches = enterCardScreen().findViewById(R.id.cricket_match_list);
        CardScreenHost.await(() -> matches.getAdapter().getItemCount() == 5);
        Intent started;
        // Offline, the only service starts allowed are tournament-list requests; the loop also
        // passes when nothing was started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals("ACTION_GET_CRICKET_TOURNAMENT_LIST", started.getStringExtra("request"));
        }
    }

    @Test
    public void offlineWithoutCacheShowsTheNoNetworkView() {
        goOffline();
        NewCricketCardView card = enterCardScreen();
        // With no cache and no network, the no-network view must be visible and the match list
        // gone.
        CardScreenHost.await(() -> card.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.match_list).getVisibility());

        // The network coming back refetches (the card registers the network receiver).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // Marking Wi-Fi as connected and sending CONNECTIVITY_ACTION reaches the card's receiver,
        // whose refetch should fill the list with eight matches once the services run.
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CardScreenHost.idle();
        RecyclerView matches = card.findViewById(R.id.cricket_match_list);
        CardScreenHost.await(() -> {
            runServices();
            return matches.getAdapter().getItemCount() == 8;
        });
    }

    @Test
    public void matchTapAndButtonsOpenThePages() {
        NewCricketCardView card = enterCardScreen();
        RecyclerView matches = showMatches(card);
        // Tapping the first match must open StockWebActivity with the pair as title and the match
        // page URL.
        matches.getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("IND vs AUS", page.getStringExtra("title"));
        assertEquals("https://www.sportskeeda.com/live-cricket-score/ind-vs-aus-1?key1=micricket", page.getStringExtra("url"));
        // Starting that activity with the same intent checks that it puts the title extra into its
        // title view.
        TextView title = Robolectric.buildActivity(StockWebActivity.class, page).setup().get().findViewById(R.id.title);
        assertEquals("IND vs AUS", title.getText().toString());

        // The fixtures and news buttons each open StockWebActivity with a fixed schedule or news
        // URL.
        card.findViewById(R.id.btn_cricket_fixtures).performClick();
        assertEquals("https://www.sportskeeda.com/cricket/schedule?key1=micricket",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        card.findViewById(R.id.btn_cricket_news).performClick();
        assertEquals("https://m.sportskeeda.com/cricket?key1=micricket",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void settingsListTournamentsAndTheChosenOneIsFetched() {
        showMatches(enterCardScreen());
        ActivityController<CricketSettingActivity> settings = Robolectric.buildActivity(CricketSettingActivity.class).setup();
        RecyclerView list = settings.get().findViewById(R.id.lv_tournament_list);
        // The settings screen fetches three tournaments through the service before the list is
        // checked.
        CardScreenHost.await(() -> {
            runServices();
            return list.getChildCount() == 3;
        });
        assertEquals("Indian Premier League", text(list.getChildAt(1), R.id.tv_tournament_name));
        // A list the card's background fetch brings while the screen is open shows too.
        TournamentDataManager.getInstance(mContext).onTournamentListFetched(
                CricketUtils.parseAndGetTournamentList("{\"tournaments\":[{\"tournamentSlug\":\"wc\",\"tournamentName\":\"World Cup\"},"
                        + "{\"tournamentSlug\":\"ipl\",\"tournamentName\":\"Indian Premier League\"}]}"));
        // A list delivered to TournamentDataManager while the screen is open must replace the
        // rows, here leaving two.
        CardScreenHost.await(() -> list.getChildCount() == 2);
        assertEquals("Indian Premier League", text(list.getChildAt(1), R.id.tv_tournament_name));
        list.getChildAt(1).performClick();
        settings.pause();

        // After the row click and pause, the next started service must request "ipl" with
        // clear_cache set.
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("ipl", fetch.getStringExtra("tournament"));
        assertTrue(fetch.getBooleanExtra("clear_cache", false));
        CardScreenHost.await(() -> {
            runServices();
            return "ipl".equals(Preference.getString(mContext, "key_fav_series", ""));
        });
        // Once "ipl" is saved as the favourite series, the cached list holds that tournament's
        // five matches.
        List<Match> shown = CricketUtils.parseAndGetMatchList(Preference.getString(mContext, "cricket_match_list", ""));
        assertEquals(5, shown.size());
        assertEquals("Indian Premier League", shown.get(0).getEvent());
        settings.stop().destroy();
    }

    @Test
    public void serviceAnswersBothRequestsWithTheReceiverCodes() {
        int[] codes = new int[2];
        Bundle[] data = new Bundle[1];
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The first result goes to codes[0] and every later one to codes[1]; data[0]
                // always holds the latest bundle.
                codes[codes[0] == 0 ? 0 : 1] = resultCode;
                data[0] = resultData;
            }
        };
        CricketIntentService.startServiceToFetchTournamentList(mContext, receiver);
        CardScreenHost.await(() -> {
            runServices();
            return codes[0] != 0;
        });
        assertEquals(200, codes[0]);
        // The tournament-list reply carries 200 and three parcelables under "list".
        assertEquals(3, data[0].getParcelableArrayList("list").size());

        // With sDown set, the match-list request must come back with code 599 and a null bundle.
        StubServer.sDown = true;
        CricketIntentService.startServiceToFetchMatchList(mContext, "wc", false, receiver);
        CardScreenHost.await(() -> {
            runServices();
            return codes[1] != 0;
        });
        assertEquals(599, codes[1]);
        assertNull(data[0]);
    }

    @Test
    public void undecryptableOrUnparsableDataCountsAsNoList() {
        // Text that is not JSON gives null rather than an empty list.
        assertNull(CricketUtils.parseAndGetMatchList("not json"));
        // A payload that does not decrypt gives null from parseData.
        assertNull(new com.mi.android.dratalin.assistant.cards.cricket.bean.DecryptResponse("1", "bm90IGNpcGhlcg==").parseData());
        String time = "1700000000000";
        // Encrypting with CricketRoutes.encrypt and decrypting with DecryptResponse, given the
        // same time value, must return the original JSON unchanged.
        String plain = new com.mi.android.dratalin.assistant.cards.cricket.bean.DecryptResponse(time,
                server.CricketRoutes.encrypt("{\"matches\":[]}", time)).parseData();
        assertEquals("{\"matches\":[]}", plain);
    }
}
