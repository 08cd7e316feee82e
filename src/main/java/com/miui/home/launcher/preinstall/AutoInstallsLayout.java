package com.miui.home.launcher.preinstall;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Types shared by the default layout parsers.
 */
public class AutoInstallsLayout {

    /**
     * What the parser needs from the database owner: new item ids and checked inserts.
     */
    public interface LayoutParserCallback {
        long generateNewItemId();

        /**
         * Returns the new row id, or a negative value when the insert failed.
         */
        long insertAndCheck(SQLiteDatabase db, ContentValues values);
    }

    /**
     * A folder the layout names, with the rank the next item put into it takes.
     */
    public static class DefaultFolderInfo {
        public long id;
        public int rank;

        public DefaultFolderInfo(long id, int rank) {
            this.id = id;
            this.rank = rank;
        }
    }
}
