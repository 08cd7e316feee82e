/*
 * Reads system properties and build fields once into static flags, which the getters then return.
 * initDefaultValue must run before any getter, or the booleans read false and getRegion returns
 * null. Nothing reads the properties again, so the values stay fixed for the process unless
 * initDefaultValue is called a second time.
 */
package com.DrataLin.moe.commonlib;

import android.os.Build;
import android.text.TextUtils;

public class SystemUtil {

  public static final String POCO_PACKAGE_NAME = "com.DrataLin.moe";
  private static final String RO_MIUI_PRODUCT_HOME = "ro.miui.product.home";
  private static final String RO_MIUI_UI_VERSION_NAME = "ro.miui.ui.version.name";
  private static final String RO_CONFIG_LOW_RAM = "ro.config.low_ram";
  private static final String RO_MIUI_MOTCH = "ro.miui.notch";

  private static boolean sIsMiuiDefaultLauncher;
  private static boolean sIsMiuiSystem;
  private static boolean sIsLowRamVersion;
  private static boolean sIsAlphaBuild;
  private static boolean sIsDevelopmentBuild;
  private static boolean sIsStableBuild;
  private static String sRegion;
  private static boolean sIsInternationalBuild;
  private static boolean sNotch;

  public static String getRegion() {
    return sRegion;
  }

  public static void initDefaultValue() {
    // True only when the home property equals POCO_PACKAGE_NAME exactly.
    sIsMiuiDefaultLauncher = POCO_PACKAGE_NAME.equals(SystemPropertiesCompat.get(RO_MIUI_PRODUCT_HOME));
    sIsMiuiSystem = !TextUtils.isEmpty(SystemPropertiesCompat.get(RO_MIUI_UI_VERSION_NAME, ""));
    sIsLowRamVersion = Boolean.parseBoolean(SystemPropertiesCompat.get(RO_CONFIG_LOW_RAM));
    sIsAlphaBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").endsWith("_alpha");
    sIsDevelopmentBuild = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL
            .matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    // Uses sIsDevelopmentBuild, so it must be assigned after that flag.
    sIsStableBuild =
            "user".equals(SystemPropertiesCompat.get("ro.build.type", "unknown")) && !sIsDevelopmentBuild;
    sRegion = SystemPropertiesCompat.get("ro.miui.region", "CN");
    sIsInternationalBuild = SystemPropertiesCompat.get("ro.product.mod_device", "").contains("_global");
    // On a non-MIUI system the && skips the parse entirely; otherwise Integer.parseInt throws
    // NumberFormatException if the property is present but not an integer.
    sNotch = sIsMiuiSystem && Integer.parseInt(SystemPropertiesCompat.get(RO_MIUI_MOTCH, "0")) == 1;
  }

  public static boolean isAlphaBuild() {
    return sIsAlphaBuild;
  }

  public static boolean isAndroidGoVersion() {
    return sIsLowRamVersion;
  }

  public static boolean isDevelopmentBuild() {
    return sIsDevelopmentBuild;
  }

  public static boolean isInternationalBuild() {
    return sIsInternationalBuild;
  }

  public static boolean isMiuiDefaultLauncher() {
    return sIsMiuiDefaultLauncher;
  }

  public static boolean isMiuiSystem() {
    return sIsMiuiSystem;
  }

  public static boolean isNotch() {
    return sNotch;
  }

  public static boolean isStableBuild() {
    return sIsStableBuild;
  }
}
