package com.DrataLin.moe.commonlib;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which is hidden from the SDK, by reflection. A property that
 * can't be read gives the default.
 */
public class SystemPropertiesCompat {

  public static String get(String key) {
    return get(key, "");
  }

  public static String get(String key, String def) {
    try {
      Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
      return (String) get.invoke(null, key, def);
    } catch (Exception e) {
      CommonLogger.d("read system property failed: " + key);
      return def;
    }
  }
}
