/*
 * Wraps one private SharedPreferences file that holds cab settings as strings: home and school
 * nicknames, addresses and coordinates, an Ola access token and an Ola cab type. Every typed
 * getter and setter goes through getString and setString, so they all share one store and the same
 * empty-string default, except the cab type, which defaults to micro. Coordinates are stored as
 * text, so callers parse them themselves.
 */
package com.mi.android.dratalin.assistant.cards.ola.data;

import android.content.Context;
import android.content.SharedPreferences;

public class CabPreference {
    /**
     * Name of the preference file; changing it leaves values written under the old name unread.
     */
    private static final String SP_FILE_NAME = "com.mi.android.global.cab";
    public static String KEY_PICKED_WORD = "pick_word";
    public static String KEY_ADDRESS = "address";
    public static String KEY_ASSISTANT = "assistant";
    public static String KEY_PLACE_ID = "key_place_id";
    public static String KEY_PLACE_ID_HOME = "place_id_home";
    public static String KEY_PLACE_ID_SCHOOL = "place_id_school";
    public static final String KEY_PICKED_WORD_HOME = "pick_word_home";
    public static final String KEY_ADDRESS_HOME = "address_home";
    public static final String KEY_LATITUDE_HOME = "latitude_home";
    public static final String KEY_LONGITUDE_HOME = "longitude_home";

    public static final String KEY_PICKED_WORD_SCHOOL = "pick_word_school";
    public static final String KEY_ADDRESS_SCHOOL = "address_school";
    public static final String KEY_LATITUDE_SCHOOL = "latitude_school";
    public static final String KEY_LONGITUDE_SCHOOL = "longitude_school";

    public static final String KEY_OLA_ACCESS_TOKEN = "ola_access_token";
    public static final String KEY_OLA_BIZ = "ola_biz_key";

    /**
     * Card keys that HomeAndSchoolLocationModel compares with equals to choose between Uber and
     * Ola product types; nothing in this class reads or writes them as preference keys.
     */
    public static final String KEY_OLA_TRIP = "key_ola_trip";
    public static final String KEY_UBER_TRIP = "key_uber_trip";

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and the platform keeps one instance per file
        // name, so repeated calls return the same cached preferences.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * Returns the empty string, not null, when the key was never written, so callers should test
     * for emptiness rather than null.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultString) {
        return getSharedPreferences(context).getString(key, defaultString);
    }


    /**
     * Writes one key and commits synchronously, so the value is on disk before this returns, and
     * the disk write runs on the calling thread.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = CabPreference.getSharedPreferencesEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores the Ola access token under its own key; getLoginToken reads it back, or returns an
     * empty string if none was saved.
     */
    public static void saveLoginToken(Context context, String accessToken) {
        CabPreference.setString(context, KEY_OLA_ACCESS_TOKEN, accessToken);
    }

    public static String getLoginToken(Context context) {
        return CabPreference.getString(context, KEY_OLA_ACCESS_TOKEN);
    }

    public static void savePickedWordHome(Context context, String w) {
        CabPreference.setString(context, KEY_PICKED_WORD_HOME, w);
    }

    public static String getPickedWordHome(Context context) {
        return CabPreference.getString(context, KEY_PICKED_WORD_HOME);
    }

    public static void savePickedWordSchool(Context context, String w) {
        CabPreference.setString(context, KEY_PICKED_WORD_SCHOOL, w);
    }

    public static String getPickedWordSchool(Context context) {
        return CabPreference.getString(context, KEY_PICKED_WORD_SCHOOL);
    }

    public static void saveAddressHome(Context context, String w) {
        CabPreference.setString(context, KEY_ADDRESS_HOME, w);
    }

    public static String getHomeAddress(Context context) {
        return CabPreference.getString(context, KEY_ADDRESS_HOME);
    }

    public static void saveSchoolAddress(Context context, String w) {
        CabPreference.setString(context, KEY_ADDRESS_SCHOOL, w);
    }

    public static String getSchoolAddress(Context context) {
        return CabPreference.getString(context, KEY_ADDRESS_SCHOOL);
    }

    public static void saveOlaCabType(Context context, String type) {
        CabPreference.setString(context, KEY_OLA_BIZ, type);
    }

    /**
     * Falls back to micro only when the key is absent; a stored empty string comes back empty, and
     * HomeAndSchoolLocationModel then replaces it with micro.
     */
    public static String getOlaCabType(Context context) {
        return CabPreference.getString(context, KEY_OLA_BIZ, "micro");
    }

    /**
     * Latitude and longitude are saved by separate calls that each commit on their own, so a read
     * between the two calls can see one coordinate without the other.
     */
    public static void saveHomeAddressLat(Context context, String lat) {
        CabPreference.setString(context, KEY_LATITUDE_HOME, lat);
    }

    public static String getHomeAddressLat(Context context) {
        return CabPreference.getString(context, KEY_LATITUDE_HOME);
    }

    public static void saveHomeAddressLng(Context context, String lng) {
        CabPreference.setString(context, KEY_LONGITUDE_HOME, lng);
    }

    public static String getHomeAddressLng(Context context) {
        return CabPreference.getString(context, KEY_LONGITUDE_HOME);
    }

    public static void saveSchoolAddressLat(Context context, String lat) {
        CabPreference.setString(context, KEY_LATITUDE_SCHOOL, lat);
    }

    public static String getSchoolAddressLat(Context context) {
        return CabPreference.getString(context, KEY_LATITUDE_SCHOOL);
    }

    public static void saveSchoolAddressLng(Context context, String lng) {
        CabPreference.setString(context, KEY_LONGITUDE_SCHOOL, lng);
    }

    public static String getSchoolAddressLng(Context context) {
        return CabPreference.getString(context, KEY_LONGITUDE_SCHOOL);
    }
}
