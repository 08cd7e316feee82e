/*
 * Loads calendar data and returns it by broadcast to this app's own package. Each public query
 * builds a QUERY_AGENDA intent with the caller's callback id and a type key, then records whether
 * READ_CALENDAR is held. Only with that permission does it load events through CalendarAPI and add
 * them as a JSON string under a key equal to the type. The broadcast is sent in every case, so a
 * receiver must check key_has_permission and read a missing event extra as no data.
 */
package com.mi.android.dratalin.assistant.cards.calendar.data;

import android.content.Context;
import android.content.Intent;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.RuntimePermissionsUtil;
import com.miui.calendar.api.CalendarAPI;

import java.util.List;

public class AgendaProvider {
    public static final String ALL_DAY = "1";
    private static final int EVENT_MAX_COUNT = 100;
    private static final String[] EVENT_PROJECTION = new String[]{"allDay", "begin", "end",
            "title", "eventLocation", "event_id", "startDay", "endDay", "displayColor",
            "selfAttendeeStatus", "calendar_displayName", "customAppPackage",
            "account_name", "account_type"};
    private static final String EVENT_SORT_ORDER = "startDay ASC, startMinute ASC, endDay ASC, endMinute ASC LIMIT " + 100;
    private static final long INIT_PRE_MILLS = 3600000;
    private static final String TAG = "AgendaProvider";
    private static boolean isShowed = false;
    private static long mTime24 = 0;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AgendaProvider() {
    }

    private static boolean checkPermission(Context context) {
        return RuntimePermissionsUtil.hasPermission(context, "android.permission.READ_CALENDAR");
    }

    public static void queryAgendaEvent(Context context, String callbackId) {
        // A char used as a flag: 1 when READ_CALENDAR is held, 0 otherwise. key_has_permission is
        // set to true only in the second branch.
        char permitted;
        PALog.d(TAG, "queryAgendaEvent");
        Intent intent = new Intent("com.DrataLin.moe.QUERY_AGENDA");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_callback_id", callbackId);
        intent.putExtra("key_type", "key_agenda_event");
        if (checkPermission(context)) {
            permitted = 1;
        } else {
            intent.putExtra("key_has_permission", false);
            permitted = 0;
        }
        if (permitted != 0) {
            intent.putExtra("key_has_permission", true);
            List agendaEvents = CalendarAPI.loadAgendaEvent(context);
            // A null list still sends the broadcast, only without the key_agenda_event extra.
            if (agendaEvents != null) {
                PALog.d(TAG, "agendaList: " + agendaEvents.toString());
                intent.putExtra("key_agenda_event", GsonUtil.GsonString(agendaEvents));
            } else {
                PALog.d(TAG, "agendaList: null");
            }
        }
        context.sendBroadcast(intent);
    }

    public static void queryBirthdayEvent(Context context, String callbackId) {
        // Same flow as queryAgendaEvent, with the birthday type key and loader.
        char permitted;
        PALog.d(TAG, "queryBirthdayEvent");
        Intent intent = new Intent("com.DrataLin.moe.QUERY_AGENDA");
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_callback_id", callbackId);
        intent.putExtra("key_type", "key_birthday_event");
        if (checkPermission(context)) {
            permitted = 1;
        } else {
            intent.putExtra("key_has_permission", false);
            permitted = 0;
        }
        if (permitted != 0) {
            intent.putExtra("key_has_permission", true);
            List birthdayEvents = CalendarAPI.loadBirthdayEvent(context);
            // As with agendas, a null result leaves out the key_birthday_event extra but still
            // broadcasts.
            if (birthdayEvents != null) {
                PALog.d(TAG, "birthdayList:" + birthdayEvents.toString());
                intent.putExtra("key_birthday_event", GsonUtil.GsonString(birthdayEvents));
            } else {
                PALog.d(TAG, "birthdayList: null");
            }
        }
        context.sendBroadcast(intent);
    }
}
