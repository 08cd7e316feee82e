/*
 * String keys shared by the settings code: SettingsData uses the two column names, the preference
 * key, and the last three characters of OLD_DATA_DB_NAME.
 */
package com.mi.android.dratalin.assistant.cards.settings;

public class SettingsConstants {

    public static final String POCO_SUFFIX = "_dratalin";

    public static final String OLD_DATA_DB_NAME = "com.mi.android.globalpersonalassistant.SETTINGS_ORDER_V9";

    public static final String DATA_COLUMN_TIMESTAMP = "timestamp";

    public static final String DATA_COLUMN_DATA = "data";

    public static final String SETTINGS_DATA = "settings_data";

}
