/*
 * Finds trip events in the calendar. loadTripEvent reads instances for a day range through
 * EventLoader and keeps those that parseTripEvent can turn into a TrainEvent or FlightEvent from
 * the JSON of their extended property. The two queries that start from today build on it: one
 * returns the first trip in list order whose end has not passed, the other the trips created
 * today. Null means EventLoader found no instances; an empty list means there were instances but
 * none of them were trips.
 */
package com.miui.calendar.event.loader;

import android.content.Context;
import android.text.TextUtils;

import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.event.schema.TrainEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Trips are train (type 5, "train_info") and flight (type 6, "flight_info") events.
 */
public class TripEventLoader {
    private static final String TAG = "CalThd:D:TripEventLoader";

    /**
     * The first trip, in begin order, from today on within limitDays that has not ended yet.
     */
    public static BaseEvent loadNextTripEvent(Context context, int limitDays) {
        List<BaseEvent> tripEvents = loadTripEvent(context, Calendar.getInstance(), limitDays);
        if (tripEvents == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (BaseEvent tripEvent : tripEvents) {
            // The end time is checked, not the start, so a trip already under way still counts: a
            // flight that took off an hour ago and lands later is returned.
            if (tripEvent.endTimeMillis >= now) {
                return tripEvent;
            }
        }
        return null;
    }

    /**
     * Same contract as the other loaders: null when the range has no instances, else the trips
     * among them.
     */
    public static List<BaseEvent> loadTripEvent(Context context, Calendar date, int days) {
        // The start is converted to a Julian day, so the range covers whole days from the date's
        // day, whatever its time of day.
        List<Event> originEventList = EventLoader.load(context, TimeUtils.getJulianDay(date), days);
        if (originEventList == null || originEventList.size() == 0) {
            return null;
        }
        List<BaseEvent> eventList = new ArrayList<>();
        for (Event event : originEventList) {
            BaseEvent baseEvent = parseTripEvent(context, event);
            if (baseEvent != null) {
                eventList.add(baseEvent);
            }
        }
        return eventList;
    }

    /**
     * Trips within limitDays from today whose createTimeMillis falls on today.
     */
    public static List<BaseEvent> loadTripEventBookedToday(Context context, int limitDays) {
        Calendar today = Calendar.getInstance();
        List<BaseEvent> tripEvents = loadTripEvent(context, today, limitDays);
        if (tripEvents == null) {
            return null;
        }
        int todayJulianDay = TimeUtils.getJulianDay(today);
        List<BaseEvent> eventList = new ArrayList<>();
        // One Calendar is reused for every event to convert its create time.
        Calendar created = Calendar.getInstance();
        for (BaseEvent tripEvent : tripEvents) {
            created.setTimeInMillis(tripEvent.createTimeMillis);
            // Matching whole Julian days accepts any create time on today's calendar day; an
            // unknown create time of 0 falls in 1970 and never matches.
            if (TimeUtils.getJulianDay(created) == todayJulianDay) {
                eventList.add(tripEvent);
            }
        }
        return eventList;
    }

    private static BaseEvent parseTripEvent(Context context, Event event) {
        // The type decides which extended property to read; any type other than 5 or 6 is not a
        // trip.
        int type = event.mHasEP.getEventType();
        String name;
        if (type == 5) {
            name = "train_info";
        } else if (type == 6) {
            name = "flight_info";
        } else {
            return null;
        }
        JSONObject epJson = EPUtils.getEPJson(context, event.mId, name);
        if (epJson == null) {
            Logger.w(TAG, "parseTripEvent() epJson is null");
            return null;
        }
        try {
            // getString throws when "value" is missing; the catch below logs it and the event is
            // skipped.
            String infoStr = epJson.getString("value");
            if (TextUtils.isEmpty(infoStr)) {
                Logger.w(TAG, "parseTripEvent(): infoStr is empty");
                return null;
            }
            JSONObject json = new JSONObject(infoStr);
            // Malformed JSON in the value also lands in the catch and skips the event.
            return type == 5 ? TrainEvent.parseTrainEvent(event, json) : FlightEvent.parseFlightEvent(event, json);
        } catch (Exception e) {
            Logger.e(TAG, "parseTripEvent()", e);
        }
        return null;
    }
}
