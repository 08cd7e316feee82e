/*
 * Loads calendar instances for a run of days starting at a given date and keeps only birthday
 * events, each converted by BirthdayEvent. It returns null when the range holds no instances. It
 * returns an empty list when instances exist but none has event type 7.
 */
package com.miui.calendar.event.loader;

import android.content.Context;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.BirthdayEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayEventLoader {

    public static List<BaseEvent> loadBirthdayEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        if (originEventList != null && originEventList.size() != 0) {
            List<BaseEvent> eventList = new ArrayList<>();
            for (Event event : originEventList) {
                BaseEvent baseEvent = parseBirthdayEvent(event);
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
     * Events of other types map to null, and the loop in loadBirthdayEvent skips them.
     */
    private static BaseEvent parseBirthdayEvent(Event event) {
        // event type 7: birthday event
        if (event.mHasEP.getEventType() == 7) {
            return BirthdayEvent.parseBirthdayEvent(event);
        } else {
            return null;
        }
    }
}
