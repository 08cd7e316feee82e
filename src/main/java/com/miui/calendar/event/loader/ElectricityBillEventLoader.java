/*
 * Loads instances for a run of days from a given date and converts those of event type 13 into
 * ElectricityBillEvents. The conversion uses JSON kept in each event's "electricity_bill_info"
 * extended property. It returns null when EventLoader finds no instances. Otherwise the result
 * omits other event types and any bill whose stored data is absent, empty or fails to parse.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.ElectricityBillEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ElectricityBillEventLoader {

    private static final String TAG = "CalThd:D:ElectricityBillEventLoader";

    public static List<BaseEvent> loadElectricityBillEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        // Null and empty results from EventLoader are both passed on as null, not as an empty
        // list.
        if (originEventList == null || originEventList.size() == 0) {
            return null;
        }
        List<BaseEvent> eventList = new ArrayList<>();
        for (Event event : originEventList) {
            BaseEvent baseEvent = parseElectricityBillEvent(context, event);
            if (baseEvent != null) {
                eventList.add(baseEvent);
            }
        }
        return eventList;
    }

    /**
     * The stored property's "value" field is itself a JSON string, so it is parsed into a
     * JSONObject before ElectricityBillEvent reads it.
     */
    private static BaseEvent parseElectricityBillEvent(Context context, Event event) {
        if (event.mHasEP.getEventType() == 13) {
            // electricity bill event
            JSONObject epJson = EPUtils.getEPJson(context, event.mId, "electricity_bill_info");
            if (epJson == null) {
                Logger.w(TAG, "parseElectricityBillEvent() epJson is null");
                return null;
            }
            try {
                String electricityBillInfoStr = epJson.getString("value");
                if (TextUtils.isEmpty(electricityBillInfoStr)) {
                    Logger.w(TAG, "parseElectricityBillEvent(): electricityBillInfoStr is empty");
                    return null;
                }
                return ElectricityBillEvent.parseElectricityBillEvent(event, new JSONObject(electricityBillInfoStr));
            } catch (Exception e) {
                // Parse failures are only logged, and the method returns null, so one malformed
                // bill is dropped without affecting the other events in the range.
                Logger.e(TAG, "parseElectricityBillEvent()", e);
            }
        }
        return null;
    }
}
