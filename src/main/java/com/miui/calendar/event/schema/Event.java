/*
 * A plain holder of one instance's columns with no logic. Readers fill and read the fields
 * directly.
 */
package com.miui.calendar.event.schema;

/**
 * One row of the calendar Instances table, as EventLoader reads it.
 */
public class Event {
    public long mId;
    public long mCalendarId;
    public String mTitle;
    public String mLocation;
    public String organizer;
    public String mAccountName;
    public String mAccountType;
    public String mCalendarDisplayName;
    public String mCustomAppPackage;
    public String mDescription;
    public boolean mAllDay;
    public boolean guestsCanModify;
    public boolean mHasAlarm;
    public boolean isSolarRepeating;
    public long startMillis;
    public long endMillis;
    public int startMinute;
    public int startJulianDay;
    public int endMinute;
    public int endJulianDay;
    public int selfAttendeeStatus;
    /**
     * This is the packed type value: getEventType() drops bit 0 and returns the rest, so a raw 13
     * gives 6.
     */
    public HasEP mHasEP;
}
