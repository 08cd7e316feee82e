package com.miui.calendar.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    /**
     * Julian day of 1970-01-01, the day the Instances table counts startDay/endDay from.
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Julian day of the calendar's local date, counted as the Instances table does: local time
     * (UTC plus the zone's offset at that moment) divided into whole days.
     */
    public static int getJulianDay(Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        long local = millis + calendar.getTimeZone().getOffset(millis);
        return (int) Math.floorDiv(local, DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    public static String getTimeString(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
