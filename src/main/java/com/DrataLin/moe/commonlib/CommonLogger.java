/*
 * Thin wrappers over android.util.Log at debug, error, info and warning levels: each one-argument
 * form forwards with the tag "CommonLib", and each two-argument form logs only when DEBUG is true.
 */
package com.DrataLin.moe.commonlib;

import android.util.Log;

public class CommonLogger {

  public static final String TAG_COMMON = "CommonLib";
  /**
   * A compile-time false, so every method here currently writes nothing; setting it to true turns
   * on all four levels at once.
   */
  private static final boolean DEBUG = false;

  public static void d(String msg) {
    d(TAG_COMMON, msg);
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      Log.d(tag, msg);
    }
  }

  public static void e(String msg) {
    e(TAG_COMMON, msg);
  }

  public static void e(String tag, String msg) {
    if (DEBUG) {
      Log.e(tag, msg);
    }
  }

  public static void i(String msg) {
    i(TAG_COMMON, msg);
  }

  public static void i(String tag, String msg) {
    if (DEBUG) {
      Log.i(tag, msg);
    }
  }


  public static void w(String msg) {
    w(TAG_COMMON, msg);
  }

  public static void w(String tag, String msg) {
    if (DEBUG) {
      Log.w(tag, msg);
    }
  }

}
