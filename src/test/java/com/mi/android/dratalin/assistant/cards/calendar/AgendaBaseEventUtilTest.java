/*
 * Checks AgendaBaseEventUtil's static parsers, which turn JSON arrays into lists of BaseEvent.
 * Agenda entries keep the fields written into the JSON, holidays come out with event type 11, and
 * empty, truncated or null input yields null rather than an empty list.
 */
package com.mi.android.dratalin.assistant.cards.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgendaBaseEventUtilTest {

    @Test
    public void agendaList_readsTheFieldsTheProviderWrites() {
        // Only the first element carries an id; the second sets just eventType.
        List<BaseEvent> list = AgendaBaseEventUtil.Json2AgendaEventList(
                "[{\"id\":5,\"eventType\":1,\"startTimeMillis\":10,\"endTimeMillis\":20,"
                        + "\"isAllDay\":true,\"title\":\"Standup\",\"location\":\"Room 1\"},{\"eventType\":1}]");
        AgendaEvent event = (AgendaEvent) list.get(0);
        assertEquals(5, event.id);
        assertEquals(20, event.endTimeMillis);
        assertEquals("Standup|Room 1|true", event.title + "|" + event.location + "|" + event.isAllDay);
        // an element without id stays in the list as null
        assertEquals(2, list.size());
        assertNull(list.get(1));
    }

    @Test
    public void emptyOrBrokenJson_givesNull() {
        // Each parser is fed a different bad input here: an empty string, a truncated array and
        // null.
        assertNull(AgendaBaseEventUtil.Json2AgendaEventList(""));
        assertNull(AgendaBaseEventUtil.Json2BirthdayEventList("[{"));
        assertNull(AgendaBaseEventUtil.Json2HolidayEventList(null));
    }

    @Test
    public void holidays_getType11AndKeepAMissingIconNull() {
        List<BaseEvent> list = AgendaBaseEventUtil.Json2HolidayEventList(
                "[{\"id\":3,\"name\":\"Republic Day\",\"description\":\"National holiday\"}]");
        HolidayEvent holiday = (HolidayEvent) list.get(0);
        // The JSON has no eventType field, so the 11 comes from the holiday parser itself.
        assertEquals(11, holiday.eventType);
        assertEquals("Republic Day", holiday.title);
        assertNull(holiday.icon);
    }
}
