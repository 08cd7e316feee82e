/*
 * Locates a fixed cache file in the app's internal files directory. It judges the file stale by
 * comparing its last-modified time with the current time against a five-minute window.
 */
package com.mi.android.dratalin.assistant.stock.provider;

import android.content.Context;

import java.io.File;

public class FileCacheUtil {
    private static final String TAG = "FileCacheUtil";

    public static final String DOC_CACHE_FILE_NAME = "stock_cache.text";

    // 文件缓存有效时间
    public static final long CACHE_TIMEOUT = 5 * 60 * 1000;


    public static String getCachePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + DOC_CACHE_FILE_NAME;
    }

    /**
     * A missing file counts as out of date. An age of exactly 300000 ms still counts as fresh.
     */
    public static boolean isCacheOutDate(String path) {
        boolean outDate = true;

        File file = new File(path);
        if (file.exists()) {
            long createTime = file.lastModified();
            long currentTime = System.currentTimeMillis();
            if ((currentTime - createTime) <= CACHE_TIMEOUT) {
                outDate = false;
            }
        }
        return outDate;
    }

}
