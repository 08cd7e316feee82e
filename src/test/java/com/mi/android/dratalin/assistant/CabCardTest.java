/*
 * Robolectric tests that drive the cab card and its activities end to end against a StubServer
 * started for each test, with location permissions granted and a fixed device location from
 * here(). setUp and tearDown reset remote config through CardScreenHost and clear static
 * singletons, so no state carries over between tests. The card tests open CardScreenHost with the
 * other cards off, wait for the OlaCardView, feed it locations and check fares, throttling and
 * booking links. The rest build the settings, place, sign-in, address and search activities
 * directly and check what they write to CabPreference. Fares, tokens and lists arrive
 * asynchronously, so the tests wait through CardScreenHost.await and idle.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.cards.ola.OlaCardView;
import com.mi.android.dratalin.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.CabSettingActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.PlaceActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.SearchAddressActivity;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.cards.ola.receiver.CabReceiver;
import com.mi.android.dratalin.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.GeoLocationManager;
import com.mi.android.dratalin.assistant.util.LocationUtil;
import com.mi.android.dratalin.assistant.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

/** The cab card, its settings, sign-in, favourites and place search, with a device location set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h2400dp")
public class CabCardTest {
    /**
     * The application context; every CabPreference read and write here goes through it.
     */
    private Context mContext;
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Paired with leaveRemoteConfig in tearDown.
        CardScreenHost.resetRemoteConfig();
        resetSingletons();
        // Granted before any activity starts, so the card's location requests are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mServer = StubServer.start();
    }

    /** Process-wide singletons outlive the test's application: each test starts and ends afresh. */
    private static void resetSingletons() throws Exception {
        // Nulling the cached static instances means no test starts with objects built for an
        // earlier test's application or server.
        reset(GeoLocationManager.class, "sInstance", null);
        reset(CabReceiver.class, "sInstance", null);
        reset(LocationReceiver.class, "mIsInvoking", false);
        // Zeroes the last-fare time so the ten-second throttle never suppresses a test's first
        // fare query.
        OlaCardView.setLastUpdatePriceTime(0);
    }

    private static void reset(Class<?> c, String name, Object value) throws Exception {
        // The null target in set works because every field named here is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        CardScreenHost.leaveRemoteConfig();
        // Reset again afterwards so objects created by this test do not reach other test classes.
        resetSingletons();
    }

    /**
     * true writes the home entries, and the address gets ", Bengaluru" added (the first card test
     * expects "Whitefield, Bengaluru"). false writes the school entries, which the card shows as
     * the office, with the name used as the address. Coordinates are stored as strings.
     */
    private void savePlace(boolean home, String name, String lat, String lng) {
        if (home) {
            CabPreference.savePickedWordHome(mContext, name);
            CabPreference.saveAddressHome(mContext, name + ", Bengaluru");
            CabPreference.saveHomeAddressLat(mContext, lat);
            CabPreference.saveHomeAddressLng(mContext, lng);
        } else {
            CabPreference.savePickedWordSchool(mContext, name);
            CabPreference.saveSchoolAddress(mContext, name);
            CabPreference.saveSchoolAddressLat(mContext, lat);
            CabPreference.saveSchoolAddressLng(mContext, lng);
        }
    }

    /**
     * A fixed network fix stamped with the current time. The search and directions tests below use
     * the same coordinates (12.9352, 77.6245).
     */
    private static Location here() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(12.9352);
        location.setLongitude(77.6245);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private OlaCardView enterCardScreen(ActivityController<CardScreenHost>[] out) {
        // Turning off the other cards keeps the list short, so the cab card gets a laid-out child
        // view that the loop below can find.
        for (String key : new String[]{"key_shortcuts", "key_note", "key_utilities", "key_stock", "key_cricket_match", "key_newsflow"}) {
            CardStatusUtils.setCardStatus(mContext, key, false);
        }
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        // Returned through the array because the caller also needs the controller to leave the
        // screen and destroy the activity.
        out[0] = controller;
        // Entering the screen sends false; each card test sends true before tearing down.
        controller.get().sendScreenBroadcast(false);
        RecyclerView list = controller.get().mHolder.findViewById(R.id.card_list);
        CardScreenHost.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof OlaCardView) {
                    return true;
                }
            }
            return false;
        });
        // This loop has no bound. It stops at the first card child, which the wait above has
        // already seen.
        for (int i = 0; ; i++) {
            if (list.getChildAt(i) instanceof OlaCardView) {
                return (OlaCardView) list.getChildAt(i);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardShowsFaresFromHereToHomeAndCompanyThenThrottles() {
        // Home is nearby and the office is in another city. The card then shows a fare for home
        // and "-" for the office.
        savePlace(true, "Whitefield", "12.9698", "77.7500");
        savePlace(false, "Connaught Place", "28.6315", "77.2167");
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<CardScreenHost>[] host = new ActivityController[1];
        OlaCardView card = enterCardScreen(host);
        // The device reports where it is once the card has asked.
        CardScreenHost.await(() -> {
            // The location is sent again on every poll because the card may only ask for it after
            // an earlier delivery.
            shadowOf(lm).simulateLocation(here());
            return text(card, R.id.price_home).startsWith("\u20B9") && "-".equals(text(card, R.id.price_company));
        });
        assertEquals("Whitefield, Bengaluru", text(card, R.id.target_home));
        // The fare reads as "₹low-high", for example "₹210-260". Both bounds are captured, and low
        // must be below high.
        Matcher fare = Pattern.compile("\u20B9(\\d+)-(\\d+)").matcher(text(card, R.id.price_home));
        assertTrue(fare.matches());
        assertTrue(Integer.parseInt(fare.group(1)) < Integer.parseInt(fare.group(2)));

        // Within 10 s of a loaded fare the card does not query again.
        assertNull(card.queryItemData());
        // 10001 ms ago is just past the 10 s window, so the card queries again.
        OlaCardView.setLastUpdatePriceTime(System.currentTimeMillis() - 10001);
        assertNotNull(card.queryItemData());

        // Taps book a ride: the web page without the cab app, the app's deep link with it.
        card.findViewById(R.id.card_end_home).performClick();
        String web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(web, web.startsWith("https://book.olacabs.com/?") && web.contains("drop_lat=12.9698"));
        PackageInfo ola = new PackageInfo();
        ola.packageName = "com.olacabs.customer";
        // Once the package is installed, card_start opens the app's deep link with the chosen
        // category and no drop point.
        shadowOf(mContext.getPackageManager()).installPackage(ola);
        card.findViewById(R.id.card_start).performClick();
        String app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(app, app.startsWith("olacabs://app/launch?") && app.contains("category=micro") && !app.contains("drop_lat"));
        host[0].get().sendScreenBroadcast(true);
        host[0].pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void afterHomeAndOfficeAreSetInSettingsTheCardShowsFaresFromHere() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<CardScreenHost>[] host = new ActivityController[1];
        OlaCardView card = enterCardScreen(host);
        // The screen is left before the places change, as when the user goes to settings.
        host[0].get().sendScreenBroadcast(true);
        // Cab settings save both places and reload the cards: the card is destroyed and created again.
        // A hash in the home's name doesn't cut the office off the card's query.
        savePlace(true, "Flat #4 & Co", "12.9698", "77.7500");
        savePlace(false, "MG Road", "12.9756", "77.6050");
        // The settings broadcast with the card's key, followed by re-entering the screen, makes
        // the cards reload with both places.
        Util.sendUpdateScreenBroadcastFromAddressSetting(host[0].get(), "key_ola_trip");
        host[0].get().sendScreenBroadcast(false);
        CardScreenHost.await(() -> {
            shadowOf(lm).simulateLocation(here());
            // Both fares must start with ₹ now that the office is also nearby.
            return text(card, R.id.price_home).startsWith("\u20B9") && text(card, R.id.price_company).startsWith("\u20B9");
        });
        card.findViewById(R.id.card_end_company).performClick();
        String web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        // The pickup "lat=12.9" (from here()) must be its own parameter, preceded by ? or &, so
        // drop_lat cannot match it; the drop is the office at 12.9756.
        assertTrue(web, Pattern.compile("[?&]lat=12\\.9").matcher(web).find() && web.contains("drop_lat=12.9756"));
        host[0].get().sendScreenBroadcast(true);
        host[0].pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardWithoutPlacesOffersThePlacePage() {
        ActivityController<CardScreenHost>[] host = new ActivityController[1];
        OlaCardView card = enterCardScreen(host);
        // With no places saved, the card shows its add button once it has loaded.
        CardScreenHost.await(() -> card.findViewById(R.id.add_home_company).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.add_home_company).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), intent.getComponent().getClassName());
        host[0].get().sendScreenBroadcast(true);
        host[0].pause().stop().destroy();

        // The page shows the places of the cab store and takes a picked one into it.
        CabPreference.savePickedWordSchool(mContext, "MG Road");
        ActivityController<PlaceActivity> place = Robolectric.buildActivity(PlaceActivity.class).setup();
        View company = place.get().findViewById(R.id.company_school);
        assertEquals("MG Road", text(company, R.id.place_setting_symbol));
        place.get().findViewById(R.id.home).performClick();
        ShadowActivity shadow = shadowOf(place.get());
        // The home row starts the picker for a result, with option_home.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("option_home", pick.getStringExtra("option"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(CabPreference.KEY_PICKED_WORD, "Home").putExtra(CabPreference.KEY_ADDRESS, "Koramangala"));
        // Resuming refreshes the rows from the store after the result has been received.
        place.resume();
        assertEquals("Home", text(place.get().findViewById(R.id.home), R.id.place_setting_symbol));
        assertEquals("Koramangala", CabPreference.getHomeAddress(mContext));
        // Next goes to a screen nothing declares: no crash.
        place.get().findViewById(R.id.btn_place_next).performClick();
        place.pause().stop().destroy();
    }

    @Test
    public void settingsChooseTheCategoryAndSetHomeThroughAddAddress() {
        ActivityController<CabSettingActivity> controller = Robolectric.buildActivity(CabSettingActivity.class).setup();
        CabSettingActivity settings = controller.get();
        CardScreenHost.idle();
        ListView types = settings.findViewById(R.id.trip_type_list);
        // Three trip types are listed; the second row stores "luxury_sedan".
        assertEquals(3, types.getChildCount());
        // One bar, with its title, and the settings right below it.
        View bar = settings.findViewById(R.id.action_bar);
        assertEquals("Ola trip", text(bar, R.id.title));
        int[] barAt = new int[2];
        int[] typesAt = new int[2];
        bar.getLocationInWindow(barAt);
        types.getLocationInWindow(typesAt);
        // The list's top equals the bar's bottom, which rules out both a gap and a second bar.
        assertEquals(barAt[1] + bar.getHeight(), typesAt[1]);
        types.getChildAt(1).performClick();
        assertEquals("luxury_sedan", CabPreference.getOlaCabType(mContext));

        settings.findViewById(R.id.place_home).performClick();
        ShadowActivity shadow = shadowOf(settings);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("option_home", started.intent.getStringExtra("option"));
        // The settings activity copies the returned label and address into the home entries.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(CabPreference.KEY_PICKED_WORD, "Home").putExtra(CabPreference.KEY_ADDRESS, "Koramangala, Bengaluru"));
        assertEquals("Home", CabPreference.getPickedWordHome(mContext));
        assertEquals("Koramangala, Bengaluru", CabPreference.getHomeAddress(mContext));
        controller.pause().stop().destroy();
    }

    /**
     * Signs in through the stub: Robolectric's WebView does not fetch pages, so the test reads the
     * authorize page over HTTP itself. It feeds the page's link to the activity's client, as a
     * real WebView would, then waits, because the token is stored asynchronously.
     */
    private String signIn() throws Exception {
        ActivityController<AuthorizeWebViewActivity> controller = Robolectric.buildActivity(AuthorizeWebViewActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        String page;
        // The WebView's part: load the authorize page and follow its link.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first href on the page is the link that is followed.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(controller.get().isFinishing());
        assertEquals(100, shadowOf(controller.get()).getResultCode());
        // The result intent reports success through access_token_status; an absent extra counts as
        // failure.
        assertTrue(shadowOf(controller.get()).getResultIntent().getBooleanExtra("access_token_status", false));
        CardScreenHost.await(() -> !android.text.TextUtils.isEmpty(CabPreference.getLoginToken(mContext)));
        return CabPreference.getLoginToken(mContext);
    }

    @Test
    public void signInStoresTheTokenAndFavouritesPickAnAddress() throws Exception {
        // The stored token carries the "Bearer " prefix.
        assertTrue(signIn().startsWith("Bearer "));
        Intent intent = new Intent(mContext, AddAddressActivity.class).putExtra("title", "Home").putExtra("option", "option_home");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.favorite_address_list);
        // The stub returns three favourites. Row 1 is "Work", whose coordinates 12.9698, 77.75 are
        // written to the home entries because option is option_home.
        CardScreenHost.await(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("Work", shadowOf(controller.get()).getResultIntent().getStringExtra(CabPreference.KEY_PICKED_WORD));
        assertEquals("12.9698", CabPreference.getHomeAddressLat(mContext));
        assertEquals("77.75", CabPreference.getHomeAddressLng(mContext));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDeniedSignInStoresNoToken() {
        ActivityController<AuthorizeWebViewActivity> controller = Robolectric.buildActivity(AuthorizeWebViewActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webview);
        // An error fragment in the redirect finishes the activity with status false and leaves the
        // token empty.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://assistant.example/#error=access_denied&state=1");
        assertTrue(controller.get().isFinishing());
        assertFalse(shadowOf(controller.get()).getResultIntent().getBooleanExtra("access_token_status", true));
        assertEquals("", CabPreference.getLoginToken(mContext));
    }

    @Test
    public void theLastFavouriteIsShown() throws Exception {
        signIn();
        Intent intent = new Intent(mContext, AddAddressActivity.class).putExtra("title", "Home").putExtra("option", "option_home");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.favorite_address_list);
        CardScreenHost.await(() -> list.getChildCount() == 3);
        // Row 2 is the last of the three favourites and must be visible.
        assertEquals(View.VISIBLE, list.getChildAt(2).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutSignInAPlaceCanBeSearchedInstead() {
        Intent intent = new Intent(mContext, AddAddressActivity.class).putExtra("title", "Office").putExtra("option", "option_school");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        CardScreenHost.idle();
        controller.get().findViewById(R.id.search_address_btn).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchAddressActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("option_school", search.getStringExtra("option"));
        // FLAG_ACTIVITY_FORWARD_RESULT hands the search's result to whoever started
        // AddAddressActivity, which finishes right away.
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedTokenIsClearedAndSignInOpens() {
        // The stub refuses this token, so the activity clears it and opens sign-in.
        CabPreference.saveLoginToken(mContext, "Bearer expired");
        Intent intent = new Intent(mContext, AddAddressActivity.class).putExtra("option", "option_school");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class, intent).setup();
        CardScreenHost.await(() -> "".equals(CabPreference.getLoginToken(mContext)));
        assertEquals(AuthorizeWebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void addressSearchSuggestsPlacesAndResolvesTheChosenOne() {
        Intent intent = new Intent(mContext, SearchAddressActivity.class).putExtra("option", "option_home");
        ActivityController<SearchAddressActivity> controller = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup();
        SearchAddressActivity search = controller.get();
        ((EditText) search.findViewById(R.id.search_box)).setText("kora");
        ListView list = search.findViewById(R.id.listview);
        CardScreenHost.await(() -> list.getChildCount() == 1);
        assertEquals("Koramangala", text(list.getChildAt(0), R.id.word));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The place id is returned at once; its coordinates are resolved later and land in the
        // home entries, hence the wait.
        assertEquals("ChIJ_koramangala", shadowOf(search).getResultIntent().getStringExtra(CabPreference.KEY_PLACE_ID));
        // The coordinates land in the cab store the card reads.
        CardScreenHost.await(() -> "12.9352".equals(CabPreference.getHomeAddressLat(mContext))
                && !android.text.TextUtils.isEmpty(CabPreference.getHomeAddressLng(mContext)));
        assertEquals("77.6245", CabPreference.getHomeAddressLng(mContext));
        controller.pause().stop().destroy();
    }

    @Test
    public void etaToAPlaceComesFromDirections() throws Exception {
        String[] eta = new String[1];
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // status defaults to 9 when absent, so a "0 " prefix shows that the extra really
                // was 0.
                eta[0] = intent.getIntExtra("status", 9) + " " + intent.getStringExtra("etaInfo");
            }
        }, new IntentFilter("com.mi.android.dratalin.assistant.getetalineinfo"));
        GeoLocationManager.getInstance(mContext).getEtaLineInfo(GeoLocationManager.GOOGLEMAP_PKGNAME,
                new String[]{"77.6245", "12.9352", "Whitefield", "77.7500", "12.9698", "driving", "home"});
        CardScreenHost.await(() -> eta[0] != null);
        assertTrue(eta[0], eta[0].startsWith("0 "));
        // substring(2) drops the "0 " status prefix before parsing the JSON.
        JSONObject info = new JSONObject(eta[0].substring(2));
        assertEquals("home", info.getString("type"));
        long meters = info.getJSONObject("route").getLong("distanceInMeter");
        // The road distance from the directions reply must fall between 14 and 22 km.
        assertTrue("meters " + meters, meters > 14000 && meters < 22000);
    }

    @Test
    public void broadcastCoordinatesAreShiftedOnlyInsideTheMappedArea() {
        double[] got = new double[2];
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = Double.parseDouble(intent.getStringExtra("latitude"));
                got[1] = Double.parseDouble(intent.getStringExtra("longitude"));
            }
        }, new IntentFilter("com.mi.android.dratalin.assistant.getcurrentlocation"));
        LocationUtil.sendLocation(mContext, here());
        CardScreenHost.idle();
        // Inside the area, each coordinate moves by more than 1e-5 but less than 0.01 degree.
        assertTrue(Math.abs(got[0] - 12.9352) > 1e-5 && Math.abs(got[0] - 12.9352) < 0.01);
        assertTrue(Math.abs(got[1] - 77.6245) > 1e-5 && Math.abs(got[1] - 77.6245) < 0.01);
        Location west = here();
        // Longitude 70.0 lies outside the area; the receiver then reads 0.0 for both values.
        west.setLongitude(70.0);
        LocationUtil.sendLocation(mContext, west);
        CardScreenHost.idle();
        assertEquals(0.0, got[0], 0);
        assertEquals(0.0, got[1], 0);
    }
}
