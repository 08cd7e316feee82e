/*
 * Holds string constants, each equal to a key name. RemoteConfig's getters take such a key string
 * and return false, 0 or an empty string when Firebase is not initialised.
 */
package com.DrataLin.moe.commonlib.config;

public class RemoteConfigConstant {

  /**
   * Unlike the fields that follow, the first four are not final, so their values can be reassigned
   * at run time.
   */
  public static String MS_OLA_NOT_MI = "MS_ola_Notmi";
  public static String MS_STOCK_NOT_MI = "MS_stock_Notmi";
  public static String MS_CRICKET_NOT_MI = "MS_cricket_Notmi";
  public static String MS_UTILITIES_NOT_MI = "MS_utilities_Notmi";
  public static final String MS_CARD_STATUS = "ms_card_status";
  public static final String MS_NF_SWITCH_SHOW = "ms_nf_switch_show";
  public static final String MS_NF_NF_SHOW = "ms_nf_show";
  public static final String MS_SHORTCUTS = "ms_shortcuts";
  public static final String COMMON_SEARCH_CONFIG = "common_search_config";
  public static final String MS_UTILITIES_CONFIG = "ms_utilities_config";

  public static final String ENABLE_SCORE_DIALOG = "enable_score_dialog";
  public static final String POCO_LAUNCHER_NEW_VRESION = "poco_launcher_new_version";
  public static final String SHOW_SCORE_DIALOG_BOOST_COUNT = "show_score_dialog_boost_count";
}
