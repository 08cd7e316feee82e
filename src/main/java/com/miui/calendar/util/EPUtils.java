package com.miui.calendar.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.ExtendedProperties;

import org.json.JSONObject;

/**
 * Reads and names the calendar's extended properties, the per-event name/value rows in which
 * bills, loans and trips keep their details.
 */
public class EPUtils {
    private static final String TAG = "CalThd:D:EPUtils";

    /**
     * Where extended properties are written. The stock provider lets only a sync adapter write
     * them, so the writes say they come as one.
     */
    public static final Uri URI_EXTENDED_PROPERTIES_WITH_MIUI = ExtendedProperties.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();

    private static final String[] PROJECTION = new String[]{
            ExtendedProperties.NAME,
            ExtendedProperties.VALUE,
    };

    /**
     * Returns {"name": name, "value": value} for the event's property of that name, or null when
     * the event has none or the query fails.
     */
    public static JSONObject getEPJson(Context context, long eventId, String name) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ExtendedProperties.CONTENT_URI, PROJECTION,
                    ExtendedProperties.EVENT_ID + "=? AND " + ExtendedProperties.NAME + "=?",
                    new String[]{String.valueOf(eventId), name}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("name", cursor.getString(0));
            json.put("value", cursor.getString(1));
            return json;
        } catch (Exception e) {
            Logger.e(TAG, "getEPJson() eventId = " + eventId + ", name = " + name, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
