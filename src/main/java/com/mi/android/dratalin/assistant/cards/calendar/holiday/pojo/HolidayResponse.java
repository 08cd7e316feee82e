package com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo;

import java.util.List;

/**
 * Body of the holiday API: today's holidays under "data".
 */
public class HolidayResponse {
    public List<Holiday> data;

    public static class Holiday {
        public long id;
        public String name;
        public String description;
        public String icon;
    }
}
