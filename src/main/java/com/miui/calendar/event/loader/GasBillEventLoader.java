/*
 * Loads instances for a run of days starting at a given date and keeps those of event type 14 as
 * GasBillEvents. Each is built from JSON stored in its "gas_bill_info" extended property. It
 * returns null when EventLoader yields nothing. Otherwise the list leaves out other types and any
 * gas bill whose stored data is missing, empty or invalid.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.GasBillEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GasBillEventLoader {

    private static final String TAG = "CalThd:D:GasBillEventLoader";

    public static List<BaseEvent> loadGasBillEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        // An empty instance list is reported as null, just like a failed query.
        if (originEventList == null || originEventList.size() == 0) {
            return null;
        }
        List<BaseEvent> eventList = new ArrayList<>();
        for (Event event : originEventList) {
            BaseEvent baseEvent = parseGasBillEvent(context, event);
            if (baseEvent != null) {
                eventList.add(baseEvent);
            }
        }
        return eventList;
    }

    /**
     * The extended property is found by event id. Its "value" string is parsed as JSON and then
     * handed to GasBillEvent for the actual conversion.
     */
    private static BaseEvent parseGasBillEvent(Context context, Event event) {
        if (event.mHasEP.getEventType() == 14) {
            // gas bill event
            JSONObject epJson = EPUtils.getEPJson(context, event.mId, "gas_bill_info");
            if (epJson == null) {
                Logger.w(TAG, "parseGasBillEvent() epJson is null");
                return null;
            }
            try {
                String gasBillInfoStr = epJson.getString("value");
                if (TextUtils.isEmpty(gasBillInfoStr)) {
                    Logger.w(TAG, "parseGasBillEvent(): gasBillInfoStr is empty");
                    return null;
                }
                return GasBillEvent.parseGasBillEvent(event, new JSONObject(gasBillInfoStr));
            } catch (Exception e) {
                // Exceptions are logged and swallowed, and the method returns null, so a single
                // bad gas bill only removes that event from the result.
                Logger.e(TAG, "parseGasBillEvent()", e);
            }
        }
        return null;
    }
}
