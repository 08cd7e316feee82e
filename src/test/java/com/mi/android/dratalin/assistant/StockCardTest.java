/*
 * Robolectric tests that drive the stock card, the stock home list, the search screen and the
 * stock web page against a StubServer that each test starts and stops. Before and after every
 * test, the remote config is reset through CardScreenHost and the StockDataManager singleton is
 * cleared by reflection, so each test's first manager() call creates a new manager with this
 * test's application. Stocks are seeded by fetching quotes from the server and saving them through
 * the manager. The screens are then checked by walking their view trees for texts and by reading
 * started intents, stored preferences and toasts. Background work is waited on through
 * CardScreenHost.await and CardScreenHost.idle, or by idling the main looper for set spans of
 * time.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.data.StockRequest;
import com.mi.android.dratalin.assistant.stock.home.HomeActivity;
import com.mi.android.dratalin.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.dratalin.assistant.stock.search.SearchActivity;
import com.mi.android.dratalin.assistant.stock.view.StockCardView;
import com.mi.android.dratalin.assistant.stock.widget.StockChangeTextView;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The stock card, its list settings, search and web page against the quote server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h2400dp")
public class StockCardTest {
    /**
     * Three ticker ids in the order they are saved. The row tests rely on that order: the first
     * row's click must carry the first id and the second row's click the second.
     */
    private static final String IDS = "913256135,913243251,913255598";
    private Context mContext;
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private StubServer mServer;

    /**
     * Clears what earlier tests left before the server starts: remote config first, then the
     * manager singleton, so nothing a previous test cached reaches this test's first manager()
     * call.
     */
    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        CardScreenHost.resetRemoteConfig();
        resetManager();
        mServer = StubServer.start();
    }

    /** The manager outlives the test's application: each test starts and ends afresh. */
    private static void resetManager() throws Exception {
        // The field is static, so set takes a null receiver. The second null is the new value,
        // which makes the next getInstance build a new manager.
        Field f = StockDataManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Stops the server, then undoes the remote config and clears the manager again, so a later
     * test class that does not run this setUp does not inherit this test's manager.
     */
    @After
    public void tearDown() throws Exception {
        mServer.stop();
        CardScreenHost.leaveRemoteConfig();
        resetManager();
    }

    /**
     * After resetManager, the first call here creates the manager anew with the test's
     * application.
     */
    private StockDataManager manager() {
        return StockDataManager.getInstance(mContext);
    }

    /** Saves quotes for the given ids as the settings screens do. */
    private void saveStocks(String ids) {
        // quoteSync's result goes straight into saveSortedData, so the quotes are fetched on the
        // calling thread before being stored. The idle that follows lets work the save queued run
        // before the caller reads the stocks back.
        manager().saveSortedData(new StockRequest(mContext).quoteSync(ids));
        CardScreenHost.idle();
    }

    /**
     * Walks the tree depth first and collects, in layout order, the text of every TextView with
     * the given id whose own visibility is VISIBLE. A parent's visibility is not checked, so a
     * visible TextView inside a GONE group still counts, and views that carry the id but are not
     * TextViews are skipped.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /**
     * Offline is modelled as no active network at all rather than as a disconnected one. The
     * CONNECTIVITY_ACTION broadcast that follows lets registered receivers see the change.
     */
    private static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void cardShowsRecommendedQuotesFirstThenRefreshesOnEnter() {
        // Switches off six other cards, so the stock card is left to supply the name, change-rate
        // and price texts that the assertions count across the whole card list.
        for (String key : new String[]{"key_shortcuts", "key_note", "key_ola_trip", "key_utilities", "key_cricket_match", "key_newsflow"}) {
            CardStatusUtils.setCardStatus(mContext, key, false);
        }
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        CardScreenHost host = controller.get();
        // A false screen broadcast is what this test uses as entering the screen. With no stocks
        // saved yet, the card shows two recommended quotes, and the stock_first_init flag, read
        // with a default of true, ends up stored as false.
        host.sendScreenBroadcast(false);
        RecyclerView list = host.mHolder.findViewById(R.id.card_list);
        CardScreenHost.await(() -> texts(list, R.id.name).size() == 2);
        assertEquals("[Apple Inc, Microsoft Corp]", texts(list, R.id.name).toString());
        assertEquals("[-0.63%, 0.94%]", texts(list, R.id.change_rate).toString());
        assertFalse(StockPrefs.getBoolean(mContext, "stock_first_init", true));

        // Later enters refresh the quotes of the saved stocks.
        List<StockInfo> stale = manager().getStocks();
        // Overwrites the first stock's close price with a value no quote carries, so its
        // disappearance proves that a new quote replaced the stored one.
        stale.get(0).close = "1.00";
        manager().saveStockList(stale);
        // Leaves the screen, lets SystemClock.sleep put 3.1 s of clock time before the next enter,
        // then enters again. The await needs the fresh price 189.50 to show and the planted 1.00
        // to be gone.
        host.sendScreenBroadcast(true);
        SystemClock.sleep(3100);
        host.sendScreenBroadcast(false);
        CardScreenHost.await(() -> texts(list, R.id.price).contains("189.50") && !texts(list, R.id.price).contains("1.00"));
        // Leaves the screen once more before the activity is torn down, so the card goes through
        // the same leave as in normal use.
        host.sendScreenBroadcast(true);
        controller.pause().stop().destroy();
    }

    @Test
    public void rowOpensTheBrokerAppOrElseTheWebPage() {
        saveStocks(IDS);
        // The card is inflated with no parent and filled directly with the saved stocks, so row
        // clicks can be checked without a host activity.
        StockCardView card = (StockCardView) android.view.LayoutInflater.from(mContext).inflate(R.layout.ms_card_stock_view, null);
        card.refreshView(manager().getStocks());
        ViewGroup rows = card.findViewById(R.id.list_view);
        // With no broker package installed, the first row's click starts StockWebActivity with a
        // url extra that carries the first ticker id.
        rows.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // second click's intent.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StockWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.webull.com/mi/ticker/913256135?theme=2&color=2&hl=en", web.getStringExtra("url"));

        // Installing a package under the broker's package name makes the second row's click start
        // a view of the broker's deep link for the second ticker id instead of the web page.
        PackageInfo broker = new PackageInfo();
        broker.packageName = "org.dayup.stocks";
        shadowOf(mContext.getPackageManager()).installPackage(broker);
        rows.getChildAt(1).performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("webull://third/tickerdetail?tickerId=913243251&source=xiaomi", app.getDataString());
    }

    @Test
    public void homeReordersDeletesAddsAndSetsSchemas() {
        saveStocks(IDS);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ListView list = home.findViewById(R.id.stock_list);
        CardScreenHost.idle();
        // All three saved stocks appear as rows; the tall screen in the class's qualifiers leaves
        // room for every row to be laid out as a child.
        assertEquals(3, list.getChildCount());

        // Drag the first row below the second.
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        // The drag starts on the first row's handle at (5, 5). The move and the release go to the
        // list 5 px below the second row's top, which drops the first row after the second, so the
        // first two stocks swap places in storage.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View second = list.getChildAt(1);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, second.getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, second.getTop() + 5, 0));
        CardScreenHost.idle();
        assertEquals("MSFT", manager().getStocks().get(0).getTickerSymbol());
        assertEquals("AAPL", manager().getStocks().get(1).getTickerSymbol());

        // Row 2 is the third, unmoved stock; deleting it leaves two saved.
        list.getChildAt(2).findViewById(R.id.delete).performClick();
        CardScreenHost.idle();
        assertEquals(2, manager().getStocks().size());

        // With fewer than eight stocks, the add button opens the search screen rather than showing
        // the max-count toast checked in homeAddStopsAtEightStocks.
        home.findViewById(R.id.add).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Choice index 1 in the colour dialog is stored as schema 1, and the description under the
        // button switches to the red-up, blue-down text.
        home.findViewById(R.id.color_schema).performClick();
        pickSecondChoice();
        assertEquals(1, StockPrefs.getColorSchema(mContext));
        assertEquals(mContext.getString(R.string.ms_red_grow_blue_dowm),
                ((TextView) home.findViewById(R.id.color_schema_des)).getText().toString());

        // Title schema 1 puts the ticker symbol in each row's name field, so the first row now
        // reads the first stock's symbol.
        home.findViewById(R.id.title_schema).performClick();
        pickSecondChoice();
        assertEquals(1, StockPrefs.getTitleSchema(mContext));
        assertEquals("MSFT", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        controller.pause().stop().destroy();
    }

    /**
     * Idles so that the latest dialog is shown, clicks entry 1 of its first list (the second
     * choice, stored as value 1), then idles again so that the choice is stored and shown before
     * the caller asserts.
     */
    private static void pickSecondChoice() {
        CardScreenHost.idle();
        firstListView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(1).performClick();
        CardScreenHost.idle();
    }

    /**
     * Preorder search that returns the first ListView found, or null if the tree has none;
     * pickSecondChoice uses the result without a null check.
     */
    private static ListView firstListView(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = firstListView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeAddStopsAtEightStocks() {
        // Eight saved stocks, so the add button shows the max-count toast instead of starting the
        // search screen.
        saveStocks("913256135,913243251,913255598,913254235,913257561,913323997,913256409,913303928");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.add).performClick();
        assertEquals(mContext.getString(R.string.ms_stock_toast_add_max_count), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void searchFindsTypedTextAfterAPauseAndAddsOrRemoves() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        CustomActionBar bar = search.findViewById(R.id.action_bar);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Two edits in a row. The search waits for a pause in typing: after 400 ms of looper time
        // nothing has been searched, and only once 500 ms have passed do the results for the last
        // text, bank, arrive.
        bar.getEditText().setText("ban");
        bar.getEditText().setText("bank");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, results.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        CardScreenHost.await(() -> results.getAdapter().getItemCount() == 2 && results.getChildCount() == 2);
        assertEquals("[HDFC Bank Ltd, ICICI Bank Ltd]", texts(results, R.id.name).toString());

        // The add button toggles: its first click saves the stock with its quoted close, and a
        // second click on the same row removes it again.
        results.getChildAt(0).findViewById(R.id.add).performClick();
        CardScreenHost.await(() -> manager().getStocks().size() == 1);
        assertEquals("HDB", manager().getStocks().get(0).getTickerSymbol());
        assertEquals("58.90", manager().getStocks().get(0).getClose());
        results.getChildAt(0).findViewById(R.id.add).performClick();
        CardScreenHost.idle();
        assertTrue(manager().getStocks().isEmpty());

        // A query with no match shows the search tip with the empty-result text instead of rows.
        bar.getEditText().setText("zzz");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView tip = search.findViewById(R.id.search_tip);
        CardScreenHost.await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(mContext.getString(R.string.ms_stock_search_empty), tip.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void searchHighlightsTheTypedTextInNames() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        ((CustomActionBar) search.findViewById(R.id.action_bar)).getEditText().setText("com");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CardScreenHost.await(() -> results.getChildCount() == 1);
        Spanned name = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("com", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void searchAddsTheStockEvenWhenItsQuoteFails() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        ((CustomActionBar) search.findViewById(R.id.action_bar)).getEditText().setText("bank");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CardScreenHost.await(() -> results.getChildCount() == 2);
        // sDown is a static field on StubServer, so it is reset in finally; otherwise a failing
        // await would leave the server down for the tests that follow.
        StubServer.sDown = true;
        try {
            results.getChildAt(0).findViewById(R.id.add).performClick();
            CardScreenHost.await(() -> manager().getStocks().size() == 1);
        } finally {
            StubServer.sDown = false;
        }
        // The stock is saved even though its quote request failed.
        assertEquals("HDB", manager().getStocks().get(0).getTickerSymbol());
        controller.pause().stop().destroy();
    }

    @Test
    public void webPageLoadsShowsRetryOfflineAndReloadsWhenOnline() {
        // First run is online: the url extra is loaded unchanged and the title is set.
        String url = "https://m.webull.com/mi/ticker/913256135?theme=2&color=2&hl=en";
        Intent intent = new Intent(mContext, StockWebActivity.class).putExtra("url", url);
        ActivityController<StockWebActivity> controller = Robolectric.buildActivity(StockWebActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(mContext.getString(R.string.ms_webull_title), ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        controller.pause().stop().destroy();

        // Second run starts offline: the WebView stays GONE while the loading view and its retry
        // button show. Going online and idling then loads the url and shows the WebView.
        setOnline(mContext, false);
        controller = Robolectric.buildActivity(StockWebActivity.class, intent).setup();
        StockWebActivity page = controller.get();
        web = page.findViewById(R.id.webview);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        assertNotNull(page.findViewById(R.id.button));
        setOnline(mContext, true);
        // Runs the main-looper work that the connectivity broadcast queued, before the checks.
        CardScreenHost.idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void changeColoursFollowTheColourSchema() {
        // The int argument is 1 or 0 and the boolean matches the sign of the text. (+1, 1, true)
        // and (-1, 0, false) both give the red resource colour while (+1, 0, true) does not,
        // matching schema 1 painting rises red and schema 0 painting falls red.
        StockChangeTextView view = new StockChangeTextView(mContext, null, 0);
        int red = mContext.getResources().getColor(R.color.ms_stock_change_color_schema_red);
        view.setText("+1", 1, true);
        assertEquals(red, view.getCurrentTextColor());
        view.setText("-1", 0, false);
        assertEquals(red, view.getCurrentTextColor());
        view.setText("+1", 0, true);
        assertTrue(red != view.getCurrentTextColor());
    }
}
