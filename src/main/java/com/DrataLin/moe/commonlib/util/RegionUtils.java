package com.DrataLin.moe.commonlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.SystemUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Region and language of the device. The region is the ROM's region property when it is set,
 * else the country of the current locale.
 */
public class RegionUtils {

  private static final List<String> EU_REGIONS = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE",
          "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT",
          "NL", "PL", "PT", "RO", "SE", "SI", "SK", "IS", "LI", "NO", "CH");

  public static String getRegion(Context context) {
    String region = SystemUtil.getRegion();
    if (TextUtils.isEmpty(region) || !SystemUtil.isMiuiSystem()) {
      region = context.getResources().getConfiguration().locale.getCountry();
    }
    return region == null ? "" : region.toUpperCase(Locale.ENGLISH);
  }

  public static boolean isInEURegion(Context context) {
    return EU_REGIONS.contains(getRegion(context));
  }

  public static String getLanguage(Context context) {
    return context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.ENGLISH);
  }
}
