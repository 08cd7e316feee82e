/*
 * Loads instances for a run of days from a given date and turns those of event type 3 into
 * CreditEvents. The data for each comes from JSON stored in that event's "credit_info" extended
 * property. It returns null when the range has no instances. Otherwise the list skips non-credit
 * events and any whose stored data is missing, empty or unparsable.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.CreditEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CreditEventLoader {
    private static final String TAG = "CalThd:D:CreditEventLoader";

    public static List<BaseEvent> loadCreditEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        if (originEventList != null && originEventList.size() != 0) {
            List<BaseEvent> eventList = new ArrayList<>();
            for (Event event : originEventList) {
                BaseEvent baseEvent = parseCreditEvent(context, event);
                if (baseEvent != null) {
                    eventList.add(baseEvent);
                }
            }
            return eventList;
        } else {
            return null;
        }
    }

    /**
     * The property row is looked up by event id. Its "value" field holds the credit details as a
     * JSON string, which is parsed again before CreditEvent receives it.
     */
    private static BaseEvent parseCreditEvent(Context context, Event event) {
        if (event.mHasEP.getEventType() == 3) {
            // credit event
            JSONObject epJson = EPUtils.getEPJson(context, event.mId, "credit_info");
            if (epJson == null) {
                Logger.w(TAG, "parseCreditEvent() epJson is null");
                return null;
            }

            try {
                String creditInfoStr = epJson.getString("value");
                if (TextUtils.isEmpty(creditInfoStr)) {
                    Logger.w(TAG, "parseCreditEvent(): creditInfoStr is empty");
                    return null;
                }

                return CreditEvent.parseCreditEvent(event, new JSONObject(creditInfoStr));
            } catch (Exception e) {
                Logger.e(TAG, "parseCreditEvent()", e);
            }
        }

        return null;
    }
}
