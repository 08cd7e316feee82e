package com.mi.android.dratalin.assistant.cards.calendar.holiday;

import java.util.Calendar;
import java.util.TimeZone;

public class HolidayHelper {

    /**
     * Start of today (00:00:00.000) in the given time zone, in epoch millis.
     */
    public static long getMindNightTimeInMillis(String timeZoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
