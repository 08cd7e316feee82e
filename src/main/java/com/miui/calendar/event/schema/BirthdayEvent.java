/*
 * Builds the card model for a birthday from an Instances row. It sets a fixed eventType of 2,
 * fills the base fields with no extended-property JSON, and then copies the row's title and
 * all-day flag.
 */
package com.miui.calendar.event.schema;

/**
 * Birthday event, shown by the agenda card as type 2.
 */
public class BirthdayEvent extends BaseEvent {
    public String title;
    public boolean isAllDay;

    public static BirthdayEvent parseBirthdayEvent(Event event) {
        BirthdayEvent birthdayEvent = new BirthdayEvent();
        birthdayEvent.eventType = 2;
        fillBaseEvent(birthdayEvent, event, null);
        birthdayEvent.title = event.mTitle;
        birthdayEvent.isAllDay = event.mAllDay;
        return birthdayEvent;
    }

    @Override
    public String toString() {
        return "BirthdayEvent{" +
                "title='" + title + '\'' +
                ", isAllDay=" + isAllDay +
                "} " + super.toString();
    }
}
