/*
 * Stores two strings in a private SharedPreferences file: a serialized holiday list and the date
 * of the last fetch. Each getter returns null until its matching save has run. Each save opens its
 * own editor, so the two values are written separately.
 */
package com.mi.android.dratalin.assistant.cards.calendar.holiday.repo;

import android.content.Context;
import android.content.SharedPreferences;

public class HolidayPref {
    private SharedPreferences mSharedPref;
    private static final String PREF_NAME = "appvault_holiday_pref";
    private static final String KEY_HOLIDAY_LIST = "holiday_list";
    private static final String KEY_LAST_FETCH_DATE = "last_fetch_date";

    public HolidayPref(Context context) {
        mSharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEdit() {
        return mSharedPref.edit();
    }

    public String getHolidayList() {
        return mSharedPref.getString(KEY_HOLIDAY_LIST, null);
    }

    public String getKeyLastFetchDate() {
        return mSharedPref.getString(KEY_LAST_FETCH_DATE, null);
    }

    /**
     * The string is stored exactly as given. apply() updates the in-memory value at once and
     * writes to disk in the background, so a read right after this call already sees the new list.
     */
    public void saveHolidayList(String holiday) {
        SharedPreferences.Editor editor = getEdit();
        editor.putString(KEY_HOLIDAY_LIST, holiday);
        editor.apply();
    }

    /**
     * The date string is kept without any format check; callers compare it in whatever form they
     * saved it.
     */
    public void saveLastFetchDate(String date) {
        SharedPreferences.Editor editor = getEdit();
        editor.putString(KEY_LAST_FETCH_DATE, date);
        editor.apply();
    }
}
