/*
 * Starts calendar-related screens. Each public method builds an implicit Intent (sync settings,
 * calendar time view, event insert or event view) and hands it to startActivity. That helper adds
 * the caller's flags and logs, rather than throws, when no app handles the intent. Nothing is
 * returned, so callers cannot tell whether a screen opened.
 */
package com.miui.calendar.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.miui.calendar.event.schema.BaseEvent;

/**
 * Opens screens of the calendar app through the standard calendar intents. flags are added to
 * each intent as given.
 */
public class JumpUtils {
    private static final String TAG = "CalThd:D:JumpUtils";

    /**
     * The accounts that sync calendars.
     */
    public static void viewAccountSettingActivity(Context context, int flags) {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        // Limits the sync settings screen to accounts that sync the calendar provider's authority.
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{CalendarContract.AUTHORITY});
        startActivity(context, intent, flags);
    }

    /**
     * The calendar at the present time.
     */
    public static void viewAgendaActivity(Context context, int flags) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        startActivity(context, new Intent(Intent.ACTION_VIEW, builder.build()), flags);
    }

    /**
     * A new event.
     */
    public static void viewEditEventActivity(Context context, int flags) {
        startActivity(context, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), flags);
    }

    /**
     * The event's own page, at the instance's times.
     */
    public static void viewEventDetail(Context context, BaseEvent baseEvent, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, baseEvent.id));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, baseEvent.startTimeMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, baseEvent.endTimeMillis);
        startActivity(context, intent, flags);
    }

    private static void startActivity(Context context, Intent intent, int flags) {
        // addFlags ORs the flags into the intent. A caller holding a non-Activity context must
        // include FLAG_ACTIVITY_NEW_TASK, or startActivity throws an exception that the catch
        // below does not handle.
        intent.addFlags(flags);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "startActivity() no calendar app for " + intent, e);
        }
    }
}
