/*
 * Reads calendar instances for a run of Julian days from the platform Calendar provider and turns
 * each row into an Event. load computes the inclusive end day and runs instancesQuery, which
 * restricts rows to visible calendars. buildEventsFromCursor then keeps rows whose day span
 * overlaps the range, mapping each through generateEventFromCursor. The cursor is closed in a
 * finally block even if mapping throws. The type-specific loaders in this package all start from
 * load and filter its list by event type.
 */
package com.miui.calendar.event.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;

import com.miui.calendar.event.schema.Event;
import com.miui.calendar.event.schema.HasEP;
import com.miui.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventLoader {
    public static final String AUTHORITY = "com.miui.calendar";

    private static final String TAG = "CalThd:D:EventLoader";

    // use for instance real query
    private static final String[] EVENT_PROJECTION = new String[]{
            Instances.TITLE, //0
            Instances.EVENT_LOCATION, //1
            Instances.ALL_DAY, //2
            Instances.EVENT_ID, //3
            Instances.BEGIN, // 4
            Instances.END, // 5
            Instances._ID, // 6
            Instances.START_DAY, // 7
            Instances.END_DAY, // 8
            Instances.START_MINUTE, // 9
            Instances.END_MINUTE, // 10
            Instances.HAS_ALARM, // 11
            Instances.RRULE, // 12
            Instances.SELF_ATTENDEE_STATUS, // 13
            Instances.ORGANIZER, // 14
            Instances.GUESTS_CAN_MODIFY, // 15
            "account_name", // 16
            "account_type", // 17
            Instances.CALENDAR_DISPLAY_NAME, // 18
            Instances.CUSTOM_APP_PACKAGE, // 19
            Instances.HAS_EXTENDED_PROPERTIES, // 20
            Instances.DESCRIPTION, // 21
            Instances.CALENDAR_ID, //22
    };

    // use for instance real query
    private static final int PROJECTION_TITLE_INDEX = 0;
    /**
     * Each index constant must match its column's position in EVENT_PROJECTION. Inserting or
     * reordering a column there shifts every later index and makes generateEventFromCursor read
     * the wrong fields.
     */
    private static final int PROJECTION_LOCATION_INDEX = 1;
    private static final int PROJECTION_ALL_DAY_INDEX = 2;
    private static final int PROJECTION_EVENT_ID_INDEX = 3;
    private static final int PROJECTION_BEGIN_INDEX = 4;
    private static final int PROJECTION_END_INDEX = 5;
    private static final int PROJECTION_START_DAY_INDEX = 7;
    private static final int PROJECTION_END_DAY_INDEX = 8;
    private static final int PROJECTION_START_MINUTE_INDEX = 9;
    private static final int PROJECTION_END_MINUTE_INDEX = 10;
    private static final int PROJECTION_HAS_ALARM_INDEX = 11;
    private static final int PROJECTION_RRULE_INDEX = 12;
    private static final int PROJECTION_SELF_ATTENDEE_STATUS_INDEX = 13;
    private static final int PROJECTION_ORGANIZER_INDEX = 14;
    private static final int PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX = 15;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 16;
    private static final int PROJECTION_ACCOUNT_TYPE_INDEX = 17;
    private static final int PROJECTION_CALENDAR_DISPLAY_NAME_INDEX = 18;
    private static final int PROJECTION_CUSTOM_APP_PACKAGE_INDEX = 19;
    private static final int PROJECTION_HAS_EXTENDED_PROPERTIES_INDEX = 20;
    private static final int PROJECTION_DESCRIPTION_INDEX = 21;
    private static final int PROJECTION_CALENDAR_ID_INDEX = 22;

    /**
     * Orders instances by start time, with longer ones first when starts tie, then by title, so
     * the loaders receive a chronological list.
     */
    private static final String SORT_EVENTS_BY = "begin ASC, end DESC, title ASC";

    /**
     * Returns null both for a missing cursor and for zero rows. It returns an empty list when rows
     * exist but none overlaps the range, so callers must handle both cases.
     */
    private static List<Event> buildEventsFromCursor(Context context, Cursor cursor, int startDay, int endDay) {
        if (cursor == null) {
            Logger.w(TAG, "buildEventsFromCursor() cursor is null, return");
            return null;
        } else if (cursor.getCount() == 0) {
            return null;
        }
        List<Event> events = new ArrayList<>();

        Event event;
        int moveToPosition = -1;
        // Rewinding to before the first row lets the moveToNext loop start at row 0, wherever the
        // cursor was left.
        cursor.moveToPosition(moveToPosition);
        while (cursor.moveToNext()) {
            event = generateEventFromCursor(context, cursor);
            // Keeps instances whose day span overlaps the inclusive range. With startDay 100 and
            // endDay 102, an instance on days 98 to 100 is kept, while one on day 103 is dropped.
            if (event.startJulianDay <= endDay && event.endJulianDay >= startDay) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Copies the cursor's current row into a new Event without moving the cursor. The caller is
     * responsible for positioning it.
     */
    private static Event generateEventFromCursor(Context context, Cursor cursor) {
        Event event = new Event();
        event.mId = cursor.getLong(PROJECTION_EVENT_ID_INDEX);
        event.mTitle = cursor.getString(PROJECTION_TITLE_INDEX);
        event.mLocation = cursor.getString(PROJECTION_LOCATION_INDEX);
        event.mAllDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) != 0;
        event.organizer = cursor.getString(PROJECTION_ORGANIZER_INDEX);
        event.guestsCanModify = cursor.getInt(PROJECTION_GUESTS_CAN_INVITE_OTHERS_INDEX) != 0;
        event.mCalendarId = cursor.getLong(PROJECTION_CALENDAR_ID_INDEX);

        // Null or empty titles become the empty string, so later code never receives a null title.
        if (event.mTitle == null || event.mTitle.length() == 0) {
            event.mTitle = "";
        }
        long start = cursor.getLong(PROJECTION_BEGIN_INDEX);
        long end = cursor.getLong(PROJECTION_END_INDEX);

        event.startMillis = start;
        event.startMinute = cursor.getInt(PROJECTION_START_MINUTE_INDEX);
        event.startJulianDay = cursor.getInt(PROJECTION_START_DAY_INDEX);

        event.endMillis = end;
        event.endMinute = cursor.getInt(PROJECTION_END_MINUTE_INDEX);
        event.endJulianDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
        event.mHasAlarm = cursor.getInt(PROJECTION_HAS_ALARM_INDEX) != 0;

        // Any non-empty recurrence rule marks the instance as repeating. The rule text itself is
        // not stored on the Event.
        String rrule = cursor.getString(PROJECTION_RRULE_INDEX);
        if (!TextUtils.isEmpty(rrule)) {
            event.isSolarRepeating = true;
        } else {
            event.isSolarRepeating = false;
        }

        event.selfAttendeeStatus = cursor.getInt(PROJECTION_SELF_ATTENDEE_STATUS_INDEX);
        event.mAccountName = cursor.getString(PROJECTION_ACCOUNT_NAME_INDEX);
        event.mAccountType = cursor.getString(PROJECTION_ACCOUNT_TYPE_INDEX);
        event.mCalendarDisplayName = cursor.getString(PROJECTION_CALENDAR_DISPLAY_NAME_INDEX);
        event.mCustomAppPackage = cursor.getString(PROJECTION_CUSTOM_APP_PACKAGE_INDEX);
        // The raw extended-properties value is wrapped in HasEP, and the type loaders call its
        // getEventType() to pick their events.
        event.mHasEP = new HasEP(cursor.getInt(PROJECTION_HAS_EXTENDED_PROPERTIES_INDEX));
        event.mDescription = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
        return event;
    }

    /**
     * Builds a search-by-day Instances URI from the two Julian days and adds the visible=1
     * condition in every branch, whatever selection the caller passes.
     */
    private static Cursor instancesQuery(ContentResolver cr, String[] projection, int startDay, int endDay,
                                         String selection, String[] selectionArgs, String instancesSortOrder) {
        String WHERE_CALENDARS_VISIBLE = "visible=?";
        String[] WHERE_CALENDARS_ARGS = {"1"};

        Uri.Builder builder = Instances.CONTENT_SEARCH_BY_DAY_URI.buildUpon();
        ContentUris.appendId(builder, startDay);
        ContentUris.appendId(builder, endDay);
        // Fills the search-term path segment that the search-by-day URI expects after the day
        // range.
        builder.appendPath(" ");

        String where;
        String[] whereArgs;

        // With selection title=? and args {A}, the query becomes (title=?) AND visible=? with args
        // {A, 1}. A selection without args gets just {1}.
        if (TextUtils.isEmpty(selection)) {
            where = WHERE_CALENDARS_VISIBLE;
            whereArgs = WHERE_CALENDARS_ARGS;
        } else {
            where = "(" + selection + ") AND " + WHERE_CALENDARS_VISIBLE;
            if (selectionArgs == null || selectionArgs.length <= 0) {
                whereArgs = WHERE_CALENDARS_ARGS;
            } else {
                // copyOf adds one null slot at the end. That slot is then set to the visibility
                // argument so it binds the trailing placeholder.
                whereArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                whereArgs[whereArgs.length - 1] = WHERE_CALENDARS_ARGS[0];
            }
        }

        // A null sort order falls back to begin ASC. load always passes SORT_EVENTS_BY instead.
        return cr.query(builder.build(), projection, where, whereArgs,
                (instancesSortOrder == null) ? "begin ASC" : instancesSortOrder);
    }

    /**
     * Returns the instances overlapping dateNumber days from Julian day startDay, or null when the
     * query yields no rows.
     */
    public static List<Event> load(Context context, int startDay, int dateNumber) {
        Cursor cursor = null;
        // endDay is inclusive; dateNumber = 1 covers startDay only.
        int endDay = startDay + dateNumber - 1;
        try {
            cursor = instancesQuery(context.getContentResolver(), EVENT_PROJECTION, startDay,
                    endDay, null, null, SORT_EVENTS_BY);
            return buildEventsFromCursor(context, cursor, startDay, endDay);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
