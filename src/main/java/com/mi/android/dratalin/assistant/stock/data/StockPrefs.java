/*
 * Persists stock settings and cached stock data in two stores: a private SharedPreferences file
 * that the typed get/set helpers use, and the Preference helper. Preference holds the title
 * schema, color schema, recommended ids, cached stock data and its save time. Reads of the color
 * schema fall back to a default chosen by device region until a value has been stored. A key must
 * be read through the same store it was written to; for example, saveStockIds writes to the
 * private file.
 */
package com.mi.android.dratalin.assistant.stock.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

public class StockPrefs {

    /**
     * Name of the private file opened by getSharedPreferences; the typed get/set helpers below
     * read and write this file only.
     */
    private static final String KEY_FILE_NAME = "com.mi.android.global.stock";

    /**
     * Public so other code can refer to these entries; the schema getters and setters here store
     * them through Preference, not through the private file.
     */
    public static final String KEY_STOCK_TITLE_SCHEMA = "stock_title_schema";

    public static final String KEY_STOCK_COLOR_SCHEMA = "stock_color_schema";

    private static final String KEY_STOCK_DATA = "key_stock_data";

    private static final String KEY_STOCK_RECOMMEND_ID = "key_stock_recommend_key";
    private static final String KEY_STOCK_SAVE_TIME = "key_stock_save_time";

    /**
     * A String.format pattern with one %s slot; formatting it with "42" gives the key "userid_42".
     */
    public static final String KEY_USER_ID = "userid_%s";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * commit() blocks the calling thread until the write finishes; every setter below follows the
     * same edit, put, commit steps.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Title schema values; setTitleSchema stores any int it is given without checking it against
     * these two.
     */
    public final static int TITLE_SCHEMA_TITLE = 0;

    public final static int TITLE_SCHEMA_CODE = 1;

    /**
     * get TitleSchema
     */
    public static int getTitleSchema(Context context) {
        // Reads through Preference rather than the private file and returns TITLE_SCHEMA_TITLE
        // until setTitleSchema has stored a value.
        return Preference.getInt(context, KEY_STOCK_TITLE_SCHEMA, TITLE_SCHEMA_TITLE);
    }

    /**
     * set TitleSchema
     */
    public static void setTitleSchema(Context context, int schema) {
        Preference.putInt(context, KEY_STOCK_TITLE_SCHEMA, schema);
    }

    /**
     * isColorSchemaRedGrow compares only against COLOR_SCHEMA_RED_GROW, so any other stored int
     * counts as green grow.
     */
    public final static int COLOR_SCHEMA_GREEN_GROW = 0;

    public final static int COLOR_SCHEMA_RED_GROW = 1;

    /**
     * get ColorSchema
     */
    public static int getColorSchema(Context context) {
        // The region-based default applies only while no value is stored; once setColorSchema
        // runs, the stored int wins whatever the region is. Example: with nothing stored, region
        // "kr" gives 1 (red grow) and region "US" gives 0.
        return Preference
                .getInt(context, KEY_STOCK_COLOR_SCHEMA, defaultRedColor(context) ? COLOR_SCHEMA_RED_GROW : COLOR_SCHEMA_GREEN_GROW);
    }

    /**
     * set ColorSchema
     */
    public static void setColorSchema(Context context, int schema) {
        Preference.putInt(context, KEY_STOCK_COLOR_SCHEMA, schema);
    }

    /**
     * @param context
     * @return true: red
     */
    private static boolean defaultRedColor(Context context) {

        String country = RegionUtils.getRegion(context);
        PALog.d("defaultRedColor","country = " + country);
        // The region string is compared case-insensitively with four codes, so "cn" and "CN" both
        // select red.
        return country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW")
                || country.equalsIgnoreCase("JP") || country.equalsIgnoreCase("KR");
    }

    public static boolean isColorSchemaRedGrow(Context context) {
        return getColorSchema(context) == COLOR_SCHEMA_RED_GROW;
    }

    public static void saveRecommendStockIds(Context context, String ids) {
        // Stores the id string exactly as given, replacing any earlier value.
        Preference.putString(context,KEY_STOCK_RECOMMEND_ID,ids);
    }

    public static void saveStockIds(Context context, String ids){
        // Unlike saveRecommendStockIds, this writes into the private file through setString under
        // a literal key, so it has to be read back with getString and the same key.
        StockPrefs.setString(context, "webull_defalut_ticker", ids);
    }

    public static void saveStockData(Context context, String stockData) {
        Preference.putString(context, KEY_STOCK_DATA, stockData);
    }

    public static String getStockData(Context context) {
        // Returns an empty string when nothing has been saved, so callers get no null from this
        // getter.
        return Preference.getString(context, KEY_STOCK_DATA, "");
    }

    public static void updateStockDataSaveTime(Context context,long saveTime){
        // The save time lives under its own key, apart from the data, so it changes only when this
        // method is called.
        Preference.putLong(context, KEY_STOCK_SAVE_TIME,saveTime);
    }

    public static long getStockDataSaveTime(Context context){
        // Returns 0 until updateStockDataSaveTime has been called.
        return Preference.getLong(context, KEY_STOCK_SAVE_TIME,0);
    }


}
