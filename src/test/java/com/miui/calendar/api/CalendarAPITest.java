/*
 * Robolectric tests run CalendarAPI's loaders against a real CalendarProvider registered with
 * Robolectric. Events are inserted through the ContentResolver. An event's hasExtendedProperties
 * column carries a type code shifted left one bit, with the low bit set when an extended-property
 * row is also written. The loaders pick events by type and day range and turn them into typed
 * BaseEvent objects. Fixing the default time zone gives every day boundary and Julian day a known
 * value. adjustFlightEvent is driven through a fake request function that answers synchronously,
 * and encrypt() builds its encrypted reply.
 */
package com.miui.calendar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;


import com.android.providers.calendar.CalendarProvider;
import com.google.gson.Gson;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.event.schema.TrainEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.TimeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CalendarAPITest {
    private static final long HOUR = 3600000L;
    private TimeZone mZone;
    private Context mContext;
    private ContentResolver mResolver;
    private Calendar mDay;
    private long mCalendarId;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is saved here and restored in tearDown. All
        // local day boundaries below are computed in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Registering the provider under the calendar authority makes the CalendarContract URIs
        // used by both the test and CalendarAPI reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mDay = Calendar.getInstance();
        mDay.set(2024, Calendar.JANUARY, 1, 0, 0, 0);
        // Zeroing the milliseconds puts mDay exactly on local midnight, the start of the day the
        // loaders read.
        mDay.set(Calendar.MILLISECOND, 0);
        // A visible calendar that most events go into. Events in a calendar made with calendar(0)
        // are hidden from the loaders.
        mCalendarId = calendar(1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private long calendar(int visible) {
        ContentValues v = new ContentValues();
        v.put("account_name", "me@example.com");
        v.put("account_type", "com.example");
        v.put("visible", visible);
        // The new row's id is the last path segment of the URI that insert returns.
        return Long.parseLong(mResolver.insert(CalendarContract.Calendars.CONTENT_URI, v).getLastPathSegment());
    }

    private long event(long calendarId, String title, long start, long end, int allDay, int type,
                       String epName, String epValue) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendarId);
        v.put("title", title);
        v.put("dtstart", start);
        v.put("dtend", end);
        v.put("allDay", allDay);
        // Shift binds tighter than OR, so this is (type << 1) | flag. For example, type 3 with a
        // property gives 7, and type 0 with no property gives 0.
        v.put("hasExtendedProperties", type << 1 | (epName != null ? 1 : 0));
        long id = Long.parseLong(mResolver.insert(CalendarContract.Events.CONTENT_URI, v).getLastPathSegment());
        // The extended-property row is linked to the event through event_id and is written only
        // when a name is given.
        if (epName != null) {
            ContentValues ep = new ContentValues();
            ep.put("event_id", id);
            ep.put("name", epName);
            ep.put("value", epValue);
            mResolver.insert(CalendarContract.ExtendedProperties.CONTENT_URI, ep);
        }
        return id;
    }

    @Test
    public void loadAgendaEvent_returnsTheDaysVisiblePlainEvents() {
        long t = mDay.getTimeInMillis();
        event(mCalendarId, "Standup", t + 10 * HOUR, t + 11 * HOUR, 0, 0, null, null);
        // Late crosses local midnight and is still listed for this day. Tomorrow starts 34 hours
        // in, outside the range, and Hidden sits in an invisible calendar.
        event(mCalendarId, "Late", t + 23 * HOUR, t + 25 * HOUR, 0, 0, null, null);
        long utcMidnight = 1704067200000L; // 2024-01-01 00:00 UTC
        // The all-day event is stored at UTC midnight, and the loader still counts it for the
        // local day.
        event(mCalendarId, "Holiday off", utcMidnight, utcMidnight + 24 * HOUR, 1, 0, null, null);
        event(mCalendarId, "Tomorrow", t + 34 * HOUR, t + 35 * HOUR, 0, 0, null, null);
        event(calendar(0), "Hidden", t + 12 * HOUR, t + 13 * HOUR, 0, 0, null, null);
        // Type 7 with a birthday property goes to the birthday loader, not the agenda, so the
        // agenda stays at three titles.
        event(mCalendarId, "Ann", utcMidnight, utcMidnight + 24 * HOUR, 1, 7, "birthday", "{}");

        List<BaseEvent> agenda = CalendarAPI.loadAgendaEvent(mContext, mDay, 1);
        List<String> titles = new ArrayList<>();
        for (BaseEvent e : agenda) {
            assertEquals(1, e.eventType);
            titles.add(((AgendaEvent) e).title);
        }
        // The all-day event comes first, ahead of the timed events in start order.
        assertEquals("[Holiday off, Standup, Late]", titles.toString());
        assertTrue(((AgendaEvent) agenda.get(0)).isAllDay);

        List<BaseEvent> birthdays = CalendarAPI.loadBirthdayEvent(mContext, mDay, 1);
        assertEquals(1, birthdays.size());
        // Agenda events carry eventType 1, and birthday events carry eventType 2.
        assertEquals(2, birthdays.get(0).eventType);
        // the card reads these keys after the broadcast
        String json = new Gson().toJson(agenda);
        // Renaming these fields in the event classes would break this check, because Gson writes
        // the field names as the keys.
        assertTrue(json, json.contains("\"title\":\"Standup\"") && json.contains("\"isAllDay\":false")
                && json.contains("\"eventType\":1") && json.contains("\"endTimeMillis\""));

        Calendar empty = (Calendar) mDay.clone();
        empty.add(Calendar.DAY_OF_MONTH, 5);
        // A day five days on has no events, and the loader returns null, not an empty list.
        assertNull(CalendarAPI.loadAgendaEvent(mContext, empty, 1));
    }

    @Test
    public void billAndLoanLoaders_readTheirExtendedProperty() {
        long t = mDay.getTimeInMillis() + 9 * HOUR;
        event(mCalendarId, "Card", t, t + HOUR, 0, 3, "credit_info", "{\"bankName\":\"B\",\"amount\":\"10\"}");
        event(mCalendarId, "Power", t, t + HOUR, 0, 13, "electricity_bill_info", "{\"amount\":\"20\"}");
        event(mCalendarId, "Gas", t, t + HOUR, 0, 14, "gas_bill_info", "{\"amount\":\"30\"}");
        event(mCalendarId, "Loan", t, t + HOUR, 0, 16, "loan_info", "{\"amount\":\"40\"}");
        // Bad has loan type 16, but its property is not JSON and is dropped, so only Loan is
        // returned.
        event(mCalendarId, "Bad", t, t + HOUR, 0, 16, "loan_info", "not json");
        // NoEP has credit type 3 but no property row, so the credit loader returns only Card.
        event(mCalendarId, "NoEP", t, t + HOUR, 0, 3, null, null);

        assertEquals(1, CalendarAPI.loadCreditEvent(mContext, mDay, 1).size());
        assertEquals(1, CalendarAPI.loadElectricityBillEvent(mContext, mDay, 1).size());
        assertEquals(1, CalendarAPI.loadGasBillEvent(mContext, mDay, 1).size());
        List<BaseEvent> loans = CalendarAPI.loadLoanEvent(mContext, mDay, 1);
        assertEquals(1, loans.size());
        // Loan events come back with eventType 10, not their stored type 16.
        assertEquals(10, loans.get(0).eventType);
    }

    @Test
    public void tripLoaders_findTrainsAndFlights() {
        // The trip loaders work from the real current time, so these events are placed around now.
        long now = System.currentTimeMillis();
        event(mCalendarId, "Train", now + HOUR, now + 3 * HOUR, 0, 5, "train_info",
                "{\"train_num\":\"12951\",\"passenger\":\"A\",\"createTimeMillis\":" + now + "}");
        event(mCalendarId, "Flight", now + 2 * HOUR, now + 4 * HOUR, 0, 6, "flight_info",
                "{\"flight_num\":\"AI101\",\"createTimeMillis\":1000}");
        event(mCalendarId, "Gone", now - 3 * HOUR, now - 2 * HOUR, 0, 5, "train_info", "{}");

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The range from yesterday spans 3 days and takes in all three trips, including the Gone
        // train that has already left.
        List<BaseEvent> trips = CalendarAPI.loadTripEvent(mContext, yesterday, 3);
        assertEquals(3, trips.size());
        // The next trip is the train, which departs an hour from now and so comes before the
        // flight.
        assertEquals("12951", ((TrainEvent) CalendarAPI.loadNextTripEvent(mContext, 2)).trainNum);
        List<BaseEvent> booked = CalendarAPI.loadTripEventBookedToday(mContext, 2);
        // Only the train was booked today, because its createTimeMillis is now, while the flight's
        // is 1000. The booked entry has eventType 4.
        assertEquals(1, booked.size());
        assertEquals(4, booked.get(0).eventType);
    }

    @Test
    public void adjustFlightEvent_fillsTheEventFromTheMatchingFlight() throws Exception {
        // The row starts with no property. adjustFlightEvent writes flight_info for this id, as
        // the final assert checks.
        long id = event(mCalendarId, "Flight", 0, HOUR, 0, 6, null, null);
        FlightEvent flight = new FlightEvent();
        flight.id = id;
        flight.flightNum = "AI101";
        flight.depDate = "2024-01-01";
        flight.depAirport = "BOM";
        // Two legs share the flight number. The event's BOM departure airport selects the second
        // leg, so arrCity becomes Goa and the start time becomes 5000.
        String flights = "[{\"flight_num\":\"AI101\",\"dep_airport\":\"DEL\",\"dep_city\":\"Delhi\","
                + "\"arr_city\":\"Mumbai\",\"dep_time_millis\":1000,\"arr_time_millis\":2000},"
                + "{\"flight_num\":\"AI101\",\"dep_airport\":\"BOM\",\"dep_city\":\"Mumbai\","
                + "\"arr_city\":\"Goa\",\"dep_time_millis\":5000,\"arr_time_millis\":9000}]";
        final String[] url = new String[1];
        final BaseEvent[] result = new BaseEvent[1];
        // The fake request records the URL and answers at once, so result[0] is already set when
        // adjustFlightEvent returns.
        CalendarAPI.adjustFlightEvent(mContext, flight, (u, listener) -> {
            url[0] = u;
            try {
                listener.onResponse(new JSONObject().put("data", encrypt(flights)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, new CalendarAPI.OnAdjustFlightEventResponseListener() {
            public void onResponse(BaseEvent e) {
                result[0] = e;
            }

            public void onError(String errorMsg) {
            }
        });

        Uri uri = Uri.parse(url[0]);
        assertEquals("AI101", uri.getQueryParameter("fnum"));
        // The request carries the flight number as fnum and a sign parameter that must be 32
        // characters long.
        assertEquals(32, uri.getQueryParameter("sign").length());
        assertEquals("Goa", ((FlightEvent) result[0]).arrCity);
        assertEquals(5000, result[0].startTimeMillis);
        assertTrue(EPUtils.getEPJson(mContext, id, "flight_info").getString("value").contains("Goa"));
    }

    @Test
    public void adjustFlightEvent_reportsErrors() {
        final List<String> errors = new ArrayList<>();
        CalendarAPI.OnAdjustFlightEventResponseListener listener = new CalendarAPI.OnAdjustFlightEventResponseListener() {
            public void onResponse(BaseEvent e) {
            }

            public void onError(String errorMsg) {
                errors.add(errorMsg);
            }
        };
        // An AgendaEvent is rejected with "invalid flight event!", which becomes errors[0].
        CalendarAPI.adjustFlightEvent(mContext, new AgendaEvent(), (u, l) -> { }, listener);
        FlightEvent flight = new FlightEvent();
        CalendarAPI.adjustFlightEvent(mContext, flight, (u, l) -> {
            try {
                // A data field that does not decrypt and parse gives a message starting with
                // "parse error".
                l.onResponse(new JSONObject().put("data", "garbage"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, listener);
        assertEquals("invalid flight event!", errors.get(0));
        assertTrue(errors.get(1).startsWith("parse error"));
    }

    @Test
    public void adjustFlightEvent_reportsAFailedRequest() {
        final List<String> errors = new ArrayList<>();
        // A failed request passes its error text through to onError exactly once.
        CalendarAPI.adjustFlightEvent(mContext, new FlightEvent(), (u, l) -> l.onErrorResponse("timeout"),
                new CalendarAPI.OnAdjustFlightEventResponseListener() {
            public void onResponse(BaseEvent e) {
            }

            public void onError(String errorMsg) {
                errors.add(errorMsg);
            }
        });
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("timeout"));
    }

    @Test
    public void viewEventDetail_opensTheEventInTheCalendarApp() {
        AgendaEvent event = new AgendaEvent();
        event.id = 42;
        // The flags given are added to the view intent, which points at the event's URI in the
        // calendar app.
        CalendarAPI.viewEventDetail(mContext, event, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        assertEquals("content://com.android.calendar/events/42", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void getJulianDay_countsLocalDaysLikeTheInstancesTable() {
        assertEquals(2460311, TimeUtils.getJulianDay(mDay));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(mDay.getTimeInMillis());
        // The same instant read in UTC still falls on the previous day, because local midnight in
        // this zone is earlier than UTC midnight, so the Julian day is one less (2460310 instead
        // of 2460311).
        assertEquals(2460310, TimeUtils.getJulianDay(utc));
    }

    private static String encrypt(String s) throws Exception {
        // This produces the same format that the flight data is read in: AES in CBC mode with
        // PKCS5 padding, and the ciphertext Base64-encoded with the DEFAULT flags.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES"),
                new IvParameterSpec("0000000000000000".getBytes()));
        return Base64.encodeToString(cipher.doFinal(s.getBytes("UTF-8")), Base64.DEFAULT);
    }
}
