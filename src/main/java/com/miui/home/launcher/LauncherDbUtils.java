/*
 * Static helpers over SQLiteDatabase. getScreenIdsFromCursor turns screen rows into ordered
 * ScreenInfo objects and closes the cursor. The safely* wrappers skip a null or closed database
 * and log any SQLiteException at debug level, returning 0 rows, -1 or nothing in place of an
 * exception. insertDatabaseAndCheck adds a guard for the favorites table and then hands off to
 * safelyInsertDatabase.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

class LauncherDbUtils {
    public static final String TAG = "LauncherDbUtils";


    /**
     * Returns null for a null cursor and otherwise always closes it, even if reading throws. Each
     * row's rank is its position in the list, so the third row read gets rank 2. A table with no
     * screenType column gives type 0.
     */
    public static ArrayList<ScreenUtils.ScreenInfo> getScreenIdsFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            ArrayList<ScreenUtils.ScreenInfo> screenIds = new ArrayList<>();
            final int indexId = c.getColumnIndex("_id");
            final int indexType = c.getColumnIndex("screenType");
            // moveToNext starts from the cursor's current position, so any rows the caller has
            // already passed are not included.
            while (c.moveToNext()) {
                long screenId = c.getLong(indexId);
                int screenType = (indexType != -1) ? c.getInt(indexType) : 0;
                ScreenUtils.ScreenInfo screenInfo = new ScreenUtils.ScreenInfo(screenId, screenIds.size(), screenType);
                screenIds.add(screenInfo);
            }
            return screenIds;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static long insertDatabaseAndCheck(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) {
        // Only the favorites table goes through this check; inserts into any other table pass
        // straight through to safelyInsertDatabase.
        if (TextUtils.equals("favorites", table) && !initialValues.containsKey("_id") && initialValues.get("_id") != null && initialValues.getAsLong("_id") >= 0) {
            throw new RuntimeException("Error: attempting to add item to Favorites table without specifying an id");
        }
        return safelyInsertDatabase(db, table, nullColumnHack, initialValues);
    }

    public static int safelyUpdateDatabase(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            if (db != null && db.isOpen()) {
                rows = db.update(table, values, whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "update db fail", e);
        }
        return rows;
    }

    /**
     * SQLiteDatabase.insert also returns -1 when an insert fails, so a caller that gets -1 cannot
     * tell whether the database was closed or the insert failed.
     */
    public static long safelyInsertDatabase(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        try {
            if (db != null && db.isOpen()) {
                return db.insert(table, nullColumnHack, values);
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "insert to db fail", e);
        }
        return -1;
    }

    public static int safelyDeleteFromDB(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            if (db != null && db.isOpen()) {
                rows = db.delete(table, whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "delete from db fail", e);
        }
        return rows;
    }

    /**
     * execSQL returns nothing, so a failed statement shows up only in the debug log.
     */
    public static void safelyExecSQL(SQLiteDatabase db, String sql) {
        try {
            if (db != null && db.isOpen()) {
                db.execSQL(sql);
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "exec sql fail", e);
        }
    }
}
