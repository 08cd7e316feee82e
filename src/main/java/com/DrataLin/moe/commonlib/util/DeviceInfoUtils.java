/*
 * Device checks: MIUI detection is delegated to SystemUtil, and the vendor checks compare
 * Build.MANUFACTURER ignoring case, counting both huawei and honor as Huawei.
 */
package com.DrataLin.moe.commonlib.util;

import android.os.Build;

import com.DrataLin.moe.commonlib.SystemUtil;

public class DeviceInfoUtils {

  public static boolean isMiui() {
    return SystemUtil.isMiuiSystem();
  }

  public static boolean isSamsungDevice() {
    return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public static boolean isHuaweiDevice() {
    return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
