/*
 * Robolectric tests of the agenda card as hosted in AssistAdapter, fed by a real CalendarProvider
 * registered under the CalendarContract authority and by a StubServer serving today's holiday.
 * Each setUp moves the default time zone to one where it is about noon, clears the static receiver
 * and item singletons, inserts one visible calendar and registers the holiday; tearDown destroys
 * the adapter and restores the zone. Tests insert events through the resolver, host the card, then
 * poll the main looper until the card's rows, read as title and subtitle pairs, match. They also
 * check the intents that rows and buttons start, the permission dialog and the birthday switch on
 * the settings screen.
 */
package com.mi.android.dratalin.assistant.cards.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.adapter.AssistAdapter;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantItem;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantReceiver;
import com.mi.android.dratalin.assistant.cards.calendar.RequestPermissionDialogActivity;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.HolidayHelper;
import com.mi.android.dratalin.assistant.manager.CardManager;
import com.mi.android.dratalin.assistant.model.CardSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import server.HolidayRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgendaAssistantCardViewTest {
    /**
     * One hour in milliseconds; event times are offsets from mNow in these units.
     */
    private static final long HOUR = 3600000L;
    private TimeZone mZone;
    private Application mApp;
    private ContentResolver mResolver;
    private StubServer mServer;
    private AssistAdapter mAdapter;
    /**
     * Wall-clock time taken once in setUp; every event is placed relative to it.
     */
    private long mNow;
    /**
     * Row id of the calendar inserted in setUp, parsed from the last path segment of the returned
     * URI; each event is filed under it.
     */
    private long mCalendarId;

    @Before
    public void setUp() throws Exception {
        mZone = TimeZone.getDefault();
        // a zone where it is about noon now, so the test's events all fall on today
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % (24 * 60));
        // Whole hours from the current UTC minute to 12:00, clamped to -11..+12. At 03:00 UTC
        // (minute 180) it is +9, giving local noon; at 23:59 UTC it rounds to -12 and is clamped
        // to -11, giving 12:59 local. Events from three hours before to five hours after now
        // therefore stay within today.
        int offset = Math.max(-11, Math.min(12, Math.round((12 * 60 - utcMinutes) / 60f)));
        // %+03d always writes a sign and at least two digits, so 9 becomes GMT+09:00 and -11
        // becomes GMT-11:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
        // Both singletons are static, so without this each test would start with the previous
        // test's receiver and item.
        AgendaAssistantReceiver.sInstance = null;
        Field item = AgendaAssistantItem.class.getDeclaredField("mAgendaAssistItem");
        item.setAccessible(true);
        item.set(null, null);
        // Registers the real CalendarProvider under CalendarContract.AUTHORITY, so that resolver
        // calls on calendar URIs reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mServer = StubServer.start();
        mNow = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("account_name", "me@example.com");
        v.put("account_type", "com.example");
        v.put("visible", 1);
        mCalendarId = Long.parseLong(mResolver.insert(CalendarContract.Calendars.CONTENT_URI, v).getLastPathSegment());
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(mNow);
        // Today's holiday on the server; it is the row that shows even without calendar
        // permission.
        HolidayRoutes.add("", today, 901, "Test Day", "A day off", "holiday_test.png");
    }

    @After
    public void tearDown() {
        // Only host() sets the adapter, so tests that never host the card, such as bookList, skip
        // onDestroy.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        mServer.stop();
        // TimeZone.setDefault is JVM-wide, so the zone chosen in setUp is undone here.
        TimeZone.setDefault(mZone);
    }

    private long event(String title, long start, long end, boolean allDay, int type, String location) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", mCalendarId);
        v.put("title", title);
        v.put("eventLocation", location);
        v.put("dtstart", start);
        v.put("dtend", end);
        v.put("allDay", allDay ? 1 : 0);
        // Type 0 stores 0; any other type is shifted left one bit with the low bit set, so the
        // type 7 used for birthdays below stores 15.
        v.put("hasExtendedProperties", type << 1 | (type != 0 ? 1 : 0));
        long id = Long.parseLong(mResolver.insert(CalendarContract.Events.CONTENT_URI, v).getLastPathSegment());
        // Such events also get an extended property row named birthday that points at the new
        // event id.
        if (type != 0) {
            ContentValues ep = new ContentValues();
            ep.put("event_id", id);
            ep.put("name", "birthday");
            ep.put("value", "{}");
            mResolver.insert(CalendarContract.ExtendedProperties.CONTENT_URI, ep);
        }
        return id;
    }

    private long utcMidnightToday() {
        // CalendarContract requires all-day events to start at UTC midnight, so the all-day
        // fixtures and the holiday link's millis use this value.
        return HolidayHelper.getMindNightTimeInMillis("UTC");
    }

    /** Hosts the agenda card as the card screen does: in the assistant's list adapter. */
    private AgendaAssistantCardView host() {
        // Builds a real RecyclerView in a blank activity, with the agenda card as the adapter's
        // only item.
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new AssistAdapter(activity);
        list.setAdapter(mAdapter);
        activity.setContentView(list);
        mAdapter.setData(new ArrayList<>(Arrays.asList(new CardSource.Build()
                .id(CardManager.Key.AGENDA_ASSISTANT.ordinal())
                .layoutResId(R.layout.ms_card_calendar)
                .prefKey("key_agenda_assistant")
                .name(R.string.ms_agenda_assistant)
                .viewClass(AgendaAssistantCardView.class)
                .headerClickEnable(true)
                .defaultShowMenu(false)
                .build())));
        // A RecyclerView creates and binds its children only during layout, so measuring and
        // laying out at a fixed 1080 by 1920 px makes the card view exist as child 0 before
        // onEnter starts its loading.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        mAdapter.onEnter();
        return (AgendaAssistantCardView) list.getChildAt(0);
    }

    private static List<String> rows(AgendaAssistantCardView card) {
        // Each entry reads title, a slash and then subtitle, in the child order of the card's
        // list.
        ViewGroup listView = card.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds of 20 ms, about 10 s, idling the main looper each round; the
        // final assert turns a timeout into an assertion failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk the
        // started activities in order.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void card_listsTodaysRemainingEventsHolidaysAndBirthdays_andRefreshesOnChange() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Done ended two hours ago and must not appear. Review starts half an hour from now and
        // Lunch an hour from now, so Review comes first even though it was inserted later.
        event("Done", mNow - 3 * HOUR, mNow - 2 * HOUR, false, 0, null);
        event("Lunch", mNow + HOUR, mNow + 2 * HOUR, false, 0, null);
        event("Review", mNow + HOUR / 2, mNow + 3 * HOUR, false, 0, "Room 4");
        // The all-day fixtures span the UTC day from midnight; type 7 makes Ann the birthday that
        // the settings switch test hides.
        event("Off day", utcMidnightToday(), utcMidnightToday() + 24 * HOUR, true, 0, null);
        event("Ann", utcMidnightToday(), utcMidnightToday() + 24 * HOUR, true, 7, null);
        AgendaAssistantCardView card = host();
        waitFor(() -> rows(card).size() == 5);
        List<String> rows = rows(card);
        // Review's subtitle ends with its location after a spaced bar. The three all-day rows
        // follow the timed ones in this order: plain all-day event, holiday, birthday.
        assertTrue(rows.get(0), rows.get(0).startsWith("Review / ") && rows.get(0).endsWith("  |  Room 4"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Lunch / "));
        assertEquals(Arrays.asList("Off day / All day", "Test Day / A day off", "Ann / All day"), rows.subList(2, 5));
        // every answered query, the holiday one too, lets go of its callback
        Field callbacks = AgendaAssistantReceiver.class.getDeclaredField("mIDataCallBackHashMap");
        callbacks.setAccessible(true);
        assertTrue(((Map<?, ?>) callbacks.get(AgendaAssistantReceiver.sInstance)).isEmpty());

        // Inserting an event after the card has loaded is enough to refresh it. Call, four hours
        // ahead, lands after the two timed rows and before the all-day ones, at index 2.
        event("Call", mNow + 4 * HOUR, mNow + 5 * HOUR, false, 0, null);
        waitFor(() -> rows(card).size() == 6);
        assertTrue(rows(card).get(2).startsWith("Call / "));
    }

    @Test
    public void bookList_newAdapterWithFewerItemsDropsTheRest() {
        // Swapping in a one-item adapter after a three-item one must leave a single child, with no
        // stale rows from the first adapter.
        AgendaBookListView list = new AgendaBookListView(mApp);
        list.setAdapter(new ArrayAdapter<>(mApp, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setAdapter(new ArrayAdapter<>(mApp, android.R.layout.simple_list_item_1, Arrays.asList("d")));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void card_showsAnEditedEventsNewTitle() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        long id = event("Lunch", mNow + HOUR, mNow + 2 * HOUR, false, 0, null);
        AgendaAssistantCardView card = host();
        // Two rows: Lunch and the holiday. An update through the resolver alone must reach the
        // card.
        waitFor(() -> rows(card).size() == 2);
        ContentValues v = new ContentValues();
        v.put("title", "Team lunch");
        mResolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), v, null, null);
        waitFor(() -> rows(card).get(0).startsWith("Team lunch / "));
    }

    @Test
    public void buttonsAndRows_openTheCalendarApp() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        long id = event("Lunch", mNow + HOUR, mNow + 2 * HOUR, false, 0, null);
        AgendaAssistantCardView card = host();
        waitFor(() -> rows(card).size() == 2);
        ViewGroup container = card.findViewById(R.id.listview_container);
        // The more button opens the calendar's time view; the add button opens the insert screen
        // for events.
        container.findViewById(R.id.more).performClick();
        Intent agenda = nextStarted();
        assertEquals(Intent.ACTION_VIEW, agenda.getAction());
        assertTrue(agenda.getDataString().startsWith("content://com.android.calendar/time/"));
        Thread.sleep(600);
        container.findViewById(R.id.add).performClick();
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());

        ViewGroup listView = card.findViewById(R.id.listview);
        // Row 0 opens the event by its id. Row 1, the holiday, opens the holiday detail activity
        // with the name URL-encoded (a space as %20), today's UTC midnight in millis and the
        // card's class name as source.
        listView.getChildAt(0).performClick();
        assertEquals("content://com.android.calendar/events/" + id, nextStarted().getDataString());
        listView.getChildAt(1).performClick();
        Intent holiday = nextStarted();
        assertEquals("com.miui.calendar.holiday.HolidayDetailActivity", holiday.getComponent().getClassName());
        assertEquals("http://app.example/holiday/detail?name=Test%20Day&millis=" + utcMidnightToday()
                + "&from=AgendaAssistantCardView", holiday.getDataString());
    }

    @Test
    public void permissionScreen_asksReadCalendarAndReportsBack() throws Exception {
        event("Lunch", mNow + HOUR, mNow + 2 * HOUR, false, 0, null);
        AgendaAssistantCardView card = host();
        // without the permission only the holiday shows
        waitFor(() -> rows(card).size() == 1);
        // Without the permission, the more button starts the permission dialog instead of the
        // calendar.
        card.findViewById(R.id.listview_container).findViewById(R.id.more).performClick();
        Intent ask = nextStarted();
        assertEquals(RequestPermissionDialogActivity.class.getName(), ask.getComponent().getClassName());
        RequestPermissionDialogActivity dialog = Robolectric.buildActivity(RequestPermissionDialogActivity.class, ask)
                .create().get();
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);

        // Grants first, then gives the dialog the result under the request code it used. The
        // dialog finishes, the card reloads to Lunch plus the holiday, and the calendar time view
        // that the more button asked for is started last.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        int code = shadowOf(dialog).getLastRequestedPermission().requestCode;
        dialog.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(dialog.isFinishing());
        waitFor(() -> rows(card).size() == 2);
        assertTrue(rows(card).get(0).startsWith("Lunch / "));
        assertTrue(nextStarted().getDataString().startsWith("content://com.android.calendar/time/"));
    }

    @Test
    public void settingsBirthdaySwitch_hidesAndShowsBirthdays() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR);
        event("Ann", utcMidnightToday(), utcMidnightToday() + 24 * HOUR, true, 7, null);
        AgendaAssistantCardView card = host();
        waitFor(() -> rows(card).contains("Ann / All day"));

        AgendaSettingActivity settings = Robolectric.setupActivity(AgendaSettingActivity.class);
        // The birthday row toggles: the first click hides Ann and the second shows her again, each
        // change reaching the card that is already hosted.
        settings.findViewById(R.id.rl_birthday_remind).performClick();
        waitFor(() -> !rows(card).contains("Ann / All day"));
        settings.findViewById(R.id.rl_birthday_remind).performClick();
        waitFor(() -> rows(card).contains("Ann / All day"));

        // The account row opens the system sync settings.
        settings.findViewById(R.id.calendar_account).performClick();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, nextStarted().getAction());
    }
}
