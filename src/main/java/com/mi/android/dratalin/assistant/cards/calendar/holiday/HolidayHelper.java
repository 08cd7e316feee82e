package com.mi.android.dratalin.assistant.cards.calendar.holiday;

import java.util.Calendar;
import java.util.TimeZone;

public class HolidayHelper {

    /**
     * Midnight at the start of today's date (as the device counts it) in the given time zone.
     */
    public static long getMindNightTimeInMillis(String timeZoneId) {
        Calendar today = Calendar.getInstance();
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        midnight.clear();
        midnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        return midnight.getTimeInMillis();
    }
}
