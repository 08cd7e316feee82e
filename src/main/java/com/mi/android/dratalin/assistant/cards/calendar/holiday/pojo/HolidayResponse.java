package com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo;

import java.util.List;

/**
 * Answer of the holiday service: code 0 and the holidays of the asked day in data.
 */
public class HolidayResponse {
    public int code;
    public List<Holiday> data;

    /**
     * One holiday; the field names are the keys AgendaBaseEventUtil reads.
     */
    public static class Holiday {
        public long id;
        public String name;
        public String description;
        public String icon;
    }
}
