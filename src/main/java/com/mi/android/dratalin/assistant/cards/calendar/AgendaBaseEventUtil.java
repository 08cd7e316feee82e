/*
 * Converts JSON array strings from the calendar replies into event objects. Agenda and birthday
 * lists share the same field names, while holidays use name, description and icon. Each list
 * method parses the whole array and hands every element to its single-object parser. id is
 * required everywhere and eventType is required for agenda and birthday entries, while the other
 * fields fall back to defaults. Empty input or a malformed array yields null rather than an empty
 * list.
 */
package com.mi.android.dratalin.assistant.cards.calendar;

import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.mi.android.dratalin.assistant.util.PALog;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.BirthdayEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaBaseEventUtil {
    private static final String TAG = "AgendaBaseEventUtil";
    private static String KEY_ID = "id";
    private static String KEY_EVENT_TYPE = "eventType";
    private static String KEY_START_TIME = "startTimeMillis";
    private static String KEY_END_TIME = "endTimeMillis";
    private static String KEY_CREATE_TIME = "createTimeMillis";
    private static String KEY_IS_ALLDAY = "isAllDay";
    private static String KEY_TITLE = "title";
    private static String KEY_LOCATION = "location";
    private static String KEY_HOLIDAY_NAME = "name";
    private static String KEY_HOLIDAY_DESC = "description";
    private static String KEY_HOLIDAY_ICON = "icon";

    /**
     * getLong and getInt throw when id or eventType is absent or not numeric, which makes this
     * return null. Missing times default to 0, isAllDay to false, and title and location to the
     * empty string.
     */
    public static AgendaEvent Json2AgendaEvent(JSONObject jsonObject) {
        AgendaEvent agendaEvent;
        try {
            agendaEvent = new AgendaEvent();
            agendaEvent.id = jsonObject.getLong(KEY_ID);
            agendaEvent.eventType = jsonObject.getInt(KEY_EVENT_TYPE);
            agendaEvent.startTimeMillis = jsonObject.optLong(KEY_START_TIME, 0);
            agendaEvent.endTimeMillis = jsonObject.optLong(KEY_END_TIME, 0);
            agendaEvent.createTimeMillis = jsonObject.optLong(KEY_CREATE_TIME, 0);
            agendaEvent.isAllDay = jsonObject.optBoolean(KEY_IS_ALLDAY, false);
            agendaEvent.title = jsonObject.optString(KEY_TITLE, "");
            agendaEvent.location = jsonObject.optString(KEY_LOCATION, "");
        } catch (JSONException e) {
            e.printStackTrace();
            agendaEvent = null;
        }
        return agendaEvent;
    }

    public static List<BaseEvent> Json2AgendaEventList(String json) {
        int i = 0;
        List<BaseEvent> list = null;
        // Null or empty input skips parsing and returns null, while "[]" returns an empty list.
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new ArrayList();
                JSONArray jsonArray = new JSONArray(json);
                while (i < jsonArray.length()) {
                    // An element that fails Json2AgendaEvent is added as a null entry rather than
                    // skipped, so on success the list has one entry per array element.
                    list.add(Json2AgendaEvent((JSONObject) jsonArray.get(i)));
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Follows the same rules as Json2AgendaEvent, except that there is no location field.
     */
    public static BirthdayEvent Json2BirthdayEvent(JSONObject jsonObject) {
        BirthdayEvent birthdayEvent;
        try {
            birthdayEvent = new BirthdayEvent();
            birthdayEvent.id = jsonObject.getLong(KEY_ID);
            birthdayEvent.eventType = jsonObject.getInt(KEY_EVENT_TYPE);
            birthdayEvent.startTimeMillis = jsonObject.optLong(KEY_START_TIME, 0);
            birthdayEvent.endTimeMillis = jsonObject.optLong(KEY_END_TIME, 0);
            birthdayEvent.createTimeMillis = jsonObject.optLong(KEY_CREATE_TIME, 0);
            birthdayEvent.isAllDay = jsonObject.optBoolean(KEY_IS_ALLDAY, false);
            birthdayEvent.title = jsonObject.optString(KEY_TITLE, "");
        } catch (JSONException e) {
            e.printStackTrace();
            birthdayEvent = null;
        }
        return birthdayEvent;
    }

    public static List<BaseEvent> Json2BirthdayEventList(String json) {
        int i = 0;
        List<BaseEvent> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new ArrayList();
                JSONArray jsonArray = new JSONArray(json);
                while (i < jsonArray.length()) {
                    list.add(Json2BirthdayEvent((JSONObject) jsonArray.get(i)));
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    private static HolidayEvent Json2HolidayEvent(JSONObject jsonObject) {
        HolidayEvent holidayEvent;
        try {
            holidayEvent = new HolidayEvent();
            holidayEvent.id = jsonObject.getLong(KEY_ID);
            // eventType is fixed to 11 here rather than read from the JSON.
            holidayEvent.eventType = 11;
            holidayEvent.title = jsonObject.optString(KEY_HOLIDAY_NAME, "");
            holidayEvent.description = jsonObject.optString(KEY_HOLIDAY_DESC, "");
            // optString with a null fallback leaves icon null when the key is absent, unlike the
            // empty-string defaults for name and description.
            holidayEvent.icon = jsonObject.optString(KEY_HOLIDAY_ICON, null);
        } catch (JSONException e) {
            // Errors in the holiday path are logged through PALog instead of as printed stack
            // traces.
            PALog.d(TAG, e.toString());
            holidayEvent = null;
        }
        return holidayEvent;
    }

    public static List<BaseEvent> Json2HolidayEventList(String json) {
        List<BaseEvent> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new ArrayList();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // As with the other lists, a holiday without an id becomes a null entry.
                    list.add(Json2HolidayEvent((JSONObject) jsonArray.get(i)));
                }
            } catch (JSONException e) {
                PALog.d(TAG, e.toString());
                list = null;
            }
        }
        return list;
    }
}
