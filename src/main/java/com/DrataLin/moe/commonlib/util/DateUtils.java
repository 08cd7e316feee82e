/*
 * Day comparisons in the device's default time zone: each method compares the midnight timestamps
 * from startOfDay rather than raw millis, so any two times on the same calendar date compare
 * equal.
 */
package com.DrataLin.moe.commonlib.util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

  public static long minToMs(int minutes) {
    return TimeUnit.MINUTES.toMillis(minutes);
  }

  public static String getTimeZone() {
    return TimeZone.getDefault().getID();
  }

  /**
   * True when the time lies on an earlier day than today.
   */
  public static boolean isNewDay(long time) {
    return startOfDay(System.currentTimeMillis()) > startOfDay(time);
  }

  public static boolean isToday(long time) {
    return startOfDay(System.currentTimeMillis()) == startOfDay(time);
  }

  public static long getDaysBetweenTwoMillis(long from, long to) {
    // Dividing by 24 hours and rounding absorbs daylight-saving days: a 23-hour gap gives 23/24 ≈
    // 0.96, which rounds to 1. The result is negative when to falls on an earlier day than from.
    return Math.round((startOfDay(to) - startOfDay(from)) / (double) TimeUnit.DAYS.toMillis(1));
  }

  private static long startOfDay(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }
}
