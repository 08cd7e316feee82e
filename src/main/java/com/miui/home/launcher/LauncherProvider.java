/*
 * Serves the launcher's SQLite database as a ContentProvider. SqlArguments turns each URI into a
 * table name, plus either the caller's selection or an _id match. query, insert, delete and update
 * run that against the helper's writable database while holding one lock, which other code can
 * also take through getLock. Writes that change rows notify observers of the URI they were given.
 * The first time the database is opened, the helper creates the favorites, screens and packages
 * tables and fills favorites from the default workspace XML. It then adds a screens row for each
 * screen id the parser reported. call handles one method, a full WAL checkpoint, under the same
 * lock.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.home.R;
import com.miui.home.launcher.preinstall.AutoInstallsLayout;
import com.miui.home.launcher.preinstall.PocoLayoutParser;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;

/**
 * The favorites/screens/packages database behind LauncherSettings' content URIs.
 */
public class LauncherProvider extends ContentProvider {
    private static final String TAG = "Launcher.LauncherProvider";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the schema unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every database access in this class holds this lock, and getLock hands it out so other code
     * can serialise with the provider's reads and writes.
     */
    private final Object mLock = new Object();
    private DatabaseHelper mOpenHelper;
    /**
     * volatile so that a thread calling isReady sees the write made in onCreate.
     */
    private volatile boolean mIsReady;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; the first getWritableDatabase call
        // creates or opens it and, for a new file, runs DatabaseHelper.onCreate.
        mOpenHelper = new DatabaseHelper(getContext());
        mIsReady = true;
        // The cloud backup service and restore receiver reach the provider through the app.
        MainApplication.getLauncherApplication(getContext()).setLauncherProvider(this);
        return true;
    }

    public Object getLock() {
        return mLock;
    }

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * content://authority/table or content://authority/table/id.
     */
    private static class SqlArguments {
        /**
         * Always the first path segment, whatever follows it.
         */
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri url, String where, String[] args) {
            this.table = url.getPathSegments().get(0);
            if (url.getPathSegments().size() == 1) {
                this.where = where;
                this.args = args;
            } else {
                if (!TextUtils.isEmpty(where)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: " + url);
                }
                this.where = "_id=?";
                this.args = new String[]{String.valueOf(ContentUris.parseId(url))};
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // getType passes a null where, so a table URI keeps a null where and gets the dir type,
        // while an id URI gets "_id=?" and the item type.
        return TextUtils.isEmpty(args.where) ? "vnd.android.cursor.dir/" + args.table : "vnd.android.cursor.item/" + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        synchronized (mLock) {
            // Reads also use the writable database, so a query can be what first creates the file
            // and its default layout. The notification URI lets the cursor hear later notifyChange
            // calls for the same URI.
            Cursor result = qb.query(mOpenHelper.getWritableDatabase(), projection, args.where, args.args, null, null, sortOrder);
            result.setNotificationUri(getContext().getContentResolver(), uri);
            return result;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SqlArguments args = new SqlArguments(uri, null, null);
        long rowId;
        synchronized (mLock) {
            // A negative row id is treated as failure: the method returns null and sends no
            // notification.
            rowId = LauncherDbUtils.insertDatabaseAndCheck(mOpenHelper.getWritableDatabase(), args.table, null, initialValues);
        }
        if (rowId < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, rowId);
        // Observers are notified on the URI that was passed in, not on the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count;
        synchronized (mLock) {
            count = LauncherDbUtils.safelyDeleteFromDB(mOpenHelper.getWritableDatabase(), args.table, args.where, args.args);
        }
        // Nothing is notified when no row matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count;
        synchronized (mLock) {
            count = LauncherDbUtils.safelyUpdateDatabase(mOpenHelper.getWritableDatabase(), args.table, values, args.where, args.args);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // settings, prompts and background
    /**
     * fillBackDataBase: writes what the database still holds in its log into the database file,
     * so a copy of the file (cloud backup) is complete.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (LauncherSettings.Methods.METHOD_CALL_FILLBACK_DATABASE.equals(method)) {
            synchronized (mLock) {
                Cursor c = mOpenHelper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
                c.moveToFirst();
                c.close();
            }
        }
        // Returns null for every method, including the one it handles.
        return null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DeviceConfig.getDatabaseName(), null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Slogger.d(TAG, "creating new launcher database");
            // New favorites default to appWidgetId -1, launchCount 1 and itemFlags 0.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER,"
                    + " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + " isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER,"
                    + " launchCount INTEGER NOT NULL DEFAULT 1, sortMode INTEGER, itemFlags INTEGER NOT NULL DEFAULT 0, profileId INTEGER DEFAULT 0,"
                    + " label TEXT, ToggleId INTEGER)");
            db.execSQL("CREATE TABLE screens (_id INTEGER PRIMARY KEY, title TEXT, screenOrder INTEGER NOT NULL DEFAULT -1,"
                    + " screenType INTEGER NOT NULL DEFAULT 0)");
            // The column name is quoted because DELETE is an SQL keyword.
            db.execSQL("CREATE TABLE packages (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, \"delete\" INTEGER NOT NULL DEFAULT 0,"
                    + " keepItem INTEGER NOT NULL DEFAULT 0, loadMissing INTEGER NOT NULL DEFAULT 0)");
            // SQLiteOpenHelper runs onCreate inside a transaction, so a failure while loading the
            // layout also rolls back the new tables.
            loadDefaultLayout(db);
        }

        /**
         * First run: the default layout with its recommend folder, and a screens row for each
         * screen it uses.
         */
        private void loadDefaultLayout(SQLiteDatabase db) {
            DeviceConfig.init(mContext);
            // A one-element array lets the anonymous callback increment the counter. Item ids are
            // handed out as 1, 2, 3 and so on, in the order the parser asks for them.
            long[] nextId = {1};
            ArrayList<Long> screenIds = new ArrayList<>();
            new PocoLayoutParser(mContext, null, new AutoInstallsLayout.LayoutParserCallback() {
                @Override
                public long generateNewItemId() {
                    return nextId[0]++;
                }

                @Override
                public long insertAndCheck(SQLiteDatabase database, ContentValues values) {
                    // Writes straight to the database passed in, not through the provider or its
                    // lock. SQLiteDatabase.insert returns -1 on failure.
                    return database.insert("favorites", null, values);
                }
            }, mContext.getResources(), R.xml.default_workspace).loadLayout(db, screenIds);
            // A screen's order is its index in screenIds: [3, 1] gives screen 3 order 0 and screen
            // 1 order 1.
            for (int i = 0; i < screenIds.size(); i++) {
                ContentValues screen = new ContentValues();
                screen.put("_id", screenIds.get(i));
                screen.put(LauncherSettings.Screens.ORDER, i);
                db.insert("screens", null, screen);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
