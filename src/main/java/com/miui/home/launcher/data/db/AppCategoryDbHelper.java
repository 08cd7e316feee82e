/*
 * Opens the database file named by DB_NAME at version 1 and, when the file is first created,
 * builds the single package-to-category table that the DAO reads and writes; the table and column
 * names reach the DAO through package-private constants.
 */
package com.miui.home.launcher.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description : [设备的应用包名-分类对应对应关系维护]
 */

public class AppCategoryDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "apps_data.db";  // 数据库名称
    private static final int DB_VERSION = 1;  // 数据库版本

    static final String TABLE_CATE_NAME = "apps_category";  //包名分类对应表名
    static final String COL_PACKAGE = "package";
    static final String COL_CATEGORY = "category";

    AppCategoryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CATE_NAME
                + " ("
                + COL_PACKAGE + " TEXT PRIMARY KEY, "
                + COL_CATEGORY + " INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
