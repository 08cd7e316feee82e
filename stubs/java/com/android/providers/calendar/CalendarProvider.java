// Stand-in for the system calendar provider (authority com.android.calendar): keeps the
// Calendars, Events, ExtendedProperties and Instances rows a run inserts in an in-memory SQLite
// database and answers the queries the calendar API makes. Not in the manifest: a run registers
// it, e.g. Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENTS_ID = 3;
    private static final int EXTENDED_PROPERTIES = 4;
    private static final int EXTENDED_PROPERTIES_ID = 5;
    private static final int INSTANCES = 6;
    private static final int INSTANCES_BY_DAY = 7;
    private static final int INSTANCES_SEARCH = 8;
    private static final int INSTANCES_SEARCH_BY_DAY = 9;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int EPOCH_JULIAN_DAY = 2440588;

    /**
     * Only these paths match here; the platform calendar provider also serves paths such as
     * calendars by id, attendees and reminders, which in this stub fall to the default case and
     * throw IllegalArgumentException.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = CalendarContract.AUTHORITY;
        sMatcher.addURI(a, "calendars", CALENDARS);
        sMatcher.addURI(a, "events", EVENTS);
        sMatcher.addURI(a, "events/#", EVENTS_ID);
        sMatcher.addURI(a, "extendedproperties", EXTENDED_PROPERTIES);
        sMatcher.addURI(a, "extendedproperties/#", EXTENDED_PROPERTIES_ID);
        sMatcher.addURI(a, "instances/when/#/#", INSTANCES);
        sMatcher.addURI(a, "instances/whenbyday/#/#", INSTANCES_BY_DAY);
        sMatcher.addURI(a, "instances/search/#/#/*", INSTANCES_SEARCH);
        sMatcher.addURI(a, "instances/searchbyday/#/#/*", INSTANCES_SEARCH_BY_DAY);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, account_name TEXT,"
                        + " account_type TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER,"
                        + " title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0, rrule TEXT,"
                        + " hasAlarm INTEGER NOT NULL DEFAULT 0,"
                        + " hasExtendedProperties INTEGER NOT NULL DEFAULT 0, organizer TEXT,"
                        + " guestsCanModify INTEGER NOT NULL DEFAULT 0,"
                        + " selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, customAppPackage TEXT,"
                        + " eventTimezone TEXT)");
                db.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY,"
                        + " event_id INTEGER, name TEXT, value TEXT)");
                // One instance per event: repeating rules are kept but not expanded.
                db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY, event_id INTEGER,"
                        + " begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER,"
                        + " startMinute INTEGER, endMinute INTEGER)");
                db.execSQL("CREATE VIEW view_instances AS SELECT Instances._id AS _id,"
                        + " Instances.event_id AS event_id, begin, end, startDay, endDay, startMinute,"
                        + " endMinute, title, eventLocation, description, allDay, rrule, hasAlarm,"
                        + " hasExtendedProperties, organizer, guestsCanModify, selfAttendeeStatus,"
                        + " customAppPackage, calendar_id, account_name, account_type,"
                        + " calendar_displayName, calendar_color AS displayColor, visible"
                        + " FROM Instances JOIN Events ON Instances.event_id = Events._id"
                        + " JOIN Calendars ON Events.calendar_id = Calendars._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int match = sMatcher.match(uri);
        switch (match) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS_ID:
                return db.query("Events", projection, and("_id=?", selection),
                        args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
            case EXTENDED_PROPERTIES:
                return db.query("ExtendedProperties", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
            case INSTANCES_BY_DAY:
            case INSTANCES_SEARCH:
            case INSTANCES_SEARCH_BY_DAY: {
                List<String> segments = uri.getPathSegments();
                boolean byDay = match == INSTANCES_BY_DAY || match == INSTANCES_SEARCH_BY_DAY;
                // Instances overlapping [first, second]: millis end-exclusive, days inclusive.
                String where = byDay ? "startDay<=? AND endDay>=?" : "begin<? AND end>?";
                List<String> whereArgs = new ArrayList<>(Arrays.asList(segments.get(3), segments.get(2)));
                if (match == INSTANCES_SEARCH || match == INSTANCES_SEARCH_BY_DAY) {
                    String search = segments.get(4).trim();
                    if (!TextUtils.isEmpty(search)) {
                        where += " AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)";
                        for (int i = 0; i < 3; i++) {
                            whereArgs.add("%" + search + "%");
                        }
                    }
                }
                if (selectionArgs != null) {
                    whereArgs.addAll(Arrays.asList(selectionArgs));
                }
                return db.query("view_instances", projection, and(where, selection),
                        whereArgs.toArray(new String[0]), null, null, sortOrder);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id;
        switch (sMatcher.match(uri)) {
            case CALENDARS:
                id = db.insertOrThrow("Calendars", null, values);
                break;
            case EVENTS:
                id = db.insertOrThrow("Events", null, values);
                writeInstance(db, id);
                break;
            case EXTENDED_PROPERTIES:
                id = db.insertOrThrow("ExtendedProperties", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /**
     * extendedproperties/# is taken as the event id, as the calendar API writes it; the row
     * updated is that event's property named in values.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sMatcher.match(uri)) {
            case EVENTS_ID:
                count = db.update("Events", values, and("_id=?", selection),
                        args(uri.getLastPathSegment(), selectionArgs));
                writeInstance(db, Long.parseLong(uri.getLastPathSegment()));
                break;
            case EXTENDED_PROPERTIES_ID:
                count = db.update("ExtendedProperties", values, "event_id=? AND name=?",
                        new String[]{uri.getLastPathSegment(), values.getAsString("name")});
                break;
            case EXTENDED_PROPERTIES:
                count = db.update("ExtendedProperties", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sMatcher.match(uri)) {
            case EVENTS_ID:
                String id = uri.getLastPathSegment();
                count = db.delete("Events", "_id=?", new String[]{id});
                db.delete("Instances", "event_id=?", new String[]{id});
                db.delete("ExtendedProperties", "event_id=?", new String[]{id});
                break;
            case EXTENDED_PROPERTIES:
                count = db.delete("ExtendedProperties", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null, whereas the platform calendar provider returns a MIME
        // type for the URIs it serves.
        return null;
    }

    /**
     * Day and minute columns count in the default time zone, and in UTC for all-day events.
     */
    private void writeInstance(SQLiteDatabase db, long eventId) {
        db.delete("Instances", "event_id=?", new String[]{String.valueOf(eventId)});
        Cursor c = db.query("Events", new String[]{"dtstart", "dtend", "allDay"}, "_id=?",
                new String[]{String.valueOf(eventId)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return;
            }
            long begin = c.getLong(0);
            long end = c.isNull(1) ? begin : c.getLong(1);
            TimeZone zone = c.getInt(2) != 0 ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("begin", begin);
            values.put("end", end);
            values.put("startDay", julianDay(begin, zone));
            values.put("startMinute", minute(begin, zone));
            // An instance ending at midnight ends on the day before.
            long last = end > begin ? end - 1 : end;
            values.put("endDay", julianDay(last, zone));
            values.put("endMinute", end > begin && minute(end, zone) == 0 ? 24 * 60 : minute(end, zone));
            db.insertOrThrow("Instances", null, values);
        } finally {
            c.close();
        }
    }

    private static int julianDay(long millis, TimeZone zone) {
        return (int) Math.floorDiv(millis + zone.getOffset(millis), DAY_MILLIS) + EPOCH_JULIAN_DAY;
    }

    private static int minute(long millis, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
    }

    private static String and(String where, String selection) {
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(String first, String[] rest) {
        List<String> list = new ArrayList<>();
        list.add(first);
        if (rest != null) {
            list.addAll(Arrays.asList(rest));
        }
        return list.toArray(new String[0]);
    }
}
