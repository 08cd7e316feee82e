/*
 * Reads rows from the older assistant's SQLite database and decrypts their payloads for the
 * migrators. The constructor opens or creates the database file. query selects the data, unique_id
 * and timestamp columns of the data table for one package value. getData decrypts the first
 * matching row, and get first prefixes a short key with the old package namespace. relese closes
 * the database once migration is done.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.io.File;

public class AssistantOldDataProvider {

    private static final String DB_NAME = "assistant_dratalin.db";

    public static final String DATA_TABLE = "data";

    public final static String UNIQUE_ID = "unique_id";
    public final static String DATA = "data";
    public final static String TIMESTAMP = "timestamp";

    private static final String TAG = "AssistantOldDataProvider";

    private Context mContext;
    private SQLiteDatabase db;

    /**
     * Keeps the application context for the migrators; if opening fails, db stays null, and query
     * then catches the failure and returns null.
     */
    public AssistantOldDataProvider(Context context) {
        mContext = context.getApplicationContext();
        File dbPath = context.getDatabasePath(DB_NAME);
        if (dbPath.exists()) {
            PALog.d(TAG, " File is exists !");
        }
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, "key_fav_series" becomes
     * "com.mi.android.globalpersonalassistant.key_fav_series".
     */
    private static String getDbPackageName(String pkg) {
        return "com.mi.android.globalpersonalassistant." + pkg;
    }

    public String get(String pkg) {
        String pkgName = getDbPackageName(pkg);
        return getData(pkgName);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns null when no row matches or the query failed, "" when the first row's data is empty,
     * and otherwise the decrypted text; an exception is logged and whatever ret held at that
     * point, normally "", is returned.
     */
    public String getData(String pkgName) {
        String ret = "";
        Cursor cursor = null;
        try {
            cursor = query(pkgName);
            if (cursor == null || cursor.getCount() == 0) {
                ret = null;
            } else {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndex(DATA));
                    if (!TextUtils.isEmpty(data)) {
                        // Decryption key is the row timestamp followed by the last three characters of the package name
                        String prefix = pkgName.substring(pkgName.length() - 3);
                        long whichTime = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
                        // For example, a package ending in "stock.user" with timestamp 1500 gives
                        // the key "1500ser".
                        ret = CryptUtil.decrypt(data, whichTime + prefix);
                    }
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, "Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty pkgName, a null context or a failing query. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor query(String pkgName) {
        Cursor cursor = null;
        String selection = "package=?";
        if (!TextUtils.isEmpty(pkgName) && mContext != null) {
            String[] projection = new String[]{DATA, UNIQUE_ID, TIMESTAMP};
            String[] selectionArgs = new String[]{pkgName};
            try {
                cursor = db.query(DATA_TABLE,
                        projection, selection, selectionArgs, "", "",
                        "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Does nothing when the database never opened or is already closed.
     */
    public void relese() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
