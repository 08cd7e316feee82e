/*
 * Tests HolidayRequest.getHolidaysForToday against a StubServer whose holiday answers are
 * registered through HolidayRoutes, and checks HolidayHelper's midnight computation. The fetch
 * helper starts a request, records each callback's JSON and the looper it ran on, and polls by
 * sleeping and idling the main looper until a new result appears. The recorded looper shows that
 * the answer arrives on the main thread. Setting StubServer.sDown shows that a second request on
 * the same day never reaches the server, while a first request with the server down gives null.
 */
package com.mi.android.dratalin.assistant.cards.calendar.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import server.HolidayRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HolidayRequestTest {
    private StubServer mServer;
    private Context mContext;
    /**
     * Both lists are filled by the same callback, so entry i of each belongs to the same answer.
     */
    private final List<String> mResults = new ArrayList<>();
    private final List<Looper> mLoopers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // sDown is static and the tests leave it on, so it is cleared before the next test's
        // server starts.
        StubServer.sDown = false;
        mServer.stop();
    }

    private String fetch() throws InterruptedException {
        int before = mResults.size();
        new HolidayRequest(mContext).getHolidaysForToday(json -> {
            mResults.add(json);
            mLoopers.add(Looper.myLooper());
        });
        // Up to 500 rounds of 20 ms, about 10 s, each idling the main looper so that a callback
        // posted there runs. If nothing arrives, get(before) throws IndexOutOfBoundsException,
        // whereas a null answer still counts as a result.
        for (int i = 0; i < 500 && mResults.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResults.get(before);
    }

    @Test
    public void todaysHolidays_comeOnTheMainThreadAndAreFetchedOnceADay() throws Exception {
        // Today's month and day in the default zone, as a two-digit month, a dash and a two-digit
        // day, so the route matches whatever day the test runs.
        String monthDay = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
        HolidayRoutes.add("", monthDay, 901, "Test Day", "A day off", "holiday_test.png");
        String json = fetch();
        assertEquals(true, json.contains("\"id\":901") && json.contains("\"name\":\"Test Day\""));
        assertSame(Looper.getMainLooper(), mLoopers.get(0));
        // the second ask of the day is answered from the stored list, without the server
        StubServer.sDown = true;
        assertEquals(json, fetch());
    }

    @Test
    public void serverDown_givesNull() throws Exception {
        StubServer.sDown = true;
        assertNull(fetch());
    }

    @Test
    public void midnight_isTodaysDateAtZeroHoursInTheGivenZone() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(HolidayHelper.getMindNightTimeInMillis("UTC"));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DATE), utc.get(Calendar.DATE));
        // The sum of hour and minute can be 0 only when both are 0, since neither is negative.
        assertEquals(0, utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE));
    }
}
