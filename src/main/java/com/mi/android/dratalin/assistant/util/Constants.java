/*
 * Holds the string keys, action names, package names and small int codes that the assistant's
 * classes share, grouped into nested interfaces by use: preference keys, settings values, intent
 * actions, card keys, item names and item types. Fields of the nested interfaces are implicitly
 * public, static and final. Preference and Settings have no access modifier, so they are visible
 * only inside this package.
 */
package com.mi.android.dratalin.assistant.util;

public class Constants {
    /**
     * Has a different value from Action.ACTION_PROVIDER_MIUI_PERSONALASSISTANT_V2, so the
     * qualified name a caller uses decides which string it gets.
     */
    public static final String ACTION_PROVIDER_MIUI_PERSONALASSISTANT_V2 = "poco_personalassistant";
    public static final String ACTION_VIEW_HYBRID = "com.mi.android.dratalin.assistant.stock.WEB";
    public static final String CLASS_PROCESS_CONFIG = "miui.process.ProcessConfig";
    public static final String CLASS_PROCESS_MANAGER_NAME = "miui.process.ProcessManager";
    public static final String CLASS_WHETSTONE_MANAGER_NAME = "com.miui.whetstone.WhetstoneManager";
    public static final String CLASS_WHETSTONE_config_NAME = "com.miui.whetstone.WhetstoneConfig";
    public static final String GOOGLEMAP_PKGNAME = "com.google.android.apps.maps";
    public static final String GOOGLE_PLAY_MARKET = "com.android.vending";
    public static final String HARD_WARE_INFO = "miui.util.HardwareInfo";
    public static final String MARKET_DETAIL = "market://details?id=%s";
    public static final String METHOD_GET_FREE_MEMORY = "getFreeMemory";
    public static final String METHOD_GET_TOTAL_PHYSIC_MEMORY = "getTotalPhysicalMemory";
    public static final String METHOD_PROCESS_MANAGER_KILL = "kill";
    public static final String METHOD_WHETSTONE_DEEPCLEAN = "deepClean";
    public static final String OPTION = "option";
    public static final String PERMISSION_LOCATION = "permission_location";
    public static final String PKG_IXIGO = "com.ixigo.mix";
    public static final String STOCK_RECEIVER_ACTION = "com.mi.android.dratalin.assistant.stock.REQUEST";
    public static final String TITLE = "title";
    public static final String WEBULL_DEFAULT_TICKER = "webull_defalut_ticker";

    /**
     * Keys for stored preferences; Location holds the keys under which the last known position,
     * its accuracy, provider and update times are saved.
     */
    interface Preference {
        String ALLOW_NETWORKING_TEMPORARILY = "pref_allow_networking_temporarily";
        String SHOW_USER_NOTICE_UPDATE_YP_ONLINE = "pref_show_user_notice_yp_detail";

        interface Location {
            String CITY_NAME_SELECTED = "city_name_selected";
            String LAST_ACCURACY = "last_location_accuracy";
            String LAST_AREA_CODE = "pref_last_area_code";
            String LAST_CITY_NAME = "pref_last_city_name";
            String LAST_LATITUDE = "pref_last_latitude";
            String LAST_LOC_ID = "pref_last_loc_id";
            String LAST_LOC_UPDATE_TIME = "pref_last_loc_update_time";
            String LAST_LONGITUDE = "pref_last_longitude";
            String LAST_NAVI_UPDATE_TIME = "pref_last_navi_location_update_time";
            String LAST_PROVIDER_NAME = "last_locaton_provider";
            String LAST_UPDATE_TIME = "pref_last_location_update_time";
        }
    }

    /**
     * LOCATION_MODE is the settings key name, and 3 is the platform's high-accuracy location mode
     * value for comparing against what that key returns.
     */
    interface Settings {
        String LOCATION_MODE = "location_mode";
        int LOCATION_MODE_HIGH_ACCURACY = 3;
    }

    public interface Action {
        String ACTION_ACTIVITY_SEARCHADDRESSACTIVITY = "com.mi.android.dratalin.assistant.SEARCH";
        String ACTION_COMMON_SETTING_ACTIVITY = "com.mi.android.dratalin.assistant.CommonSettingDetailActivity";
        String ACTION_MINUS_SCREEN_NOTIFY = "miui.intent.action.MINUS_SCREEN_UPDATE_dratalin";
        /**
         * Has the same name as the top-level constant but a different value.
         */
        String ACTION_PROVIDER_MIUI_PERSONALASSISTANT_V2 = "miui_personalassistant_v2";
        String ACTION_PROVIDER_PERSONAL_ASSISTANT = "";
        String ACTION_SYSTEMUI_TASK_MANAGER_CLEAR = "com.android.systemui.taskmanager.Clear";
        String ACTION_VIEW_HYBRID = "com.mi.android.dratalin.assistant.stock.WEB";
        String SERVICE_PACKAGENAME = "com.mi.android.dratalin.assistant";
    }

    /**
     * String keys that identify each card kind, such as stock, notes or cricket match.
     */
    public interface CardKey {
        String KEY_AGENDA_ASSISTANT = "key_agenda_assistant";
        String KEY_CRICKET_MATCH = "key_cricket_match";
        String KEY_NEWSFLOW = "key_newsflow";
        String KEY_NOTE = "key_note";
        String KEY_OLA_TRIP = "key_ola_trip";
        String KEY_SEARCH = "key_search";
        String KEY_SETTINGS = "key_settings";
        String KEY_SHORTCUTS = "key_shortcuts";
        String KEY_STOCK = "key_stock";
        String KEY_TRAIN_PNR = "key_train_pnr";
        String KEY_UTILITIES = "key_utilities";
        String KEY_WELCOME = "key_welcome";
    }

    public interface Name {
        String NAME_EDIT_ITEM = "shortcut_item_edit";
    }

    /**
     * TYPE_APP and TYPE_QUICK_SEARCH both equal 1, so an int type alone cannot tell those two
     * apart.
     */
    public interface Type {
        int TYPE_APP = 1;
        int TYPE_EDIT = 5;
        int TYPE_EMPTY = 4;
        int TYPE_QUICK_SEARCH = 1;
        int TYPE_SHORTCUT = 2;
        int TYPE_WIDGET = 3;
    }
}
