/*
 * Loads calendar instances for a run of days starting at a given date and keeps only plain agenda
 * events, each converted by AgendaEvent. It returns null when the range has no instances at all.
 * It returns an empty list when instances exist but none has event type 0.
 */
package com.miui.calendar.event.loader;

import android.content.Context;

import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgendaEventLoader {
    public static List<BaseEvent> loadAgendaEvent(Context context, Calendar date, int days) {
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        if (originEventList != null && originEventList.size() != 0) {
            List<BaseEvent> eventList = new ArrayList<>();
            for (Event event : originEventList) {
                BaseEvent baseEvent = parseAgendaEvent(event);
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
     * Any other event type yields null, and loadAgendaEvent then leaves the event out.
     */
    private static BaseEvent parseAgendaEvent(Event event) {
        // event type 0: plain agenda event
        if (event.mHasEP.getEventType() == 0) {
            return AgendaEvent.parseAgendaEvent(event);
        } else {
            return null;
        }
    }
}
