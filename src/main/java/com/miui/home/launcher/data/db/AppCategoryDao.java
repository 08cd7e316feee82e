/*
 * Stores a mapping from app package name to an integer category in one SQLite table and answers
 * lookups on it. Every method opens the database through the shared helper, does its work, and
 * closes the database in a finally block, so each call stands alone and the next call reopens it.
 * Writes run inside a transaction and use INSERT OR REPLACE against the package primary key, so
 * writing a known package overwrites its category instead of adding a second row. Lookups return 0
 * for a package with no row.
 */
package com.miui.home.launcher.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.data.model.AppCategoryModel;

import java.util.HashMap;
import java.util.List;

import static com.miui.home.launcher.data.db.AppCategoryDbHelper.COL_CATEGORY;
import static com.miui.home.launcher.data.db.AppCategoryDbHelper.COL_PACKAGE;
import static com.miui.home.launcher.data.db.AppCategoryDbHelper.TABLE_CATE_NAME;

/**
 * Description : [数据库表名称为”apps_category“，存放所有包名对应的分类映射关系]
 * //1.  增 更新后新的分类版本包名增删
 * //2.  查 待添加APP的所属分类查询
 * //3.  删 本地已安装应用删除检测
 */

public class AppCategoryDao {

    /**
     * Helper that creates the table on first open; it is kept for every call, and each call closes
     * the database it got from it.
     */
    private AppCategoryDbHelper mDbHelper;

    public AppCategoryDao(Context context) {
        mDbHelper = new AppCategoryDbHelper(context);
    }

    /**
     * 删除包名（老版本包名-分类映射的优化）
     *
     * @param category     分类信息
     * @param packageNames 包名信息
     */
    public void deleteOldPackage(int category, List<String> packageNames) {
        // A null or empty list returns without opening the database.
        if (packageNames != null && packageNames.size() > 0) {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            try {
                database.beginTransaction();
                for (String packageName : packageNames) {
                    // Deletes the row keyed by this package name; a name with no row deletes
                    // nothing.
                    database.delete(TABLE_CATE_NAME, COL_PACKAGE + " = ?", new String[]{packageName});
                }
                // Without this mark, endTransaction rolls back every delete made in the loop.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * 插入单个包名
     *
     * @param packageName 包名信息
     */
    public void insertNewPackage(int newCategory, String packageName) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // The category is concatenated into the SQL text as an int while the package name is
        // bound, so a call with category 7 compiles VALUES (?, 7).
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE" +
                " INTO " + TABLE_CATE_NAME +
                " (" + COL_PACKAGE + ", " + COL_CATEGORY + ")" +
                " VALUES (?, " + newCategory + ")");
        // The statement is compiled before the transaction begins, and the finally block closes it
        // before ending the transaction and closing the database.
        try {
            database.beginTransaction();
            statement.bindString(1, packageName);
            statement.execute();
            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * 插入包名列表
     *
     * @param category     分类信息
     * @param packageNames 新增包名信息
     */
    public void insertNewPackages(int category, List<String> packageNames) {
        // For example, category 3 with ["a","b"] when row (a,1) exists leaves rows (a,3) and
        // (b,3); a null or empty list returns early.
        if (packageNames != null && packageNames.size() > 0) {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE" +
                    " INTO " + TABLE_CATE_NAME +
                    " (" + COL_PACKAGE + ", " + COL_CATEGORY + ")" +
                    " VALUES (?, " + category + ")");
            try {
                database.beginTransaction();
                // One compiled statement is rebound for each name; bindString replaces the
                // previous binding at index 1.
                for (String packageName : packageNames) {
                    statement.bindString(1, packageName);
                    statement.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                statement.close();
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * 更新包名和分类的映射关系
     *
     * @param data 包含有分类信息和包名列表的数据
     */
    public void insertOrUpdate(@NonNull AppCategoryData data) {
        // data.packageNames must be non-null, since it is iterated without a check; an empty list
        // commits an empty transaction.
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE" +
                " INTO " + TABLE_CATE_NAME +
                " (" + COL_PACKAGE + ", " + COL_CATEGORY + ")" +
                " VALUES (?, " + data.category + ")");
        try {
            database.beginTransaction();
            for (String packageName : data.packageNames) {
                statement.bindString(1, packageName);
                statement.execute();
            }
            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Binds both columns for each item, so one call can write rows of different categories; an
     * empty list returns before the database is opened.
     */
    public void insertOrUpdate(@NonNull List<AppCategoryModel> data) {
        if (data.isEmpty()) {
            return;
        }
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE" +
                " INTO " + TABLE_CATE_NAME +
                " (" + COL_PACKAGE + ", " + COL_CATEGORY + ")" +
                " VALUES (?, ?)");
        try {
            database.beginTransaction();
            for (AppCategoryModel item : data) {
                statement.bindString(1, item.packageName);
                statement.bindLong(2, item.category);
                statement.execute();
            }
            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * 根据包名列表查询对应的分类信息
     *
     * @param packageNames 需要查询的包名列表
     * @return 包名列表中每个包名对应的分类信息
     */
    public HashMap<String, Integer> queryAppsCategory(@NonNull List<String> packageNames) {
        // Runs one query per package name; a package with no row maps to 0, and a name listed
        // twice yields one key.
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        HashMap<String, Integer> result = new HashMap<>(packageNames.size());
        try {
            for (String packageName : packageNames) {
                Cursor cursor = database.query(TABLE_CATE_NAME, new String[]{COL_CATEGORY}, COL_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
                if (cursor.moveToFirst()) {
                    result.put(packageName, cursor.getInt(0));
                } else {
                    result.put(packageName, 0);
                }
                // Closed after each package so cursors do not accumulate across the loop.
                cursor.close();
            }
        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 查询指定包名对应的分类信息
     *
     * @param packageName 包名信息
     * @return 包名对应的分类
     */
    public int queryCategory(@NonNull String packageName) {
        // Returns the first matching row's category, or 0 when the package has no row.
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        try {
            Cursor cursor = database.query(TABLE_CATE_NAME, new String[]{COL_CATEGORY}, COL_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
            int category = 0;
            if (cursor.moveToFirst()) {
                category = cursor.getInt(0);
            }
            cursor.close();
            return category;
        } finally {
            database.close();
        }
    }
}
