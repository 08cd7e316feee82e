/*
 * Names of analytics events and their property keys for the news flow, kept as string constants in
 * nested classes with no logic.
 */
package com.DrataLin.moe.commonlib.util;

public class DataTrackingConstants {

  public static class NewsFlow {

    public static class EventName {
      public static final String NEWS = "NEWS";
      public static final String NEWS_DETAIL = "NEWS_DETAIL";
      public static final String NEWS_READ = "NEWS_READ";
      public static final String NEWS_FLOW_ENTER = "NEWS_FLOW_ENTER";
      public static final String NEWS_SCROLL_TO_TOP = "NEWS_SCROLL_TO_TOP";
      public static final String NEWS_SWITCH = "NEWS_SWITCH";
      public static final String NEWS_LAN = "NEWS_LAN";
      public static final String NEWS_FLOW_ADD_WIDGET = "NEWS_FLOW_ADD_WIDGET";
    }

    /**
     * Keys of the properties sent with those events, such as the language, a count and a position.
     */
    public static class Property {
      public static final String KEY_LAN = "lan";
      public static final String KEY_COUNT = "count";
      public static final String KEY_POS = "pos";
    }
  }
}
