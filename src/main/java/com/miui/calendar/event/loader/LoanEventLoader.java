/*
 * Loads instances for a run of days from a given date and turns those of event type 16 into
 * LoanEvents. The details come from JSON stored in each event's "loan_info" extended property. It
 * returns null when the range has no instances. Otherwise non-loan events and loans with absent,
 * empty or unparsable stored data are left out of the list.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.LoanEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LoanEventLoader {
    private static final String TAG = "CalThd:D:LoanEventLoader";

    public static List<BaseEvent> loadLoanEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        // EventLoader's null and empty results both become null here.
        if (originEventList == null || originEventList.size() == 0) {
            return null;
        }
        List<BaseEvent> eventList = new ArrayList<>();
        for (Event event : originEventList) {
            BaseEvent baseEvent = parseLoanEvent(context, event);
            if (baseEvent != null) {
                eventList.add(baseEvent);
            }
        }
        return eventList;
    }

    /**
     * The "value" field of the loan property is a JSON string that is parsed before LoanEvent
     * builds the event from it.
     */
    private static BaseEvent parseLoanEvent(Context context, Event event) {
        if (event.mHasEP.getEventType() == 16) {
            // loan event
            JSONObject epJson = EPUtils.getEPJson(context, event.mId, "loan_info");
            if (epJson == null) {
                Logger.w(TAG, "parseLoanEvent() epJson is null");
                return null;
            }
            try {
                String loanInfoStr = epJson.getString("value");
                if (TextUtils.isEmpty(loanInfoStr)) {
                    Logger.w(TAG, "parseLoanEvent(): loanInfoStr is empty");
                    return null;
                }
                return LoanEvent.parseLoanEvent(event, new JSONObject(loanInfoStr));
            } catch (Exception e) {
                // A missing key, bad JSON or LoanEvent failure is logged, and null is returned, so
                // the surrounding load carries on with the other events.
                Logger.e(TAG, "parseLoanEvent()", e);
            }
        }
        return null;
    }
}
