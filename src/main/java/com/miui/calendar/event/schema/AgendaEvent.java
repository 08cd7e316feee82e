/*
 * Builds the agenda card's record of a plain event from an instance row, copying its title,
 * location and all-day flag on top of the base fields.
 */
package com.miui.calendar.event.schema;

/**
 * Plain calendar event, shown by the agenda card as type 1.
 */
public class AgendaEvent extends BaseEvent {
    public String title;
    public String location;
    public boolean isAllDay;

    public static AgendaEvent parseAgendaEvent(Event event) {
        AgendaEvent agendaEvent = new AgendaEvent();
        agendaEvent.eventType = 1;
        // No extended-property JSON is passed, so createTimeMillis stays 0.
        fillBaseEvent(agendaEvent, event, null);
        agendaEvent.title = event.mTitle;
        agendaEvent.location = event.mLocation;
        agendaEvent.isAllDay = event.mAllDay;
        return agendaEvent;
    }

    @Override
    public String toString() {
        return "AgendaEvent{" +
                "title='" + title + '\'' +
                ", location='" + location + '\'' +
                ", isAllDay=" + isAllDay +
                "} " + super.toString();
    }
}
