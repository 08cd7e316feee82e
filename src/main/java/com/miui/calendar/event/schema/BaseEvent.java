package com.miui.calendar.event.schema;

import org.json.JSONObject;

/**
 * Common part of every calendar event. The field names are the JSON keys the agenda card reads
 * after the events cross the QUERY_AGENDA broadcast.
 */
public class BaseEvent {
    public static final String CREATE_TIME_MILLIS = "createTimeMillis";
    public long id;
    public int eventType;
    public long startTimeMillis;
    public long endTimeMillis;
    /**
     * When the event was made (a booking time for trips), taken from the extended property JSON.
     * 0 when unknown.
     */
    public long createTimeMillis;

    /**
     * Copies id and times from the instance row; json may be null for events without an extended
     * property.
     */
    protected static void fillBaseEvent(BaseEvent baseEvent, Event event, JSONObject json) {
        baseEvent.id = event.mId;
        baseEvent.startTimeMillis = event.startMillis;
        baseEvent.endTimeMillis = event.endMillis;
        if (json != null) {
            baseEvent.createTimeMillis = json.optLong(CREATE_TIME_MILLIS);
        }
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "id=" + id +
                ", eventType=" + eventType +
                ", startTimeMillis=" + startTimeMillis +
                ", endTimeMillis=" + endTimeMillis +
                ", createTimeMillis=" + createTimeMillis +
                '}';
    }
}
