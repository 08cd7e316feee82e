/*
 * Plain holiday record that adds public icon, description and title strings to BaseEvent and
 * prints them in a fixed one-line form.
 */
package com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo;

import com.miui.calendar.event.schema.BaseEvent;

public class HolidayEvent extends BaseEvent {
    public String icon;
    public String description;
    public String title;

    @Override
    public String toString() {
        return "HolidayEvent{title=" + title + ",description=" + description + ",icon=" + icon + "}";
    }
}
